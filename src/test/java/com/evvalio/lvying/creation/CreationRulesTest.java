/*
 * Robolectric tests for the rules behind creation jobs, run through CreationPresenter against a
 * Screen that only records what it is told. Each test logs in, uses CreationModel to save a draft
 * straight to the database, starts asynchronous work, and then polls the Screen's fields with
 * waitUntil. The tests cover: a composed video completing, a failed upload followed by a
 * successful one, downloads that end in failure messages, a DownloadService start with a null
 * intent, and an incomplete draft whose download starts again under the same id.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.db.dao.DownloadDao;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.CreationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules under the jobs: what a draft needs to be complete, how downloads and uploads end when they fail. */
@RunWith(RobolectricTestRunner.class)
public class CreationRulesTest {

    /** What the presenter told its screen. */
    static class Screen implements CreationView, DownloadService.DownloadResultListener {
        /**
         * Failure messages in arrival order. Each write and read takes this list's lock, because
         * the test thread polls size() while download callbacks add to it.
         */
        final List<String> fails = new ArrayList<>();
        /**
         * Progress values in the order they arrived. A restarted download is checked through the
         * first entry.
         */
        final List<Integer> progress = new ArrayList<>();
        /**
         * Stays null until onSamples runs, so null means no clips were delivered.
         */
        List<SampleVideo> samples;
        /**
         * Flags set by the presenter's callbacks and polled by the waitUntil loops.
         */
        boolean uploaded, uploadFailed, completed;
        double uploadProgress;

        public Context getContext() {
            return app();
        }

        public void onDownloadFail(String message) {
            synchronized (fails) {
                fails.add(message);
            }
        }

        public void onProgress(int p) {
            synchronized (progress) {
                progress.add(p);
            }
        }

        public void onSamples(List<SampleVideo> videos) {
            samples = videos;
        }

        public void renderSucceedView() {
            uploaded = true;
        }

        public void showUploadFailTips() {
            uploadFailed = true;
        }

        public void renderUploadProgress(double p) {
            uploadProgress = p;
        }

        public void onDownloadSucceed(DownloadModel.DownloadResponse r) {
        }

        public void hideProgressDialog() {
        }

        public void showProgressDialog() {
        }

        public void renderSampleVideo(List<SampleVideo> list) {
        }

        public void renderCreationList(List<AddCreationRequest> list, boolean isRef) {
        }

        public void render2CreationActivity() {
        }

        public void renderSucceedView(CreationRespone r) {
        }

        public void competedView() {
            completed = true;
        }

        public void go2LoginView() {
        }

        public void showNetErr() {
        }

