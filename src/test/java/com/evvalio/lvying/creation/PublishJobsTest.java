/*
 * Drives the creation editor against the test backend, from a seeded template's draft to a listed
 * online work. setUp logs in, opens the editor and makes a second CreationPresenter used only to
 * read the draft back from the local store. The main test composes the video, checks the MP4's
 * length and audio, waits for the cover upload, uploads with a description, then follows the
 * success dialog to the main page and to "my creations". A second test covers the label dialog:
 * choosing a listed label, refusing an empty new one, and adding one that is then listed and kept
 * with the draft.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.click;
import static com.evvalio.lvying.creation.CreationFlow.editor;
import static com.evvalio.lvying.creation.CreationFlow.field;
import static com.evvalio.lvying.creation.CreationFlow.localId;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.text;
import static com.evvalio.lvying.creation.CreationFlow.toast;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.net.Urls;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.MyCreationActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.view.fragment.OwnerFragment;
import com.evvalio.lvying.widget.UploadSucceedDialog;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Jobs 6 and 8, and the whole way: a seeded template's draft is composed, uploaded and listed in "my creations". */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    /**
     * The editor opened on the draft by CreationFlow; every click in these tests goes to it.
     */
    private VideoCreationActivity editor;
    /**
     * A presenter of its own, separate from the editor's, so reading the store does not touch the
     * editor's state.
     */
    private CreationPresenter presenter;

    @Before
    public void setUp() {
        login();
        editor = editor();
        presenter = new CreationPresenter(editor);
    }

    /**
     * Reads the draft from the store on each call, so it shows the latest saved values; it returns
     * null once the upload has removed the draft.
     */
    private AddCreationRequest draft() {
        return presenter.queryVideoCreationByLocalId(localId(editor));
    }

    @Test
    public void aDraftIsComposedUploadedAndListedInMyCreations() throws Exception {
        click(editor, R.id.btn_upload);
        // Uploading is refused until a composed video exists.
        assertEquals("请先合成视频", toast());

        // The template's picture is kept so the wait below can tell when the uploaded cover has
        // replaced it.
        String templateCover = draft().mainPic;
        click(editor, R.id.tv_compose);
        // outPath stays null until composing has finished.
        waitUntil("composed", () -> field(editor, "outPath") != null);
        String out = field(editor, "outPath");
        // the template's clips one after the other (2 + 1.5 + 2 s, within a frame each) over its music
        SeekableByteChannel composed = NIOUtils.readableChannel(new File(out));
        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(composed);
        // The durations add up to 2 + 1.5 + 2 = 5.5 s, and the 0.3 s tolerance absorbs a frame of
        // rounding per clip.
        assertEquals(5.5, mp4.getVideoTrack().getMeta().getTotalDuration(), 0.3);
        assertEquals(1, mp4.getAudioTracks().size());
        // The channel is closed before the file is reused by the upload.
        composed.close();
        // The draft keeps the composed file's path once it has been saved.
        waitUntil("saved", () -> out.equals(draft().videoPath));
        // the cover (the composed video's first frame) goes to the upload store and becomes the draft's picture
        waitUntil("cover uploaded", () -> !templateCover.equals(draft().mainPic));
        String cover = draft().mainPic;
        // Stripping the upload host from the cover URL leaves the key the backend stores under
        // /cdn/, so a non-null result means the file was really uploaded.
        assertNotNull(Backend.get("/cdn/" + cover.substring(Urls.QINIU_HOST.length())));

        text(editor, R.id.et_desc, "春天的西湖");
        click(editor, R.id.btn_upload);
        // The success dialog is a PopupWindow, so the test waits until the latest popup is one of
        // that type.
        waitUntil("upload dialog", () -> shadowOf(app()).getLatestPopupWindow() instanceof UploadSucceedDialog);
        PopupWindow done = shadowOf(app()).getLatestPopupWindow();
        assertTrue(done.isShowing());
        // A successful upload removes the draft from the local store.
        assertNull("the draft left the local list", draft());

        // The result is read from the editor's own presenter, the one that performed the upload,
        // not from the test's presenter.
        CreationRespone added = CreationFlow.<CreationPresenter>field(editor, "presenter").getUploadVideoResult();
        // The title comes from the seeded template, and the description from the text typed above.
        assertEquals("西湖印象", added.getTitle());
        assertEquals("春天的西湖", added.getDescription());
        assertEquals(cover, added.getMainPic());
        assertNotNull("the video is in the upload store", Backend.get("/cdn/" + added.movieUrl.substring(Urls.QINIU_HOST.length())));

        done.getContentView().findViewById(R.id.tv_export).performClick();
        waitUntil("exported", () -> "已保存到相册".equals(toast()));
        done.getContentView().findViewById(R.id.btn_sure).performClick();
        // The confirm button starts MainActivity, and the tag extra names the fragment to show.
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(OwnerFragment.class.getSimpleName(), main.getStringExtra("tag"));

        // MainActivity answers the GoEvent with the online list of "my creations"
        MyCreationActivity mine = Robolectric.buildActivity(MyCreationActivity.class,
                new Intent(app(), MyCreationActivity.class).putExtra("type", 2)).setup().get();
        RecyclerArrayAdapter<AddCreationRequest> list = field(mine, "adapter");
        waitUntil("my creations", () -> list.getCount() > 0);
        // The newest upload is expected first in the online list, with the description it was
        // given.
        assertEquals(added.getId(), list.getItem(0).id);
        assertEquals("春天的西湖", list.getItem(0).description);
    }

    /** A dialog button's listener runs from the dialog's handler. */
    private static void press(AlertDialog dialog, int which) {
        // Works with the platform AlertDialog that ShadowAlertDialog records, unlike the androidx
        // dialogs of the other tests.
        dialog.getButton(which).performClick();
        CreationFlow.idle();
    }

    @Test
    public void labelsAreListedAddedAndKeptWithTheDraft() {
        click(editor, R.id.tv_label);
        waitUntil("labels", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pickLabels = ShadowAlertDialog.getLatestAlertDialog();
        // The label dialog lists its labels as plain strings; the seeded label is at position 1.
        assertEquals("风景", pickLabels.getListView().getAdapter().getItem(1));
        android.widget.ListView rows = pickLabels.getListView();
        // performItemClick needs a row view, so the adapter builds one for position 1; id 1 is
        // passed along with it.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        press(pickLabels, DialogInterface.BUTTON_POSITIVE);
        // Confirming stores the label names and their ids on the draft at once, so no wait is
        // needed.
        assertEquals("风景", draft().tags);
        assertEquals("2", draft().tag_ids);

        click(editor, R.id.tv_label);
        // The latest dialog is still the old one until the new one is shown, hence waiting for a
        // different instance.
        waitUntil("labels again", () -> ShadowAlertDialog.getLatestAlertDialog() != pickLabels);
        // The neutral button opens a second dialog for typing a new label.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        press(add, DialogInterface.BUTTON_POSITIVE);
        // Confirming with nothing typed is refused with a toast, and nothing is added.
        assertEquals("标签不能为空", toast());

        click(editor, R.id.tv_label);
        waitUntil("labels a third time", () -> ShadowAlertDialog.getLatestAlertDialog() != add);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog add2 = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add2).getView()).setText("断桥");
        press(add2, DialogInterface.BUTTON_POSITIVE);
        // The new label is saved through the backend, so the test waits; it is appended after the
        // existing one with a comma.
        waitUntil("tag added", () -> "风景,断桥".equals(draft().tags));
        // The new label's id is assigned by the server, so only the kept "2," prefix is asserted.
        assertTrue(draft().tag_ids.startsWith("2,"));
        assertEquals("风景,断桥", ((TextView) editor.findViewById(R.id.tv_label)).getText().toString());

        // the new tag is listed from now on, and checked for this draft
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(editor, R.id.tv_label);
        waitUntil("labels with the new one", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        android.widget.ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The new label comes last in the list, and both it and the earlier choice stay checked
        // for this draft.
        int last = items.getAdapter().getCount() - 1;
        assertEquals("断桥", items.getAdapter().getItem(last));
        assertTrue(items.isItemChecked(last));
        assertTrue(items.isItemChecked(1));
    }
}
