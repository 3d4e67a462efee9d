/*
 * Static helpers shared by the scenic tests. Signing in, waiting and moving the clock are
 * delegated to the test App; the other helpers build on these. Clicks move the clock 10 ms
 * afterwards. started and open take intents off the application's started-activity queue, and open
 * builds the screen an intent names. The list helpers scroll an EasyRecyclerView and wait for its
 * rows. The picker helpers drag a PickerView with made-up touch events. The QR helpers write
 * bitmaps to PNG files in the cache directory and decode them with the app's scanner.
 */
package com.evvalio.lvying.scenic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.utils.SystemUtils;
import com.evvalio.lvying.utils.ZxingUtils;
import com.evvalio.lvying.widget.PickerView;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;


/** Scenic tests' helpers: signing in, running the main looper, pickers, lists and QR pictures. */
final class Sc {
    private Sc() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void logIn(String phone) {
        App.logIn(phone);
    }

    static void waitUntil(String what, BooleanSupplier cond) {
        App.waitUntil(what, cond);
    }

    static void later(long ms) {
        App.later(ms);
    }

    static void click(View v) {
        // A missing id fails here with an assertion instead of a NullPointerException.
        assertNotNull(v);
        v.performClick();
        // 10 ms lets work posted by the click run before the next step.
        later(10);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String text(Activity a, int id) {
        // Searches the whole window's decor view, so ids outside the content view are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Only the latest toast counts, so waitToast does not match an earlier toast.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The next started activity of class cls (others started before it are skipped). */
    static Intent started(Class<?> cls) {
        // The lambda cannot assign a local variable, so the match is kept in an AtomicReference.
        AtomicReference<Intent> box = new AtomicReference<>();
        waitUntil(cls.getSimpleName(), () -> {
            // Each poll takes one intent off the queue; intents for other classes are dropped and
            // cannot be fetched later.
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) box.set(i);
            return box.get() != null;
        });
        return box.get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        // Waits for the next intent naming cls, then builds the activity from it and runs setup.
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T> RecyclerArrayAdapter<T> adapter(EasyRecyclerView list) {
        // Unchecked cast: T must be the adapter's item type, or reading items fails later with
        // ClassCastException.
        return (RecyclerArrayAdapter<T>) list.getRecyclerView().getAdapter();
    }

    /** The list's items, in order. */
    static <T> List<T> items(EasyRecyclerView list) {
        RecyclerArrayAdapter<T> a = adapter(list);
        List<T> out = new ArrayList<>();
        // getCount counts data items only; getItemCount also counts extra rows such as the footer.
        for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i));
        return out;
    }

    /** The row at an adapter position, scrolled into view. */
    static View row(EasyRecyclerView list, int position) {
        RecyclerView rv = list.getRecyclerView();
        // Scrolls first and lets layout run for 50 ms so the holder exists; a row that was never
        // laid out makes the assertion fail.
        rv.scrollToPosition(position);
        later(50);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Scrolls the list to its end until it has count rows and shows the no-more footer. */
    static void pagedToEnd(EasyRecyclerView list, int count) {
        RecyclerArrayAdapter<?> a = adapter(list);
        String noMore = app().getString(R.string.easy_list_nomore);
        waitUntil(count + " rows, paged to the end", () -> {
            // Scrolls to the last adapter position, which is the footer once data is in, so the
            // next page gets requested.
            list.getRecyclerView().scrollToPosition(a.getItemCount() - 1);
            later(20);
            // Done only when there are exactly count data items and one extra row after them, the
            // footer. Any other total keeps polling.
            if (a.getCount() != count || a.getItemCount() != count + 1) return false;
            // The footer sits at position count, right after the data rows.
            RecyclerView.ViewHolder h = list.getRecyclerView().findViewHolderForAdapterPosition(count);
            TextView footer = h == null ? null : App.firstText(h.itemView);
            // contentEquals compares with the footer's CharSequence, which may not be a String.
            return footer != null && noMore.contentEquals(footer.getText());
        });
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a picker wheel by rows (positive: towards later items; it stops at either end). */
    static void turn(PickerView pv, int rows) {
        // One row of drag is 14 sp times 2.8 in pixels. For example, at density 1 with font scale
        // 1 that is 39.2 px.
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, pv.getResources().getDisplayMetrics()) * 2.8f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 1000 and is sent as a down, one move per row, then an up.
        float y = 1000;
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < Math.abs(rows); i++) {
            // Moving up, which lowers y, brings later items into place for positive rows.
            y -= Math.signum(rows) * row;
            // Each move is stamped 1 ms after the one before, and the up comes at 100 ms.
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // 200 ms lets the wheel settle on a row before the next wheel is turned.
        later(200);
    }

    /** Opens the date field's TimeSelector and confirms today (toToday) or its earliest day, 2018-01-01. */
    static void pickDate(Activity a, int field, boolean toToday) {
        click(a, field);
        Dialog d = dialog();
        // 40 rows in one direction; as the wheel stops at its ends, this reaches the last or the
        // first item.
        int rows = toToday ? 40 : -40;
        turn(d.findViewById(R.id.pv_year), rows);
        turn(d.findViewById(R.id.pv_month), rows);
        turn(d.findViewById(R.id.pv_day), rows);
        // The choice takes effect only when the dialog's confirm view is clicked.
        click(d.findViewById(R.id.tv_time_select));
    }

    static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // daysAgo 0 gives today, and 10 gives the date ten days back.
        c.add(Calendar.DATE, -daysAgo);
        // Formatted as yyyy-MM-dd, so strings sort in date order; the tests compare them with
        // compareTo and startsWith.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** A PNG file holding bitmap (a picture the user could pick). */
    static File png(Bitmap bitmap) {
        try {
            // createTempFile gives each picture its own name in the app's cache directory.
            File f = File.createTempFile("picture", ".png", app().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return f;
        } catch (IOException e) {
            // A failed write is rethrown as an AssertionError so the test fails at this point.
            throw new AssertionError(e);
        }
    }

    /** A picture of a QR code holding text, drawn by the app's ZxingUtils. */
    static File qrPicture(String text) {
        return png(ZxingUtils.createQRCodeBitmap(text, 360, 360));
    }

    /** The text of the QR code a bitmap shows, read by the app's decoder. */
    static String read(Bitmap bitmap) {
        // scanningImage reads from a path, so the bitmap is first written out as a PNG.
        Result r = SystemUtils.scanningImage(png(bitmap).getPath());
        // A null result means no code was found, and the assertion fails with that message.
        assertNotNull("no QR code in the picture", r);
        return r.getText();
    }
}
