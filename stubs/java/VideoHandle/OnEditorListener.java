// Stand-in for VideoHandle.OnEditorListener (EpMedia video editor, not served here).
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** Progress 0..1. */
    void onProgress(float progress);
}
