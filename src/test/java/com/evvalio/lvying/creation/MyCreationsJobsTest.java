/*
 * Runs the "my creations" screens against the test backend through Robolectric. Each test starts
 * from a logged-in user who has one local draft and one online work. The online work is created in
 * setUp through the real creation request and given a title with a random suffix, so it can be
 * told apart from works left by other runs. The first test switches the list to online works,
 * opens one, hides it, exports it and deletes it. It then checks the server list no longer has it.
 * The second test drives the draft and work tabs as standalone fragments, including a long-press
 * delete.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.click;
import static com.evvalio.lvying.creation.CreationFlow.draft;
import static com.evvalio.lvying.creation.CreationFlow.field;
import static com.evvalio.lvying.creation.CreationFlow.idle;
import static com.evvalio.lvying.creation.CreationFlow.localId;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.next;
import static com.evvalio.lvying.creation.CreationFlow.toast;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.MyCreationActivity;
import com.evvalio.lvying.view.MyCreationDetailActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.view.fragment.CreationPresenterListFragment;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.JZVideoPlayer;
import io.reactivex.schedulers.Schedulers;

/** Job 7: "my creations" (online and local lists), the two creation tabs of the mine page and a creation's detail page. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsJobsTest {

    /**
     * Local id of the draft made in setUp; the draft list and the editor opened from it must both
     * report this id.
     */
    private long draftId;
    /**
     * The online work uploaded in setUp; its title is the key both tests use to find its row.
     */
    private CreationRespone online;

    @Before
    public void setUp() {
        // The user must be logged in before the draft and the upload, since both belong to the
        // current user.
        login();
        draftId = localId(draft());
        AddCreationRequest work = new AddCreationRequest();
        // The nanoTime remainder gives a suffix from 0 to 9999, for example nanoTime 81234567
        // gives 4567, so a rerun rarely collides with a title from an earlier run.
        work.title = "湖畔晨光" + System.nanoTime() % 10000;
        work.display = "1";
        work.movieUrl = Backend.url("/cdn/video/lake-morning.mp4");
        // Subscribing on the io scheduler keeps the network call off the test thread, and
        // blockingFirst waits for the first response before setUp goes on.
        BaseResponse<CreationRespone> r = new CreationModel(app()).getAddCreationObservable(work).subscribeOn(Schedulers.io()).blockingFirst();
        // The server's message becomes the failure text, so a refused upload says why.
        assertTrue(r.msg, r.success);
        online = r.obj;
    }

    /**
     * Gives the RecyclerView an exact 1080x1920 size and lays it out, so it creates child views
     * that getChildAt can return; unlaid, it has no children to click.
     */
    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Scans the adapter in order and returns the first position whose item title equals the given
     * one, or -1 when none does. The given title must not be null.
     */
    private static int indexOf(RecyclerArrayAdapter<AddCreationRequest> list, String title) {
        for (int i = 0; i < list.getCount(); i++) if (title.equals(list.getItem(i).title)) return i;
        return -1;
    }

    /** A button of the confirmation just shown (an androidx AlertDialog). */
    private static void press(int which) {
        // Takes the most recent dialog Robolectric saw and casts it, so the confirmation must be
        // the last dialog shown and an androidx AlertDialog, or the cast fails.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
        // Runs the looper so work the button listener posted has finished before the caller checks
        // its effects.
        idle();
    }

    @Test
    public void myCreationsSwitchesListsAndTheDetailHidesExportsAndDeletes() {
        MyCreationActivity mine = Robolectric.buildActivity(MyCreationActivity.class, new Intent(app(), MyCreationActivity.class)).setup().get();
        RecyclerArrayAdapter<AddCreationRequest> list = field(mine, "adapter");
        // The list loads in the background, so the test waits for the drafts before reading
        // position 0.
        waitUntil("drafts", () -> list.getCount() > 0);
        assertEquals(draftId, list.getItem(0).localId);

        click(mine, R.id.tv_selected);
        // Opening the selector shows a popup; its content view is searched for the entry tagged
        // with the Integer 0, which switches the list to online works.
        ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        menu.findViewWithTag(0).performClick();
        assertEquals(mine.getString(R.string.created), ((TextView) mine.findViewById(R.id.tv_selected)).getText().toString());
        // The online list loads separately, so the work is searched by title rather than assumed
        // at a fixed position.
        waitUntil("online works", () -> indexOf(list, online.getTitle()) >= 0);

        RecyclerView rv = laidOut(((EasyRecyclerView) mine.findViewById(R.id.recycle)).getRecyclerView());
        // The child index equals the adapter position only while the row is among those laid out
        // from the top.
        rv.getChildAt(indexOf(list, online.getTitle())).performClick();
        MyCreationDetailActivity detail = next(MyCreationDetailActivity.class);
        assertEquals(online.getTitle(), ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The player returns its URL as an Object, hence String.valueOf before comparing with the
        // work's movie URL.
        assertEquals(online.movieUrl, String.valueOf(((JZVideoPlayer) detail.findViewById(R.id.video)).getCurrentUrl()));

        // The work was uploaded with display "1"; confirming the toggle hides it, after which the
        // button offers the opposite action.
        click(detail, R.id.tv_show_hide);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("hidden", () -> "隐藏成功".equals(toast()));
        assertEquals("公开", ((TextView) detail.findViewById(R.id.tv_show_hide)).getText().toString());

        click(detail, R.id.tv_export);
        waitUntil("exported", () -> "已保存到相册".equals(toast()));

        click(detail, R.id.tv_del);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting finishes the detail page, so finishing is the signal the request completed
        // before the toast is read.
        waitUntil("deleted", detail::isFinishing);
        assertEquals("删除成功", toast());
        // The observer may be called on another thread, so the rows go through an AtomicReference
        // that the wait below polls.
        java.util.concurrent.atomic.AtomicReference<java.util.List<AddCreationRequest>> left = new java.util.concurrent.atomic.AtomicReference<>();
        // Only page 1 is checked; onError leaves the reference null, so a failed request shows up
        // as a wait that never ends rather than an exception here.
        new CreationModel(app()).getCreationList(1, new io.reactivex.Observer<BaseResponse<com.evvalio.lvying.bean.BasePageInfo<AddCreationRequest>>>() {
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            public void onNext(BaseResponse<com.evvalio.lvying.bean.BasePageInfo<AddCreationRequest>> r) {
                left.set(r.obj.rows);
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
        waitUntil("my works", () -> left.get() != null);
        // The deleted work must be absent from what the server still lists.
        for (AddCreationRequest w : left.get()) assertFalse(w.title.equals(online.getTitle()));
    }

    @Test
    public void theMineTabsResumeADraftAndOpenAnOnlineWork() {
        // The host activity only supplies a fragment manager and a context for the fragments added
        // below.
        MyCreationActivity host = Robolectric.buildActivity(MyCreationActivity.class,
                new Intent(app(), MyCreationActivity.class).putExtra("type", 2)).setup().get();
        CreationPresenterListFragment drafts = CreationPresenterListFragment.newInstance(CreationPresenterListFragment.TYPE_CREATION_LOCAL);
        // commitNow attaches the fragment at once, so its view and adapter exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drafts).commitNow();
        RecyclerArrayAdapter<AddCreationRequest> list = field(drafts, "adapter");
        waitUntil("drafts tab", () -> list.getCount() > 0);

        // the draft's materials are not downloaded yet: they are fetched, then the editor opens on the same draft
        laidOut(((EasyRecyclerView) drafts.getView().findViewById(R.id.rv_moban)).getRecyclerView()).getChildAt(0).performClick();
        VideoCreationActivity editor = next(VideoCreationActivity.class);
        assertEquals(draftId, localId(editor));
        // The editor opened on the draft has 3 entries in its adapter.
        assertEquals(3, CreationFlow.<RecyclerArrayAdapter<?>>field(editor, "adapter").getCount());

        CreationPresenterListFragment works = CreationPresenterListFragment.newInstance(CreationPresenterListFragment.TYPE_CREATION_ONLINE);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, works).commitNow();
        RecyclerArrayAdapter<AddCreationRequest> worksList = field(works, "adapter");
        waitUntil("works tab", () -> indexOf(worksList, online.getTitle()) >= 0);
        laidOut(((EasyRecyclerView) works.getView().findViewById(R.id.rv_moban)).getRecyclerView())
                .getChildAt(indexOf(worksList, online.getTitle())).performClick();
        // The work tab only starts the detail activity; the test inspects the Intent instead of
        // building the activity.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MyCreationDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail receives the whole work as a Serializable extra under "data", and its id must
        // match the upload.
        assertEquals(online.getId(), ((AddCreationRequest) opened.getSerializableExtra("data")).id);

        // a long press deletes a draft from the drafts tab
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, drafts = CreationPresenterListFragment.newInstance(1)).commitNow();
        RecyclerArrayAdapter<AddCreationRequest> again = field(drafts, "adapter");
        waitUntil("drafts tab again", () -> again.getCount() > 0);
        // (taken by the long press, so no tap follows to open the draft)
        assertTrue(laidOut(((EasyRecyclerView) drafts.getView().findViewById(R.id.rv_moban)).getRecyclerView()).getChildAt(0).performLongClick());
        press(DialogInterface.BUTTON_POSITIVE);
        // The toast is read right after confirming, before the list has been reloaded.
        assertEquals("删除成功", toast());
        waitUntil("draft gone", () -> again.getCount() == 0);
        assertFalse(again.getCount() > 0);
    }
}