        public BasePresenter getPresenter() {
            return null;
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty Screen.
     */
    private final Screen screen = new Screen();
    private CreationPresenter presenter;
    private CreationModel model;

    @Before
    public void setUp() {
        // Every test runs logged in, with a presenter and model built for it alone.
        login();
        presenter = new CreationPresenter(screen);
        model = new CreationModel(app());
    }

    /**
     * Saves a draft that has only a title, display "1" and the given package and music URLs, and
     * returns the localId that saving left on the request.
     */
    private long saveDraft(String zip, String audio) {
        AddCreationRequest d = new AddCreationRequest();
        d.title = "只有片名";
        d.display = "1";
        d.zipUrl = zip;
        d.audioUrl = audio;
        model.saveCreationToDb(d);
        return d.localId;
    }

    @Test
    public void savingAComposedVideoCompletes() {
        long id = saveDraft(null, null);
        String movie = new File(app().getCacheDir(), "composed.mp4").getPath();
        // composed.mp4 is never written. The test shows that completion and the stored videoPath
        // depend only on the path passed here.
        presenter.didCreationSaveSucceed(id, "描述", movie, true);
        waitUntil("completed", () -> screen.completed);
        assertEquals(movie, model.queryCreationByLocalId(id).videoPath);
    }

    @Test
    public void aCreationWithoutCreditsUploadsAndAFailedUploadIsReported() throws Exception {
        long id = saveDraft(null, null);
        // The first attempt names a file that was never created, so the upload must end in
        // showUploadFailTips.
        presenter.uploadVideo(id, "只有描述", new File(app().getCacheDir(), "missing.mp4").getPath(), true);
        waitUntil("failure", () -> screen.uploadFailed);
        assertFalse(screen.uploaded);
        // A failed upload leaves the draft in the database, so the same id can be uploaded again
        // below.
        assertNotNull("the draft stays for another try", presenter.queryVideoCreationByLocalId(id));

        File video = new File(app().getCacheDir(), "made.mp4");
        try (FileOutputStream os = new FileOutputStream(video)) {
            // 200 KiB of zero bytes is the upload body. It is not a real video.
            os.write(new byte[200 * 1024]);
        }
        // no director, star, actors, order or cover: the request leaves them out instead of failing
        presenter.uploadVideo(id, "只有描述", video.getPath(), false);
        waitUntil("upload", () -> screen.uploaded);
        assertTrue(screen.uploadProgress > 0);
        CreationRespone r = presenter.getUploadVideoResult();
        assertEquals("只有片名", r.getTitle());
        assertEquals("只有描述", r.getDescription());
        // The draft was saved with display "1", yet the response is expected to report 0.
        assertEquals(0, r.getDisplay());
        assertNull(r.getMainPic());
        // After a successful upload, the presenter no longer finds the draft by its localId.
        assertNull("the uploaded draft leaves the local list", presenter.queryVideoCreationByLocalId(id));
    }

    @Test
    public void materialsThatCannotBePreparedEndInAFailureNotAWait() throws Exception {
        // Backend.url builds an address on the test backend. Music 101 exists there, so each
        // failure below comes from the package unless noted.
        String music = Backend.url("/cdn/music/101.wav");
        // An empty package URL fails with the package message. Each call passes its own final
        // string argument.
        presenter.downloadAudioAndFile(presenter.queryVideoCreationByLocalId(saveDraft("", music)), screen, "a");
        waitUntil("no zip", () -> screen.fails.size() == 1);
        assertEquals("视频包下载失败，请确认网络连接后重试。", screen.fails.get(0));

        // A package URL that the backend does not serve ends in the same package message.
        presenter.downloadAudioAndFile(presenter.queryVideoCreationByLocalId(saveDraft(Backend.url("/cdn/materials/999.zip"), music)), screen, "b");
        waitUntil("missing zip", () -> screen.fails.size() == 2);
        assertEquals("视频包下载失败，请确认网络连接后重试。", screen.fails.get(1));

        // With a missing music file the failure message differs from the package one, so a test
        // can tell the two apart.
        presenter.downloadAudioAndFile(presenter.queryVideoCreationByLocalId(saveDraft("x", Backend.url("/cdn/none/none.wav"))), screen, "c");
        waitUntil("missing music", () -> screen.fails.size() == 3);
        assertEquals("下载失败，请确认网络连接后重试。", screen.fails.get(2));

        // a package already on the device that holds no clip
        File empty = new File(app().getExternalFilesDir("DOWNLOAD"), "empty");
        assertTrue(empty.mkdirs());
        // Records empty.zip in DownloadDao as already on the device, pointing at the empty
        // directory, so downloadFile finds it there and then finds no clips.
        new DownloadDao(app()).add(new DownloadModel.DownloadResponse("empty.zip", empty.getPath() + ".zip", true, empty.getPath() + "/", true));
        presenter.downloadFile(saveDraft(null, null), "http://cdn.example/empty.zip", screen, "d");
        waitUntil("no clips", () -> screen.fails.size() == 4);
        // The empty package ends in a fourth failure and never reaches onSamples.
        assertNull(screen.samples);
    }

    @Test
    public void theServiceOutlivesARestartWithoutIntentAndReportsAMissingZip() {
        // Only create() runs. The start commands are sent by hand below.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // a sticky service that the system restarts gets a null intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // The listener is set after the null-intent start, so that start's result alone is
        // asserted before any callback can reach the Screen.
        service.setListener(screen);
        service.onStartCommand(new Intent().putExtra(DownloadService.TAG_CMM, DownloadService.CMM_START_DOWNLOAD)
                .putExtra(DownloadService.TAG_URL, Backend.url("/cdn/materials/999.zip")), 0, 2);
        waitUntil("missing zip", () -> screen.fails.size() == 1);
        assertEquals("视频包下载失败，请确认网络连接后重试。", screen.fails.get(0));
        // The service was built outside a started controller, so it is destroyed by hand.
        service.onDestroy();
    }

    @Test
    public void anIncompleteDraftKeepsItsIdAndItsDownloadStartsOver() {
        // Template 103 on the backend has two clips, as the count at the end shows.
        long id = saveDraft(Backend.url("/cdn/materials/103.zip"), Backend.url("/cdn/music/103.wav"));
        presenter.downloadAudioAndFile(presenter.queryVideoCreationByLocalId(id), screen, "same");
        waitUntil("clips", () -> screen.samples != null);
        // Once the clips are delivered, the draft counts as fully downloaded.
        assertTrue(presenter.isDownloadFinish(presenter.queryVideoCreationByLocalId(id)));

        // a clip that lost its length makes the draft incomplete: its clips go, the draft stays
        SampleVideo broken = presenter.queryVideoListByLocalId(id).get(1);
        // Clip index 1 loses its length before it is stored again.
        broken.duration = 0;
        // Storing the zero-length clip makes isDownloadFinish false for the whole draft. The clip
        // rows are dropped, but the draft row with its id remains.
        presenter.uploadSampe(broken);
        assertFalse(presenter.isDownloadFinish(presenter.queryVideoCreationByLocalId(id)));
        assertEquals(id, presenter.queryVideoCreationByLocalId(id).localId);
        assertTrue(presenter.queryVideoListByLocalId(id).isEmpty());

        // fetched again under the same id, with the progress counted from the start
        screen.samples = null;
        screen.progress.clear();
        presenter.downloadAudioAndFile(presenter.queryVideoCreationByLocalId(id), screen, "same");
        waitUntil("clips again", () -> screen.samples != null);
        // The first progress value after the restart is 5, so counting begins again from the start
        // and does not resume from where the first download ended.
        assertEquals(5, (int) screen.progress.get(0));
        // The fetch under the same id stores template 103's two clips again.
        assertEquals(2, presenter.queryVideoListByLocalId(id).size());
        assertTrue(presenter.isDownloadFinish(presenter.queryVideoCreationByLocalId(id)));
    }
}
