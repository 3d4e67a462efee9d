/*
 * Robolectric tests for clip replacement and subtitle editing in VideoCreationActivity. setUp logs
 * in, fills the fake back camera's size lists and opens the editor. The tests drive the screens
 * with clicks and synthetic touches. Results from activities the editor starts are fed back with
 * ShadowActivity.callOnActivityResult, and the outcome is read back from the stored clips through
 * clips(). forResult finds the next activity the editor started for a result, and tap waits out
 * the timer button's 500 ms pause between taps. drawn and lp help place and read the subtitle
 * boxes.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.click;
import static com.evvalio.lvying.creation.CreationFlow.editor;
import static com.evvalio.lvying.creation.CreationFlow.field;
import static com.evvalio.lvying.creation.CreationFlow.idle;
import static com.evvalio.lvying.creation.CreationFlow.localId;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.next;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.JsonStrUtils;
import com.evvalio.lvying.view.ClipVideoActivity;
import com.evvalio.lvying.view.RecordActivity;
import com.evvalio.lvying.view.SubTItleEditActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.widget.EditTextVIew;
import com.evvalio.lvying.widget.TextEditLayout;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 4 and 5: replacing a clip (picture, recording, picked and trimmed video) and editing a clip's subtitles. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Opened in setUp. Its local id keys every clip query in these tests.
     */
    private VideoCreationActivity editor;

    @Before
    public void setUp() {
        login();
        // the back camera offers a 16:9 preview and video size above 960x540, as RecordActivity looks for
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        // Of these sizes only 1280x720 is both 16:9 and above 960x540. 640x480 is 4:3, and 640x360
        // is 16:9 but too small.
        p.set("preview-size-values", "1280x720,640x480");
        p.set("video-size-values", "1280x720,640x360");
        camera.release();
        editor = editor();
    }

    private List<SampleVideo> clips() {
        // Builds a new presenter on each call, so every call reads the stored clips as they are
        // after the asynchronous jobs.
        return new CreationPresenter(editor).queryVideoListByLocalId(localId(editor));
    }

    private RecyclerView list() {
        RecyclerView rv = editor.findViewById(R.id.rv_samples);
        // A RecyclerView has no children until it is measured and laid out. A fixed 1080x200
        // layout makes getChildAt(n) return the nth clip's row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        return rv;
    }

    /** Picks clip n in the editor's strip and opens the replace menu on it. */
    private View replaceMenu(int n) {
        // Selecting clip n first makes the replace menu act on that clip.
        list().getChildAt(n).performClick();
        click(editor, R.id.tv_replace);
        // The replace popup is read from the editor's addWindow field and must be showing before
        // its items are clicked.
        PopupWindow menu = field(editor, "addWindow");
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private void waitReplaced(int n) {
        // Polls the stored clip's isResplace flag, which is set only once the replacement is
        // saved.
        waitUntil("clip " + n + " replaced", () -> clips().get(n).isResplace);
    }

    @Test
    public void clipsAreReplacedByAPictureARecordingAndATrimmedVideo() throws Exception {
        // a picked picture that is gone when it is read: the wait ends with a message, nothing is replaced
        replaceMenu(0).findViewById(R.id.tv_select_pic).performClick();
        ShadowActivity.IntentForResult gone = forResult(MatisseActivity.class);
        // The selection names a path where no file was ever written.
        shadowOf(editor).callOnActivityResult(gone.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(app().getExternalCacheDir() + "/gone.jpg"))));
        // The failure must show the toast, close the pd progress dialog and leave clip 0
        // unreplaced.
        waitUntil("message", () -> "图片无法读取".equals(CreationFlow.toast()));
        assertFalse(CreationFlow.<ProgressDialog>field(editor, "pd").isShowing());
        assertFalse(clips().get(0).isResplace);

        // a picture becomes a slowly zooming video as long as the clip allows (2 s)
        File pic = new File(app().getExternalCacheDir(), "lake.jpg");
        // A 1280x720 bitmap filled with one colour is written as a JPEG to stand as the picked
        // picture.
        Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3377aa);
        try (FileOutputStream os = new FileOutputStream(pic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        replaceMenu(0).findViewById(R.id.tv_select_pic).performClick();
        ShadowActivity.IntentForResult pick = forResult(MatisseActivity.class);
        shadowOf(editor).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(pic.getPath()))));
        waitReplaced(0);
        SampleVideo c0 = clips().get(0);
        // The picture's video is given the clip's length: 2000 ms, within 100 ms.
        assertEquals(2000, c0.replaceDuration, 100);
        assertTrue(new File(c0.replaceAlbum).isFile());
        // The strip shows seconds with one decimal, so 2000 ms reads "2.0".
        assertEquals("2.0", ((TextView) list().getChildAt(0).findViewById(R.id.tv_sec)).getText().toString());

        // a recording made with the timer button replaces clip 2
        replaceMenu(1).findViewById(R.id.tv_record_video).performClick();
        // next returns the RecordActivity the editor started.
        RecordActivity rec = next(RecordActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated on its own, so each callback gets it by
        // hand. The loop runs over a copy so that a callback that changes the registration cannot
        // break the iteration.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        // one tap records until the clip's length is used up (the timer ends the segment)
        tap(rec.findViewById(R.id.camera_time));
        // The single timed tap leaves exactly one segment path and ends recording, with flagRecord
        // false and the finish button shown.
        List<String> segments = field(rec, "recordPaths");
        assertEquals(1, segments.size());
        assertEquals(false, CreationFlow.<Boolean>field(rec, "flagRecord"));
        assertEquals(View.VISIBLE, rec.findViewById(R.id.btn_finish).getVisibility());
        // the camera's output: a real video where MediaRecorder wrote the segment
        Files.copy(Path(clips().get(2).path), Path(segments.get(0)), StandardCopyOption.REPLACE_EXISTING);
        click(rec, R.id.btn_finish);
        waitReplaced(1);
        // Finishing the recording closes RecordActivity and writes a replacePath file for clip
        // index 1.
        assertTrue(rec.isFinishing());
        assertTrue(new File(clips().get(1).replacePath).isFile());
        // The recording's length may differ from 2000 ms by up to 150 ms.
        assertEquals(2000, clips().get(1).replaceDuration, 150);

        // a picked 3 s video is cut to 2 s in ClipVideoActivity before it replaces clip 3 (2 s)
        File walk = new File(app().getExternalCacheDir(), "walk.mp4");
        // 30 frames at 10 fps make the 3 s, 256x144 video to be picked.
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(walk, 10);
        for (int f = 0; f < 30; f++) enc.encodeNativeFrame(Picture.create(256, 144, ColorSpace.RGB));
        enc.finish();
        // the size and rotation the platform's retriever reads (Robolectric's knows none; the screen needs them)
        ShadowMediaMetadataRetriever.addMetadata(walk.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "256");
        ShadowMediaMetadataRetriever.addMetadata(walk.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "144");
        ShadowMediaMetadataRetriever.addMetadata(walk.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        replaceMenu(2).findViewById(R.id.tv_select_video).performClick();
        pick = forResult(MatisseActivity.class);
        shadowOf(editor).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(walk.getPath()))));
        ShadowActivity.IntentForResult trim = forResult(ClipVideoActivity.class);
        // Robolectric does not launch started activities, so ClipVideoActivity is built from the
        // intent the editor sent.
        ClipVideoActivity clip = Robolectric.buildActivity(ClipVideoActivity.class, trim.intent).setup().get();
        // Waits until the thumbnail strip holds its 15 frames before trimming.
        waitUntil("thumbnails", () -> ((ViewGroup) clip.findViewById(R.id.ll_thumbnail)).getChildCount() == 15);
        // The clip menu item trims the video and finishes the activity with a result.
        clip.onOptionsItemSelected(new RoboMenuItem(R.id.action_clip));
        waitUntil("trimmed", clip::isFinishing);
        // ClipVideoActivity's result code and intent are handed to the editor, just as the
        // platform would.
        shadowOf(editor).callOnActivityResult(trim.requestCode, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        waitReplaced(2);
        assertEquals(2000, clips().get(2).replaceDuration, 100);
        assertEquals("2.0", ((TextView) list().getChildAt(2).findViewById(R.id.tv_sec)).getText().toString());
        // The later replacements leave clip 0 at position 0 and still replaced.
        assertEquals(0, clips().get(0).position);
        assertTrue(clips().get(0).isResplace);
    }

    @Test
    public void aCameraWithoutVideoSizesRecordsAtItsPreviewSizeAndTheClosedScreenLetsGoOfTheSensor() {
        // this camera lists no video sizes apart from its preview sizes
        Camera camera = Camera.open(0);
        // Dropping video-size-values leaves only the preview sizes that setUp gave: 1280x720 and
        // 640x480.
        camera.getParameters().remove("video-size-values");
        camera.release();
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer must exist for the orientation listener to register with the sensor
        // manager.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class,
                new Intent(app(), RecordActivity.class).putExtra("data", clips().get(1))).setup();
        RecordActivity rec = screen.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) rec.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        tap(rec.findViewById(R.id.camera_time));
        assertEquals(1, CreationFlow.<List<String>>field(rec, "recordPaths").size());
        // With no video sizes listed, the recording size is 1280x720, the 16:9 preview size.
        assertArrayEquals(new int[]{1280, 720}, field(rec, "videoSize"));

        // Reaches into the OrientationEventListener for the SensorEventListener it registers, so
        // its registration can be checked.
        SensorEventListener orientation = field(field(rec, "orientationEventListener"), "mSensorEventListener");
        assertTrue(shadowOf(sensors).hasListener(orientation));
        // Pausing, stopping and destroying the screen must leave the accelerometer without that
        // listener.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(orientation));
    }

    /** The editor's next start-for-result of cls (other starts are passed over). */
    private ShadowActivity.IntentForResult forResult(Class<?> cls) {
        // A one-element array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(cls.getSimpleName(), () -> {
            // Each poll takes one started intent off the shadow's queue, so intents for other
            // classes are used up and dropped.
            ShadowActivity.IntentForResult r = shadowOf(editor).getNextStartedActivityForResult();
            if (r != null && cls.getName().equals(r.intent.getComponent().getClassName())) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    private static java.nio.file.Path Path(String p) {
        // Converts a path string for Files.copy.
        return new File(p).toPath();
    }

    /** A tap on the timer button, more than the 500 ms it ignores after the last one. */
    private static void tap(View button) {
        // SystemClock.sleep moves Robolectric's clock and Thread.sleep moves the real one, so 600
        // ms passes on both. Whichever clock the button measures, this beats its 500 ms.
        SystemClock.sleep(600);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        long t = SystemClock.uptimeMillis();
        // Down, then up 50 ms later, at (60, 60) inside the button, forms a single tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 60, 0));
        // Runs the work the tap posted before the caller asserts on it.
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Runs posted work so that layout changes from the touch are in place before the next
        // step.
        idle();
    }

    /** The boxes place their icons when drawn. */
    private static void drawn(View box) {
        // An unlaid view has zero width or height, and createBitmap rejects zero sizes, so each
        // side is at least 1.
        box.draw(new Canvas(Bitmap.createBitmap(Math.max(1, box.getWidth()), Math.max(1, box.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static TextEditLayout.LayoutParams lp(View box) {
        // Holds only for children of a TextEditLayout.
        return (TextEditLayout.LayoutParams) box.getLayoutParams();
    }

    @Test
    public void subtitlesAreAddedDraggedResizedDeletedAndKept() {
        list().getChildAt(1).performClick();
        click(editor, R.id.tv_subtitle);
        SubTItleEditActivity sub = next(SubTItleEditActivity.class);
        TextEditLayout layout = sub.findViewById(R.id.text_edit_layout);
        // The layout begins with one child that is not a box. Added boxes follow it at index 1, 2
        // and so on.
        assertEquals(1, layout.getChildCount());

        CreationFlow.text(sub, R.id.et_zhimu, "湖光山色");
        click(sub, R.id.tv_add);
        CreationFlow.text(sub, R.id.et_zhimu, "删掉我");
        click(sub, R.id.tv_add);
        assertEquals(3, layout.getChildCount());
        EditTextVIew kept = (EditTextVIew) layout.getChildAt(1), gone = (EditTextVIew) layout.getChildAt(2);
        drawn(kept);
        drawn(gone);

        // drag the first box 40 px right and 30 px down
        int left = lp(kept).left, top = lp(kept).top;
        // Presses 22 px right of and 15 px below the box's top-left corner, so the press lands
        // inside the box.
        touch(layout, MotionEvent.ACTION_DOWN, left + 22, top + 15);
        // The move of (+40, +30) should shift the box's left and top by exactly that much.
        touch(layout, MotionEvent.ACTION_MOVE, left + 62, top + 45);
        touch(layout, MotionEvent.ACTION_UP, left + 62, top + 45);
        assertEquals(left + 40, lp(kept).left);
        assertEquals(top + 30, lp(kept).top);

        // pull its corner handle (touched through the layer) twice as far from the box's centre: the text doubles
        float size = kept.getTextSize();
        // Centre of the box in the layout's coordinates. The handle is touched 5 px inside the
        // bottom-right corner.
        float cx = kept.getLeft() + kept.getWidth() / 2, cy = kept.getTop() + kept.getHeight() / 2;
        float hx = kept.getRight() - 5, hy = kept.getBottom() - 5;
        touch(layout, MotionEvent.ACTION_DOWN, hx, hy);
        // 2h - c moves the finger so its distance from the centre doubles. For example, centre 100
        // and handle 150 put the finger at 200, taking the distance from 50 to 100.
        touch(layout, MotionEvent.ACTION_MOVE, 2 * hx - cx, 2 * hy - cy);
        touch(layout, MotionEvent.ACTION_UP, 2 * hx - cx, 2 * hy - cy);
        // The text size follows the ratio of the distances, so it doubles.
        assertEquals(2 * size, kept.getTextSize(), 0.1);

        // the second box is picked, then goes through its delete icon
        touch(layout, MotionEvent.ACTION_DOWN, lp(gone).left + 22, lp(gone).top + 15);
        touch(layout, MotionEvent.ACTION_UP, lp(gone).left + 22, lp(gone).top + 15);
        touch(gone, MotionEvent.ACTION_DOWN, 5, 5);
        touch(gone, MotionEvent.ACTION_UP, 5, 5);
        // Deleting one box takes the children from 3 to 2.
        assertEquals(2, layout.getChildCount());
        // a border of the time frame dragged now changes no subtitle's time
        View frame = sub.findViewById(R.id.thumbnailView);
        // Dragging the frame's right border to the middle, after the delete, is expected to leave
        // the kept box's times unchanged.
        touch(frame, MotionEvent.ACTION_DOWN, frame.getWidth() - 2, 10);
        touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth() / 2, 10);
        touch(frame, MotionEvent.ACTION_UP, frame.getWidth() / 2, 10);

        // The position before saving, compared after the screen is reopened.
        int savedLeft = lp(kept).left, savedTop = lp(kept).top;
        click(sub, R.id.btn_sure);
        assertTrue(sub.isFinishing());
        // The clip's subtitles are stored as JSON in sampleTextStr, and only the kept box is
        // saved.
        List<SampleText> texts = JsonStrUtils.Json2sample(clips().get(1).sampleTextStr);
        assertEquals(1, texts.size());
        SampleText t = texts.get(0);
        assertEquals("湖光山色", t.content);
        // The size is stored as an int, so the float text size is truncated.
        assertEquals((int) kept.getTextSize(), t.size);
        assertEquals(0, t.startTime, 0);
        // The end time is the clip's duration in seconds, for example 2000 ms gives 2.0, so the
        // border drag above did not shorten it.
        assertEquals(clips().get(1).duration / 1000f, t.endTIme, 0.01);

        // reopened, the box is where it was left, and saving again keeps its place
        click(editor, R.id.tv_subtitle);
        SubTItleEditActivity again = next(SubTItleEditActivity.class);
        TextEditLayout layout2 = again.findViewById(R.id.text_edit_layout);
        // The non-box first child plus the one saved box.
        assertEquals(2, layout2.getChildCount());
        assertEquals(savedLeft, lp(layout2.getChildAt(1)).left);
        assertEquals(savedTop, lp(layout2.getChildAt(1)).top);
        click(again, R.id.btn_sure);
        SampleText t2 = JsonStrUtils.Json2sample(clips().get(1).sampleTextStr).get(0);
        // Saving again without moving the box keeps the stored x and y as they were.
        assertEquals(t.x, t2.x);
        assertEquals(t.y, t2.y);
    }
}
