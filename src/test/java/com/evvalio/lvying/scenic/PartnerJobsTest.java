/*
 * Walks a partner login from the mine tab to the partner's template list, then into one template's
 * sales under preset and chosen date ranges, then to the full-size QR code screen. The expected
 * range headers are computed from today's date with Sc.day. How many of the sales seeded 1, 3 and
 * 10 days ago fall in this month or last month therefore depends on the day the test runs. Every
 * QR image is checked by decoding it with the app's own scanner. Time moves forward only through
 * Sc.later and Sc.waitUntil.
 */
package com.evvalio.lvying.scenic;

import static com.evvalio.lvying.scenic.Sc.click;
import static com.evvalio.lvying.scenic.Sc.day;
import static com.evvalio.lvying.scenic.Sc.open;
import static com.evvalio.lvying.scenic.Sc.pickDate;
import static com.evvalio.lvying.scenic.Sc.row;
import static com.evvalio.lvying.scenic.Sc.text;
import static com.evvalio.lvying.scenic.Sc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.PartSellListActivity;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.PartnerDateSelectActivity;
import com.evvalio.lvying.view.QrcodePicActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The partner's templates (黄山云海 code LV102P3A with sales 1, 3 and 10 days ago; 迎客松; 漓江渔火),
 * one template's sales by preset and chosen ranges, and its QR code refreshed from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerJobsTest {

    /**
     * Expects an ImageView holding a BitmapDrawable; any other drawable throws ClassCastException.
     */
    private static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    @Test
    public void partnerTemplatesTheirSalesAndTheRefreshedQrCode() {
        Sc.logIn(Backend.PARTNER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_owner);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_cooperation).getVisibility());
        click(main, R.id.button_cooperation);
        PartnerActivity p = open(PartnerActivity.class);
        EasyRecyclerView list = p.findViewById(R.id.recycle);
        // Pages until all three templates are loaded and the no-more footer shows.
        Sc.pagedToEnd(list, 3);
        assertEquals("合作伙伴", text(p, R.id.tv_center_title));
        View first = row(list, 0);
        assertEquals("黄山云海", text(first, R.id.tv_title));
        // None of the seeded sales is from today, so the count is 0.
        assertEquals("今日销售 x 0", text(first, R.id.tv_sole_count));
        // Only the prefix is compared, so the end of the code may vary.
        assertTrue(Sc.read(bitmap(first.findViewById(R.id.sdv_qrcode))).startsWith("http://www.vendor-site.example/video.html?code=3#&LV102P3"));

        // Sales of 黄山云海: this month first, then all, then a chosen range.
        click(first);
        PartSellListActivity s = open(PartSellListActivity.class);
        EasyRecyclerView sales = s.findViewById(R.id.recycle);
        // Keeps the first 8 characters of today's yyyy-MM-dd (year, month and the dash) and
        // appends 01.
        String monthStart = day(0).substring(0, 8) + "01";
        int inMonth = 0;
        // The yyyy-MM-dd strings compare like dates. For example, on the 5th of a month the sales
        // from 1 and 3 days ago count and the one from 10 days ago does not, so inMonth is 2.
        for (int d : new int[]{1, 3, 10}) if (day(d).compareTo(monthStart) >= 0) inMonth++;
        String month = monthStart + " - " + day(0) + "  " + inMonth + "单";
        waitUntil("this month", () -> month.equals(text(s, R.id.tv_text)));
        // pagedToEnd waits for exactly that many rows, so it runs only when this month has sales.
        if (inMonth > 0) Sc.pagedToEnd(sales, inMonth);
        click(s, R.id.tv_all);
        waitUntil("all", () -> "总销量  3单".equals(text(s, R.id.tv_text)));
        Sc.pagedToEnd(sales, 3);
        View sale = row(sales, 0);
        assertEquals("游客甲", text(sale, R.id.tv_title));
        assertEquals("黄山云海", text(sale, R.id.tv_name));
        assertTrue(text(sale, R.id.tv_date).startsWith(day(1)));
        // A pull asks for the range again, and its reply stops the spinner.
        sales.getPtrRefresh().autoRefresh();
        // The spinner stopping shows that the reply to the pull has arrived; the rows are then
        // checked again.
        waitUntil("pulled", () -> !sales.getPtrRefresh().isRefreshing());
        Sc.pagedToEnd(sales, 3);

        // Last month runs from its first to its last day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        // The 1st of this month minus one day is the last day of last month. For example, on the
        // 2nd the sales from 3 and 10 days ago fall in last month, so inLast is 2.
        c.add(Calendar.DATE, -1);
        String lastEnd = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), lastStart = lastEnd.substring(0, 8) + "01";
        int inLast = 0;
        for (int d : new int[]{1, 3, 10}) if (day(d).compareTo(lastStart) >= 0 && day(d).compareTo(lastEnd) <= 0) inLast++;
        String last = lastStart + " - " + lastEnd + "  " + inLast + "单";
        click(s, R.id.tv_last_month);
        waitUntil("last month", () -> last.equals(text(s, R.id.tv_text)));
        if (inLast > 0) Sc.pagedToEnd(sales, inLast);

        // The custom range screen opens from the options menu.
        shadowOf(s).clickMenuItem(R.id.action_select);
        PartnerDateSelectActivity range = open(PartnerDateSelectActivity.class);
        click(range, R.id.tv_sure);
        // Confirming with neither date set is refused with a toast.
        assertEquals("请选择开始和结束日期", Sc.toast());
        pickDate(range, R.id.tv_date_start, true);
        // pickDate with false sets the earliest day, so the end date falls before today's start
        // date and the choice is refused.
        pickDate(range, R.id.tv_date_end, false);
        click(range, R.id.tv_sure);
        assertEquals("结束日期不能早于开始日期", Sc.toast());
        // Setting the end to today as well gives a one-day range, which closes the screen.
        pickDate(range, R.id.tv_date_end, true);
        click(range, R.id.tv_sure);
        assertTrue(range.isFinishing());
        // A one-day range (today) is allowed: no sales today.
        waitUntil("chosen range", () -> (day(0) + " - " + day(0) + "  0单").equals(text(s, R.id.tv_text)));
        // The chosen range leaves no rows in the sales adapter.
        assertEquals(0, Sc.adapter(sales).getCount());

        // The full-size code is refreshed at once and every 90 s, each time with a new code.
        click(row(list, 0).findViewById(R.id.tv_show_qrcode));
        QrcodePicActivity q = open(QrcodePicActivity.class);
        // This toast marks the first refresh, which happens as soon as the screen opens.
        Sc.waitToast("刷新成功");
        ImageView iv = q.findViewById(R.id.iv_qrcode);
        // The code is drawn at the screen width minus the dp25 margin on each side.
        int side = DisplayUtil.getScreenWidth(q) - 2 * q.getResources().getDimensionPixelOffset(R.dimen.dp25);
        assertEquals(side, bitmap(iv).getWidth());
        String code = Sc.read(bitmap(iv));
        assertTrue(code, code.startsWith("http://www.qrhost.example/tripvid.html?code=3#&LV102P3"));
        // The shared prefix matches, but the code differs from the seeded one ending in A, so it
        // came from the server.
        assertNotEquals("http://www.qrhost.example/tripvid.html?code=3#&LV102P3A", code);
        // Toasts are counted before moving the clock 90 s, so a new toast shows that the timed
        // refresh ran.
        int toasts = ShadowToast.shownToastCount();
        Sc.later(90_000);
        waitUntil("second refresh", () -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals(code, Sc.read(bitmap(iv)));
        assertTrue(Sc.read(bitmap(iv)).startsWith("http://www.qrhost.example/tripvid.html?code=3#&LV102P3"));
    }
}
