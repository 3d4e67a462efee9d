// Part of the stand-in for the Matisse picker (com.zhihu.matisse, not served here); the Album stand-in
// (com.yanzhenjie.album) uses it too. A plain picker: a list of the device's pictures or videos (from
// MediaStore, newest first, only files that exist), with a check per row up to the maximum, plus
// "其他位置" which asks the system's document picker (ACTION_GET_CONTENT) and copies what it returns into
// the app's cache so the caller still gets a real file path. "确定" finishes with RESULT_OK and the
// picked paths in Matisse.EXTRA_RESULT_SELECTION_PATH; back finishes with RESULT_CANCELED.
package com.zhihu.matisse.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.lvying.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The library's MatisseActivity shows a grid of media for a chosen album, with preview and, when
 * enabled, a camera entry. This stub shows one flat ListView of files, with no album choice, no
 * preview and no camera.
 */
public class MatisseActivity extends Activity {
    /** ArrayList&lt;String&gt; of mime types ("image/jpeg", "video/mp4" ...) the files may have. */
    public static final String EXTRA_MIME_TYPES = "matisse_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "matisse_max_selectable";
    public static final String EXTRA_COUNTABLE = "matisse_countable";
    public static final String EXTRA_ORIENTATION = "matisse_orientation";
    /** Thumbnail size in pixels (0: 64dp). */
    public static final String EXTRA_THUMB_SIZE = "matisse_thumb_size";
    /** ArrayList&lt;String&gt; of paths that start out picked. */
    public static final String EXTRA_CHECKED = "matisse_checked";
    /** Title bar colour (ARGB), optional. */
    public static final String EXTRA_BAR_COLOR = "matisse_bar_color";

    private static final int REQUEST_DOCUMENT = 0x4d41;
    private static final int REQUEST_PERMISSION = 0x4d42;

    /** Engine for the thumbnails, set by SelectionCreator.forResult (GlideEngine when none). */
    public static ImageEngine imageEngine;

    private final List<String> files = new ArrayList<>();
    private final Set<String> picked = new LinkedHashSet<>();
    private List<String> mimeTypes;
    private boolean wantImages, wantVideos;
    private int max;
    private boolean countable;
    private int thumbSize;
    private ImageEngine engine;
    private TextView title;
    private ListView list;
    private TextView empty;
    private Button apply;
    private FileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int orientation = in.getIntExtra(EXTRA_ORIENTATION, -1);
        if (orientation != -1) setRequestedOrientation(orientation);
        setContentView(R.layout.matisse_activity_picker);
        mimeTypes = in.getStringArrayListExtra(EXTRA_MIME_TYPES);
        if (mimeTypes == null) mimeTypes = new ArrayList<>();
        for (String t : mimeTypes) {
            if (t.startsWith("image/")) wantImages = true;
            if (t.startsWith("video/")) wantVideos = true;
        }
        if (!wantImages && !wantVideos) wantImages = wantVideos = true;
        max = Math.max(1, in.getIntExtra(EXTRA_MAX_SELECTABLE, 1));
        countable = in.getBooleanExtra(EXTRA_COUNTABLE, false);
        thumbSize = in.getIntExtra(EXTRA_THUMB_SIZE, 0);
        // With no size given, this stub uses 64dp. The library instead derives the thumbnail size
        // from the grid's column width times thumbnailScale.
        if (thumbSize <= 0) thumbSize = (int) (64 * getResources().getDisplayMetrics().density);
        engine = imageEngine != null ? imageEngine : new GlideEngine();

        title = findViewById(R.id.matisse_title);
        list = findViewById(R.id.matisse_list);
        empty = findViewById(R.id.matisse_empty);
        apply = findViewById(R.id.matisse_apply);
        if (in.hasExtra(EXTRA_BAR_COLOR)) title.setBackgroundColor(in.getIntExtra(EXTRA_BAR_COLOR, 0));

