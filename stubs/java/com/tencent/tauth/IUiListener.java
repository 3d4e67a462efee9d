// Stand-in for com.tencent.tauth.IUiListener (Tencent QQ Open SDK, not served here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
