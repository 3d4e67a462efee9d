/*
 * Robolectric tests of how a template's materials are prepared. One test fills in the credits
 * screen from CreationFlow.draft and checks that saving stores the credits, downloads the music
 * and clips, and opens the editor with them. The other starts DownloadService with a download
 * command for the free template and checks what its listener receives. assertPrepared is the clip
 * check that both tests share.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.click;
import static com.evvalio.lvying.creation.CreationFlow.draft;
import static com.evvalio.lvying.creation.CreationFlow.field;
import static com.evvalio.lvying.creation.CreationFlow.localId;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.next;
import static com.evvalio.lvying.creation.CreationFlow.text;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.JsonStrUtils;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 9: the credits screen downloads and prepares a template's materials; DownloadService does it in the background. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsJobsTest {

    @Before
    public void setUp() {
        // Both tests run logged in.
        login();
    }

    /** The seeded template 101 has clips of 2, 1.5 and 2 s; simple.xml gives the same limits. */
    static void assertPrepared(List<SampleVideo> clips) {
        // Each clip is named 1.mp4 to 3.mp4 in order. Its maximum must match the template within 1
        // ms, and its measured length within 150 ms.
        assertEquals(3, clips.size());
        float[] secs = {2, 1.5f, 2};
        for (int i = 0; i < 3; i++) {
            SampleVideo c = clips.get(i);
            assertEquals((i + 1) + ".mp4", new File(c.path).getName());
            assertEquals(secs[i] * 1000, c.maxDuration, 1);
            assertEquals(secs[i] * 1000, c.duration, 150);
            assertTrue("thumbnail " + c.album, new File(c.album).isFile());
            assertEquals("thumbnail beside its clip", new File(c.path).getParent(), new File(c.album).getParent());
            assertNotNull(c.id);
        }
        // idx is the clip's start offset: clip 0 starts at 0, and clip 1 starts where clip 0 ends,
        // about 2000 ms.
        assertEquals(0, clips.get(0).idx);
        assertEquals(clips.get(0).duration, clips.get(1).idx, 1);
    }

    @Test
    public void creditsAreSavedAndTheMaterialsPreparedBeforeTheEditorOpens() {
        EditVideoInfoActivity edit = draft();
        text(edit, R.id.et_name, "湖上春光");
        text(edit, R.id.et_daoyan, "张导");
        text(edit, R.id.et_zhuyan, "小旅");
        text(edit, R.id.et_yanyuan, "阿明");
        click(edit, R.id.btn_sure);
        VideoCreationActivity editor = next(VideoCreationActivity.class);
        // The editor opens on the same local id as the draft, and the credits screen finishes.
        assertEquals(localId(edit), localId(editor));
        assertTrue(edit.isFinishing());
        // The download progress bar in the credits screen's popup had reached at least 40 when the
        // editor opened.
        assertTrue(((ProgressBar) CreationFlow.<android.widget.PopupWindow>field(edit, "window").getContentView().findViewById(R.id.pb_download)).getProgress() >= 40);

        CreationPresenter p = new CreationPresenter(editor);
        AddCreationRequest d = p.queryVideoCreationByLocalId(localId(edit));
        assertEquals("湖上春光", d.title);
        assertEquals("张导", d.director);
        assertEquals("小旅", d.mainStar);
        assertEquals("阿明", d.playactor);
        // The music was downloaded to a file that is not empty.
        assertTrue(new File(d.audioPath).length() > 0);
        assertTrue(p.isDownloadFinish(d));
        List<SampleVideo> clips = p.queryVideoListByLocalId(localId(edit));
        assertPrepared(clips);

        // the first clip carries the four credit lines, shown until half a second before its end
        List<SampleText> credits = JsonStrUtils.Json2sample(clips.get(0).sampleTextStr);
        assertEquals(4, credits.size());
        assertEquals("湖上春光", credits.get(0).content);
        // The director, lead and actor lines wrap the typed names in fixed words, in that order,
        // after the title.
        assertEquals("张导 导演作品", credits.get(1).content);
        assertEquals("主演 小旅", credits.get(2).content);
        assertEquals("演员 阿明", credits.get(3).content);
        // For a 2000 ms clip the last credit line ends at 1.5 s.
        assertEquals(clips.get(0).duration / 1000 - 0.5f, credits.get(3).endTIme, 0.01);
        // The editor's adapter holds the three prepared clips.
        assertEquals(3, CreationFlow.<RecyclerArrayAdapter<?>>field(editor, "adapter").getCount());
    }

    @Test
    public void theServiceDownloadsAndUnzipsReportingToItsListener() {
        String url = Backend.url("/cdn/materials/" + CreationFlow.FREE_TEMPLATE + ".zip");
        Intent intent = new Intent(app(), DownloadService.class)
                .putExtra(DownloadService.TAG_CMM, DownloadService.CMM_START_DOWNLOAD).putExtra(DownloadService.TAG_URL, url);
        // Only create() runs here, so the listener is attached before startCommand begins the
        // download and no callback is missed.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create();
        List<Integer> progress = new ArrayList<>();
        List<List<SampleVideo>> samples = new ArrayList<>();
        ((DownloadService.DownloadBinder) service.get().onBind(intent)).getService().setListener(new DownloadService.DownloadResultListener() {
            public void onDownloadSucceed(DownloadModel.DownloadResponse response) {
            }

            public void onDownloadFail(String message) {
                // Any failure message fails the test.
                throw new AssertionError(message);
            }

            public void onProgress(int p) {
                // Progress may be reported from another thread, and the test reads it under the
                // same lock.
                synchronized (progress) {
                    progress.add(p);
                }
            }

            public void onSamples(List<SampleVideo> videos) {
                samples.add(videos);
            }
        });
        service.startCommand(0, 1);
        // The unzipped package must hold simple.xml beside its clips.
        waitUntil("samples", () -> !samples.isEmpty());
        assertPrepared(samples.get(0));
        File unzipped = new File(samples.get(0).get(0).path).getParentFile();
        assertTrue(new File(unzipped, "simple.xml").isFile());
        synchronized (progress) {
            // The last progress value reported is at least 40.
            assertTrue(progress.toString(), progress.get(progress.size() - 1) >= 40);
        }
        // The service is destroyed before the test ends.
        service.destroy();
    }
}