        ArrayList<String> checked = in.getStringArrayListExtra(EXTRA_CHECKED);
        if (checked != null) {
            for (String p : checked) {
                if (p != null && picked.size() < max) {
                    picked.add(p);
                    files.add(p);
                }
            }
        }
        adapter = new FileAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(files.get(position));
            }
        });
        findViewById(R.id.matisse_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDocument();
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picked.isEmpty()) {
                    finishWith(new ArrayList<>(picked));
                }
            }
        });
        refreshState();
        if (hasReadPermission()) {
            loadFiles();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(readPermissions(), REQUEST_PERMISSION);
        }
    }

    private String[] readPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            List<String> p = new ArrayList<>();
            if (wantImages) p.add(Manifest.permission.READ_MEDIA_IMAGES);
            if (wantVideos) p.add(Manifest.permission.READ_MEDIA_VIDEO);
            return p.toArray(new String[0]);
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean hasReadPermission() {
        if (Build.VERSION.SDK_INT < 23) return true;
        for (String p : readPermissions()) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            loadFiles();
        }
    }

    /** Queries MediaStore on a background thread and shows the files found. */
    private void loadFiles() {
        final ContentResolver resolver = getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                if (wantImages) query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, found);
                if (wantVideos) query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        for (String f : found) {
                            if (!files.contains(f)) files.add(f);
                        }
                        refreshState();
                    }
                });
            }
        }, "matisse-query").start();
    }

    private void query(ContentResolver resolver, Uri uri, List<String> out) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        Cursor c = null;
        try {
            c = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                String mime = c.getString(1);
                // Only rows whose DATA column names an existing file are listed. The library lists
                // media by content Uri built from the row id and does not check a file on disk.
                if (path != null && accepts(mime) && new File(path).isFile()) {
                    out.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: the list stays empty, "其他位置" still works
        } finally {
            if (c != null) c.close();
        }
    }

    private boolean accepts(String mime) {
        if (mime == null) return false;
        if (mimeTypes.isEmpty()) return true;
        for (String t : mimeTypes) {
            if (t.equalsIgnoreCase(mime)) return true;
        }
        // a type the list does not name, but of the wanted kind
        return (wantImages && mime.startsWith("image/")) || (wantVideos && mime.startsWith("video/"));
    }

    private void toggle(String path) {
        if (picked.remove(path)) {
            refreshState();
            return;
        }
        if (picked.size() >= max) {
            if (max == 1) {
                picked.clear();
            } else {
                Toast.makeText(this, "最多只能选择" + max + "个", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        picked.add(path);
        refreshState();
    }

    private void refreshState() {
        String kind = wantImages && wantVideos ? "文件" : wantImages ? "图片" : "视频";
        title.setText("选择" + kind + "（" + picked.size() + "/" + max + "）");
        apply.setEnabled(!picked.isEmpty());
        apply.setText(picked.isEmpty() ? "确定" : "确定(" + picked.size() + ")");
        boolean none = files.isEmpty();
        empty.setVisibility(none ? View.VISIBLE : View.GONE);
        list.setVisibility(none ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The library's picker has no entry that hands off to the system's document picker; this one
     * is extra in this stub.
     */
    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(wantImages && wantVideos ? "*/*" : wantImages ? "image/*" : "video/*");
        if (max > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_DOCUMENT);
        } catch (RuntimeException e) {
            Toast.makeText(this, "没有可用的文件选择器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENT || resultCode != RESULT_OK || data == null) return;
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> result = new ArrayList<>(picked);
        for (Uri uri : uris) {
            if (result.size() >= max) {
                if (max == 1) result.clear();
                else break;
            }
            String path = toFile(uri);
            if (path != null && !result.contains(path)) result.add(path);
        }
        if (result.isEmpty()) {
            Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWith(result);
    }

    /** A file path for uri: the file itself for file:// Uris, otherwise a copy in the app's cache. */
    private String toFile(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException ignored) {
        } finally {
            if (c != null) c.close();
        }
        if (name == null || name.isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            name = "pick" + (ext == null ? "" : "." + ext);
        }
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "matisse");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            os = new FileOutputStream(out);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The library's result also carries the picked content Uris under their own extra, which
     * Matisse.obtainResult reads. This stub's result holds only the paths.
     */
    private void finishWith(ArrayList<String> paths) {
        Intent result = new Intent();
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public String getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.matisse_item, parent, false);
            String path = files.get(position);
            File f = new File(path);
            TextView name = row.findViewById(R.id.matisse_name);
            CheckBox check = row.findViewById(R.id.matisse_check);
            ImageView thumb = row.findViewById(R.id.matisse_thumb);
            name.setText(f.getName() + "\n" + (f.length() / 1024) + " KB");
            boolean on = picked.contains(path);
            check.setChecked(on);
            if (countable && on) {
                int order = new ArrayList<>(picked).indexOf(path) + 1;
                check.setText(String.valueOf(order));
            } else {
                check.setText("");
            }
            engine.loadThumbnail(MatisseActivity.this, thumbSize, thumb, path);
            return row;
        }
    }
}
