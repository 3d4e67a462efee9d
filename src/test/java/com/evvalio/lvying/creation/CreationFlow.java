package com.evvalio.lvying.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.VideoCreationActivity;
import com.evvalio.lvying.view.fragment.TemplateDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Steps the creation tests share: a signed-in tourist, waiting on the app, and a draft made from a seeded template. */
final class CreationFlow {
    /** Seeded templates: 101 free (clips of 2, 1.5 and 2 s), 102 paid. */
    static final long FREE_TEMPLATE = 101, PAID_TEMPLATE = 102;

    private CreationFlow() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the seeded tourist in through UsrModel and grants the permissions the screens ask for. */
    static void login() {
        Backend.start();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        App.logIn(Backend.TOURIST);
    }

    /** Runs the main looper (the app's callbacks) until cond holds; worker threads run meanwhile. */
    static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A field of the app's object (screens keep their state in package-private fields). */
    static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    static long localId(Object screen) {
        return CreationFlow.<Long>field(screen, "localId");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of class cls and brings it up. */
    static <T extends Activity> T next(Class<T> cls) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(cls.getSimpleName(), () -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) started.set(i);
            return started.get() != null;
        });
        return Robolectric.buildActivity(cls, started.get()).setup().get();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        idle();
    }

    static void text(Activity a, int id, String text) {
        ((android.widget.TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The free template's detail page, "编辑" (free order): returns the draft's localId handed to EditVideoInfoActivity. */
    static EditVideoInfoActivity draft() {
        Template t = new Template();
        t.id = FREE_TEMPLATE;
        t.freeBuy = 1;
        t.name = "西湖印象";
        Intent intent = new Intent(app(), TemplateDetailActivity.class).putExtra(TemplateDetailActivity.TEMPLATE_DATA, t);
        TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class, intent).setup().get();
        click(detail, com.evvalio.lvying.R.id.tv_buy);
        EditVideoInfoActivity edit = next(EditVideoInfoActivity.class);
        assertTrue(localId(edit) > 0);
        return edit;
    }

    /** A draft whose materials are downloaded and prepared: the editor EditVideoInfoActivity opens for it. */
    static VideoCreationActivity editor() {
        EditVideoInfoActivity edit = draft();
        click(edit, com.evvalio.lvying.R.id.btn_sure);
        VideoCreationActivity editor = next(VideoCreationActivity.class);
        assertEquals(localId(edit), localId(editor));
        return editor;
    }
}
