// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served here).
// PermissionX 1.6.1's default dialog refers to this interface at run time.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
