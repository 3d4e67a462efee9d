/*
 * Static helpers shared by the commerce tests. Waiting, scheduler time and logging in are handed
 * to the test App, and each click runs performClick and then a little scheduler time so posted
 * work runs. Text, toasts and popups are read from views and Robolectric shadows. started polls
 * the app's started intents. priceRows reads the local table through PriceTableDao.
 */
package com.evvalio.lvying.commerce;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.db.dao.PriceTableDao;
import com.evvalio.lvying.testing.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;


/** Commerce tests' helpers: signing in, waiting for the app on the main looper, reading screens. */
public final class Shop {
    private Shop() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void logIn(String phone) {
        App.logIn(phone);
    }

    public static void waitUntil(String what, BooleanSupplier cond) {
        App.waitUntil(what, cond);
    }

    public static void later(long ms) {
        App.later(ms);
    }

    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        // Ten milliseconds of scheduler time lets the click's posted callbacks run before the
        // caller checks the screen.
        later(10);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View root, int id) {
        click(root.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // The id must name a TextView under root; otherwise the cast or the null lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static PopupWindow popup() {
        // Returns null when no popup has been shown.
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** The activity the app started last (of class cls), brought up. */
    public static <T extends Activity> T open(Class<T> cls) {
        // This waits for the matching intent and then builds and sets up the activity with it.
        Intent i = started(cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static Intent started(Class<?> cls) {
        AtomicReference<Intent> box = new AtomicReference<>();
        waitUntil(cls.getSimpleName(), () -> {
            // Each poll removes one intent from the started queue, so intents for other classes
            // are dropped and later calls do not see them.
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) box.set(i);
            return box.get() != null;
        });
        return box.get();
    }

    /** The text of every shown TextView under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The local price list as the app stores it. */
    public static List<PriceTable> priceRows() {
        List<PriceTable> rows = new ArrayList<>();
        // The list holds whatever the DAO passed to its callback before getPriceTable returned.
        new PriceTableDao(app()).getPriceTable(rows::addAll);
        return rows;
    }
}
