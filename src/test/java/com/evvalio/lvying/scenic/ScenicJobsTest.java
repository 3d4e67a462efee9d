/*
 * Covers the site employee. setUp signs in as SITE_STAFF before every test. The first test opens
 * statistics from the mine tab and checks the visit totals. It checks the buyer totals only
 * against the week figure, since orders paid during the run add to them. It also checks the type
 * extra each list is started with. The second test pages through visits and buyers and applies a
 * filter result handed back as the search screen would return it. The third fills in the search
 * screen itself: each missing or inverted field gets its own toast, and a valid choice, passed
 * back to the visit list, leaves only the matching visits.
 */
package com.evvalio.lvying.scenic;

import static com.evvalio.lvying.scenic.Sc.adapter;
import static com.evvalio.lvying.scenic.Sc.app;
import static com.evvalio.lvying.scenic.Sc.click;
import static com.evvalio.lvying.scenic.Sc.day;
import static com.evvalio.lvying.scenic.Sc.dialog;
import static com.evvalio.lvying.scenic.Sc.open;
import static com.evvalio.lvying.scenic.Sc.pickDate;
import static com.evvalio.lvying.scenic.Sc.row;
import static com.evvalio.lvying.scenic.Sc.text;
import static com.evvalio.lvying.scenic.Sc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.ScenicOrderBean;
import com.evvalio.lvying.bean.ScenicVisitBean;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.ScenicListActivity;
import com.evvalio.lvying.view.ScenicSearchActivity;
import com.evvalio.lvying.view.ScenicStatisticsActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A site employee's statistics (西湖风景区: templates 西湖印象, 西湖亲子游, 旅拍入门课, 断桥残雪, 三潭印月;
 * 22 seeded visits, 7 in the last week and 18 in the last 30 days; 9 seeded buyers, 3 in the last
 * week and 7 in the last 30 days, plus any order paid during the run), the visit and buyer lists,
 * and the template / date range filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenicJobsTest {

    @Before
    public void setUp() {
        // Every test starts from the same login.
        Sc.logIn(Backend.SITE_STAFF);
    }

    private static ScenicListActivity list(int type) {
        // Type 0 opens the visit list and 1 the buyer list, the same extras the statistics screen
        // sends.
        return open(ScenicListActivity.class, new Intent(app(), ScenicListActivity.class).putExtra("type", type));
    }

    @Test
    public void statisticsOverviewFromTheMineTabOpensBothLists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_owner);
        View button = main.findViewById(R.id.button_statistics);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        ScenicStatisticsActivity a = open(ScenicStatisticsActivity.class);
        // The visit total stays empty until the statistics reply arrives.
        waitUntil("statistics", () -> !text(a, R.id.act_visit_all).isEmpty());
        assertEquals("景区统计", text(a, R.id.tv_center_title));
        assertEquals("22", text(a, R.id.act_visit_all));
        assertEquals("18", text(a, R.id.act_visit_m));
        assertEquals("7", text(a, R.id.act_visit_w));
        // The order counts are read, not fixed. Seeded, the week has 3, so at least 3 are
        // expected. A paid order also falls in the month and in all time, so the differences stay
        // 9 − 3 = 6 and 7 − 3 = 4.
        int all = Integer.parseInt(text(a, R.id.act_order_all)), month = Integer.parseInt(text(a, R.id.act_order_m)),
                week = Integer.parseInt(text(a, R.id.act_order_w));
        assertTrue(week >= 3);
        assertEquals(6, all - week);
        assertEquals(4, month - week);

        click(a, R.id.act_visit_num_layout);
        // Each summary block starts the list with its own type.
        assertEquals(0, Sc.started(ScenicListActivity.class).getIntExtra("type", -1));
        click(a, R.id.act_order_num_layout);
        assertEquals(1, Sc.started(ScenicListActivity.class).getIntExtra("type", -1));
    }

    @Test
    public void visitRecordsPageOnAndBuyersFilterByTemplateAndDays() {
        ScenicListActivity visits = list(0);
        EasyRecyclerView rv = visits.findViewById(R.id.rv_ss_list);
        // Header + 20 rows of page 1 + 2 of page 2, then an empty page 3 ends the list.
        Sc.pagedToEnd(rv, 23);
        assertEquals("浏览统计", text(visits, R.id.tv_center_title));
        View head = row(rv, 0);
        assertEquals("22", text(head, R.id.act_ss_list_num));
        assertEquals("浏览/次", text(head, R.id.act_ss_tv2));
        View newest = row(rv, 1);
        // The first visit after the header is the newest, from today.
        assertEquals("张三", text(newest, R.id.item_ss_visit_name));
        assertEquals("访客IP：115.236.10.1 杭州", text(newest, R.id.item_ss_visit_title));
        assertEquals("作品：【我的西湖】", text(newest, R.id.item_ss_visit_info));
        assertEquals("模版：【西湖印象】", text(newest, R.id.item_ss_visit_moban));
        assertTrue(text(newest, R.id.item_ss_visit_time).startsWith(day(0)));
        // a refresh that brings no list keeps only the summary header
        visits.showVisitList(true, null, 0);
        // Only the summary header is left in the adapter.
        assertEquals(1, adapter(rv).getCount());

        ScenicListActivity buyers = list(1);
        EasyRecyclerView brv = buyers.findViewById(R.id.rv_ss_list);
        RecyclerArrayAdapter<ScenicOrderBean> ba = adapter(brv);
        // More than 9 items means the header plus at least the 9 seeded buyers have loaded.
        waitUntil("buyers", () -> ba.getCount() > 9);
        assertEquals("订单统计", text(buyers, R.id.tv_center_title));
        // The header item is counted by the adapter, so the total it shows is one less than the
        // count.
        assertEquals(String.valueOf(ba.getCount() - 1), text(row(brv, 0), R.id.act_ss_list_num));
        assertEquals("/单", text(row(brv, 0), R.id.act_ss_tv2));
        assertTrue(Sc.<ScenicOrderBean>items(brv).stream().anyMatch(b -> "TO202303010001".equals(b.getOrderNo()) && "王五".equals(b.getBuyerName())));

        // The filter comes back from the search screen: 三潭印月 (id 111) over the last 10 days.
        click(buyers, R.id.act_ss_btn_date);
        // The filter button starts the search screen for a result. The screen is not filled in
        // here; a result is handed straight back.
        ShadowActivity.IntentForResult search = shadowOf(buyers).getNextStartedActivityForResult();
        assertEquals(ScenicSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(buyers).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("proId", 111)
                .putExtra("startTime", day(10)).putExtra("endTime", day(0)).putExtra("name", "三潭印月"));
        // Fewer than 9 items, but some, shows that the filter has replaced the full list.
        waitUntil("filtered", () -> ba.getCount() > 0 && ba.getCount() < 9);
        View fhead = row(brv, 0);
        assertEquals(day(10) + " 至 " + day(0), text(fhead, R.id.act_scenic_list_date));
        assertEquals("模版：三潭印月", text(fhead, R.id.act_scenic_list_temple_name));
        // skip(1) leaves out the header item; every order after it belongs to the chosen template.
        assertTrue(Sc.<ScenicOrderBean>items(brv).stream().skip(1).allMatch(b -> "三潭印月".equals(b.getTemplateName())));
        assertTrue(Sc.<ScenicOrderBean>items(brv).stream().anyMatch(b -> "吴九".equals(b.getBuyerName())));
        // 蒋六 has no order for this template in the last 10 days.
        assertFalse(Sc.<ScenicOrderBean>items(brv).stream().anyMatch(b -> "蒋六".equals(b.getBuyerName())));
        View order = row(brv, 1);
        assertTrue(text(order, R.id.item_ss_order_num).startsWith("订单："));
        assertEquals("模版：【三潭印月】", text(order, R.id.item_ss_order_moban));
        buyers.showOrderList(true, null, 0);
        // A reply with no list again leaves only the header.
        assertEquals(1, ba.getCount());
    }

    @Test
    public void templateAndDateRangeAreCheckedThenFilterTheVisits() {
        ScenicListActivity visits = list(0);
        EasyRecyclerView rv = visits.findViewById(R.id.rv_ss_list);
        RecyclerArrayAdapter<ScenicVisitBean> va = adapter(rv);
        // More than 20 items means the header and the first page are in, so the list has loaded
        // before the search starts.
        waitUntil("visits", () -> va.getCount() > 20);
        click(visits, R.id.act_ss_btn_date);
        ShadowActivity.IntentForResult req = shadowOf(visits).getNextStartedActivityForResult();
        // The search screen is started with request code 1001.
        assertEquals(1001, req.requestCode);
        ScenicSearchActivity s = open(ScenicSearchActivity.class, req.intent);

        click(s, R.id.btn_query);
        // The template is checked first, so an empty form asks for it.
        assertEquals("请选择模版", Sc.toast());
        // The picker opens once the site's templates are in; the last one is 三潭印月.
        waitUntil("template picker", () -> {
            click(s, R.id.act_ss_pro);
            return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.pv_pro) != null;
        });
        Dialog pro = dialog();
        // Turning 10 rows forward with five templates stops on the last one.
        Sc.turn(pro.findViewById(R.id.pv_pro), 10);
        click(pro.findViewById(R.id.tv_select));
        assertEquals("三潭印月", text(s, R.id.act_ss_pro));
        // Reopened and confirmed without turning, the choice stays.
        click(s, R.id.act_ss_pro);
        click(dialog().findViewById(R.id.tv_select));
        assertEquals("三潭印月", text(s, R.id.act_ss_pro));

        click(s, R.id.btn_query);
        // With a template chosen, the start time is checked next, then the end time.
        assertEquals("请选择开始时间", Sc.toast());
        pickDate(s, R.id.tv_date_start, true);
        assertEquals(day(0), text(s, R.id.tv_date_start));
        click(s, R.id.btn_query);
        assertEquals("请选择结束时间", Sc.toast());
        pickDate(s, R.id.tv_date_end, false);
        // pickDate with false picks the earliest day, which is before today's start, so the next
        // query is refused.
        assertEquals("2018-01-01", text(s, R.id.tv_date_end));
        click(s, R.id.btn_query);
        assertEquals("结束时间不能早于开始时间", Sc.toast());
        // A refused query leaves the search screen open.
        assertFalse(s.isFinishing());

        pickDate(s, R.id.tv_date_start, false);
        // The start now at the earliest day and the end at today make the range valid, so the
        // query closes the screen with its result.
        pickDate(s, R.id.tv_date_end, true);
        click(s, R.id.btn_query);
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // 111 is the id of 三潭印月 that the result carries back.
        assertEquals(111, result.getIntExtra("proId", -1));

        // The search result is handed to the visit list as its activity result.
        shadowOf(visits).receiveResult(req.intent, Activity.RESULT_OK, result);
        // 3 items: the header plus the 2 matching visits.
        waitUntil("filtered visits", () -> va.getCount() == 3);
        View head = row(rv, 0);
        assertEquals("2", text(head, R.id.act_ss_list_num));
        // The header shows the chosen range and the template name.
        assertEquals("2018-01-01 至 " + day(0), text(head, R.id.act_scenic_list_date));
        assertEquals("模版：三潭印月", text(head, R.id.act_scenic_list_temple_name));
        assertEquals("吴九", text(row(rv, 1), R.id.item_ss_visit_name));
        assertEquals("蒋六", text(row(rv, 2), R.id.item_ss_visit_name));
    }
}
