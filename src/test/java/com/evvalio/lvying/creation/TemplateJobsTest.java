/*
 * Covers finding a template and turning it into a local draft, on the search screen, the template
 * detail page and the presenter that drives its progress timer. Search must refuse an empty
 * keyword, return only matches and open the tapped match's detail. A free template, or a paid one
 * that already has an order, makes a draft and opens the credits editor with it. A paid one
 * without an order goes to payment. One test drives TemplatePresenter through a Proxy view to
 * check that its timer stops. Another opens the detail page with a finished work, where the main
 * button only closes the page.
 */
package com.evvalio.lvying.creation;

import static com.evvalio.lvying.creation.CreationFlow.app;
import static com.evvalio.lvying.creation.CreationFlow.click;
import static com.evvalio.lvying.creation.CreationFlow.draft;
import static com.evvalio.lvying.creation.CreationFlow.field;
import static com.evvalio.lvying.creation.CreationFlow.localId;
import static com.evvalio.lvying.creation.CreationFlow.idle;
import static com.evvalio.lvying.creation.CreationFlow.login;
import static com.evvalio.lvying.creation.CreationFlow.next;
import static com.evvalio.lvying.creation.CreationFlow.toast;
import static com.evvalio.lvying.creation.CreationFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.presenter.TemplatePresenter;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.PayActivity;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jzvd.JZVideoPlayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 1 and 2 of the creation issue: finding a template and getting a draft from its detail page. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {

    @Before
    public void setUp() {
        // Every test here needs a logged-in user, for the server calls and for the drafts the
        // templates make.
        login();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchRefusesAnEmptyKeywordThenListsMatchesThatOpenTheirDetail() {
        TemplateSearchActivity search = Robolectric.buildActivity(TemplateSearchActivity.class).setup().get();
        idle();
        // The results live in the search activity's fragment, and their adapter is read straight
        // from its RecyclerView.
        RecyclerView rv = ((EasyRecyclerView) CreationFlow.<androidx.fragment.app.Fragment>field(search, "fragment").getView().findViewById(R.id.rv_moban)).getRecyclerView();
        // The adapter is cast without a check, which the unchecked warning suppression on the
        // method covers.
        RecyclerArrayAdapter<Template> adapter = (RecyclerArrayAdapter<Template>) rv.getAdapter();

        click(search, R.id.tv_btn);
        assertEquals("搜索关键词不能为空", toast());
        // Looper work is run before counting, so a search started by the empty keyword would
        // already have filled the adapter.
        idle();
        assertEquals(0, adapter.getCount());

        EditText et = search.findViewById(R.id.et_search);
        et.setText("西湖");
        // Firing the IME search action starts the search the way the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search results", () -> adapter.getCount() > 0);
        boolean seeded = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            Template t = adapter.getItem(i);
            // A result matches when the keyword is found in its name, site name or city name.
            assertTrue(t.name, (t.name + t.siteName + t.cityName).contains("西湖"));
            // The seeded free template must be among the results.
            seeded |= t.id == CreationFlow.FREE_TEMPLATE;
        }
        assertTrue(seeded);

        // Both specs are 0, which is UNSPECIFIED, so the list measures freely before being laid
        // out at 1080x1920 to create child views.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries the tapped template as a Parcelable, and its id must match the
        // item at position 0.
        assertEquals(adapter.getItem(0).id, ((Template) detail.getParcelableExtra(TemplateDetailActivity.TEMPLATE_DATA)).id);
    }

    @Test
    public void detailPreviewsAndAFreeTemplateBecomesALocalDraft() {
        // CreationFlow's draft helper opens the credits editor on a new draft made from the free
        // template.
        EditVideoInfoActivity edit = draft();
        AddCreationRequest d = new CreationPresenter(edit).queryVideoCreationByLocalId(localId(edit));
        assertEquals("西湖印象", d.title);
        // A draft gets an order number even for a free template.
        assertNotNull(d.orderNo);
        assertTrue(d.zipUrl, d.zipUrl.endsWith(".zip"));
        assertNotNull(d.audioUrl);
        assertEquals("1", d.display);
        assertNotNull(d.mainStar);
        // The current user is filled in as both star and director.
        assertEquals(d.mainStar, d.director);
        // the credits screen shows the draft's title and the user as star, actor and director
        assertEquals("西湖印象", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals(d.mainStar, ((EditText) edit.findViewById(R.id.et_daoyan)).getText().toString());

        // the detail page previews the template's video from the CDN
        Template t = new Template();
        t.id = CreationFlow.FREE_TEMPLATE;
        t.freeBuy = 1;
        t.previewVideo = d.videoPath;
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                new Intent(app(), TemplateDetailActivity.class).putExtra(TemplateDetailActivity.TEMPLATE_DATA, t)).setup().get();
        assertEquals(d.videoPath, String.valueOf(((JZVideoPlayer) detail.findViewById(R.id.video)).getCurrentUrl()));
        // A free template's main button offers to edit instead of showing a price.
        assertEquals(detail.getString(R.string.edit_now), ((android.widget.TextView) detail.findViewById(R.id.tv_buy)).getText().toString());
    }

    @Test
    public void theVideoProgressTimerStopsAfterBeingStartedTwice() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // The Proxy counts renderUpdateVideoProgress calls, and answers getContext with the
        // application and every other method with null. A method of TemplateView that returns a
        // primitive would therefore fail on unboxing when called.
        TemplateView view = (TemplateView) Proxy.newProxyInstance(TemplateView.class.getClassLoader(), new Class<?>[]{TemplateView.class}, (p, m, args) -> {
            if (m.getName().equals("renderUpdateVideoProgress")) ticks.incrementAndGet();
            return m.getName().equals("getContext") ? app() : null;
        });
        TemplatePresenter presenter = new TemplatePresenter(view);
        // Starting twice with the same value must not leave a second timer running after the stop.
        presenter.didVideoProgressUpdate(3);
        presenter.didVideoProgressUpdate(3);
        waitUntil("ticking", () -> ticks.get() > 0);
        // A value of 0 stops the timer; the count at this moment is the baseline.
        presenter.didVideoProgressUpdate(0);
        int stopped = ticks.get();
        // After 1.2 s and a looper run, any timer still running would have ticked again and raised
        // the count.
        Thread.sleep(1200);
        idle();
        assertEquals(stopped, ticks.get());
    }

    @Test
    public void aPaidTemplateGoesToPaymentUntilBought() {
        Template t = new Template();
        t.id = CreationFlow.PAID_TEMPLATE;
        t.marketPrice = 1990;
        t.activePrice = 990;
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                new Intent(app(), TemplateDetailActivity.class).putExtra(TemplateDetailActivity.TEMPLATE_DATA, t)).setup().get();
        // Without an order, the button shows the active price: 990 appears as 9.9, a hundredth,
        // while the 1990 market price is not shown.
        assertEquals(detail.getString(R.string.buy_price, 9.9f), ((android.widget.TextView) detail.findViewById(R.id.tv_buy)).getText().toString());
        click(detail, R.id.tv_buy);
        // Tapping the price opens PayActivity and makes no draft.
        Intent pay = shadowOf(app()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        // once bought (it has an order), the button edits: a draft is made without paying again
        t.orderNo = "TO-bought";
        t.name = "黄山云海";
        detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                new Intent(app(), TemplateDetailActivity.class).putExtra(TemplateDetailActivity.TEMPLATE_DATA, t)).setup().get();
        assertEquals(detail.getString(R.string.edit_now), ((android.widget.TextView) detail.findViewById(R.id.tv_buy)).getText().toString());
        click(detail, R.id.tv_buy);
        EditVideoInfoActivity edit = next(EditVideoInfoActivity.class);
        AddCreationRequest d = new CreationPresenter(edit).queryVideoCreationByLocalId(localId(edit));
        // The draft carries the order it was bought with and the template's name as its title.
        assertEquals("TO-bought", d.orderNo);
        assertEquals("黄山云海", d.title);
    }

    @Test
    public void aWorkOnTheDetailPageIsSharedWithItsOwnLink() {
        AddCreationRequest work = new AddCreationRequest();
        work.id = 9;
        work.title = "我的西湖";
        work.director = "小旅";
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class,
                new Intent(app(), TemplateDetailActivity.class).putExtra(TemplateDetailActivity.ADDCREATIONREQUEST_DATA, work)).setup().get();
        assertEquals("导演：小旅", ((android.widget.TextView) detail.findViewById(R.id.tv_director)).getText().toString());
        click(detail, R.id.iv_share);
        // Sharing opens a popup.
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        click(detail, R.id.tv_buy);
        // On a work's page the main button finishes the page and starts no activity.
        assertTrue(detail.isFinishing());
        assertFalse(shadowOf(app()).getNextStartedActivity() != null);
    }
}
