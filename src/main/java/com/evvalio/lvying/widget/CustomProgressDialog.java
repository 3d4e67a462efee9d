/*
 * Provides a loading dialog with a transparent window background and an optional tip text. Both
 * constructors are private, so it is created and shown only through the static show methods, and
 * the static dismiss closes it when it is present and showing.
 */
package com.evvalio.lvying.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.evvalio.lvying.R;

public class CustomProgressDialog extends ProgressDialog {
    private String mTipStr;

    private CustomProgressDialog(Context context) {
        super(context);
    }

    private CustomProgressDialog(Context context, String tipStr) {
        this(context);
        mTipStr = tipStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tipTV = findViewById(R.id.tipTV);
        // An empty or null tip keeps whatever text the layout declares.
        if (!TextUtils.isEmpty(mTipStr)) {
            tipTV.setText(mTipStr);
        }
    }

    /**
     * 显示加载框
     *
     * @param context
     * @param tipStr  提示文字
     */
    public static CustomProgressDialog show(Context context, String tipStr) {
        return show(context, tipStr, false);
    }

    /**
     * 显示加载框
     *
     * @param context
     * @param tipStr  提示字符串
     * @param cancel  是否可以取消
     */
    public static CustomProgressDialog show(Context context, String tipStr, boolean cancel) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, tipStr);
        // This only controls taps outside the dialog; cancelling with the back key is left at the
        // platform default.
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.show();
        return dialog;
    }

    public static void dismiss(CustomProgressDialog dialog) {
        // Null-safe, and skips dialogs that are already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
