// Stand-in for com.zhihu.matisse.Matisse (Matisse picker by Zhihu, not served here): the entry point.
// Matisse.from(activity).choose(types)....forResult(code) starts the stand-in picker
// (ui.MatisseActivity) for a result; the activity's onActivityResult reads the picked files' paths with
// obtainPathResult(data).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Result extra: ArrayList&lt;String&gt; of the picked files' absolute paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final WeakReference<Activity> activity;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** Starts a picker for files of the given types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity.get();
    }

    /** The picked files' paths from a picker result, or null when the result holds none. */
    public static List<String> obtainPathResult(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
