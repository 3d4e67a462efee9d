// Stand-in for com.yanzhenjie.album.Album (Album by yanzhenjie, not served here in the 1.x form the app
// calls; the served 2.x has another API). album(activity)...start() starts the Matisse stand-in's picker
// (com.zhihu.matisse.ui.MatisseActivity) for pictures, with the given paths already picked;
// gallery(activity)...start() starts AlbumGalleryActivity to preview the given paths. Both answer the
// activity's onActivityResult with requestCode; parseResult(data) gives the picked paths.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;

public final class Album {

    private Album() {
    }

    /** Picker of pictures from the device. */
    public static AlbumWrapper album(Activity activity) {
        return new AlbumWrapper(activity);
    }

    /** Full-screen preview of pictures. */
    public static GalleryWrapper gallery(Activity activity) {
        return new GalleryWrapper(activity);
    }

    /** The paths a picker or preview answered with; empty when there are none. */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<String>() : paths;
    }

    public static final class AlbumWrapper {
        private final Activity activity;
        private int requestCode;
        private int toolBarColor;
        private boolean hasToolBarColor;
        private int statusBarColor;
        private int selectCount = 1;
        private int columnCount = 3;
        private boolean camera;
        private ArrayList<String> checked;

        AlbumWrapper(Activity activity) {
            this.activity = activity;
        }

        public AlbumWrapper requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AlbumWrapper toolBarColor(int color) {
            this.toolBarColor = color;
            this.hasToolBarColor = true;
            return this;
        }

        public AlbumWrapper statusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        /** Most pictures that may be picked. */
        public AlbumWrapper selectCount(int count) {
            this.selectCount = count;
            return this;
        }

        public AlbumWrapper columnCount(int count) {
            this.columnCount = count;
            return this;
        }

        /** Whether the picker offers the camera (the stand-in picker has none). */
        public AlbumWrapper camera(boolean camera) {
            this.camera = camera;
            return this;
        }

        /** Paths that start out picked. */
        public AlbumWrapper checkedList(ArrayList<String> checked) {
            this.checked = checked;
            return this;
        }

        public void start() {
            ArrayList<String> types = new ArrayList<>();
            for (MimeType t : MimeType.ofImage()) types.add(t.getMimeTypeName());
            Intent intent = new Intent(activity, MatisseActivity.class)
                    .putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types)
                    .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, Math.max(1, selectCount))
                    .putExtra(MatisseActivity.EXTRA_COUNTABLE, true)
                    .putStringArrayListExtra(MatisseActivity.EXTRA_CHECKED,
                            checked == null ? new ArrayList<String>() : new ArrayList<>(checked));
            if (hasToolBarColor) intent.putExtra(MatisseActivity.EXTRA_BAR_COLOR, toolBarColor);
            MatisseActivity.imageEngine = null;
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class GalleryWrapper {
        private final Activity activity;
        private int requestCode;
        private int toolBarColor;
        private boolean hasToolBarColor;
        private int statusBarColor;
        private ArrayList<String> checked;
        private int currentPosition;
        private boolean checkFunction;

        GalleryWrapper(Activity activity) {
            this.activity = activity;
        }

        public GalleryWrapper requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public GalleryWrapper toolBarColor(int color) {
            this.toolBarColor = color;
            this.hasToolBarColor = true;
            return this;
        }

        public GalleryWrapper statusBarColor(int color) {
            this.statusBarColor = color;
            return this;
        }

        /** The pictures to show. */
        public GalleryWrapper checkedList(ArrayList<String> checked) {
            this.checked = checked;
            return this;
        }

        /** Index of the picture shown first. */
        public GalleryWrapper currentPosition(int position) {
            this.currentPosition = position;
            return this;
        }

        /** Whether each picture can be unchecked (dropped from the answer). */
        public GalleryWrapper checkFunction(boolean checkFunction) {
            this.checkFunction = checkFunction;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, AlbumGalleryActivity.class)
                    .putStringArrayListExtra(AlbumGalleryActivity.EXTRA_PATHS,
                            checked == null ? new ArrayList<String>() : new ArrayList<>(checked))
                    .putExtra(AlbumGalleryActivity.EXTRA_POSITION, currentPosition)
                    .putExtra(AlbumGalleryActivity.EXTRA_CHECK_FUNCTION, checkFunction);
            if (hasToolBarColor) intent.putExtra(AlbumGalleryActivity.EXTRA_BAR_COLOR, toolBarColor);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
