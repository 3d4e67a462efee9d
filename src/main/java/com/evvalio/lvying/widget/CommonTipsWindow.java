/*
 * A centered tips popup with three uses: a message with an optional jump link, a confirm dialog
 * with sure and cancel buttons, and static helpers that create a window and show it in one step.
 * init inflates comm_tips_window, wires the close icon, sets the content view and binds the
 * ButterKnife fields. Clicks on the jump text go through onClick to the JumpListener, while the
 * dialog buttons carry their own click handlers. Every show path anchors the window to the first
 * child of the activity's content frame and does nothing if that child is missing.
 */
package com.evvalio.lvying.widget;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.view.BaseActivity;

public class CommonTipsWindow extends BasePopupWindow {
    @BindView(R.id.tv_sure)
    TextView tvSure;
    @BindView(R.id.layout_btns)
    LinearLayout layoutBtns;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    private BaseActivity activity;
    private TextView tips;
    private ImageView close;
    @BindView(R.id.tv_jump)
    TextView tvJump;
    @BindView(R.id.layout_content)
    LinearLayout linearLayout;
    @BindView(R.id.v_line)
    View vLine;

    public void setListener(JumpListener listener) {
        this.listener = listener;
    }

    public CommonTipsWindow(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void init(BaseActivity activity) {
        super.init(activity);
        View view = View.inflate(activity, R.layout.comm_tips_window, null);
        close = view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tips = view.findViewById(R.id.tv_tips);

        setContentView(view);
        // Binding must follow setContentView's inflate so that the annotated fields and the
        // tv_jump click handler can be found in this view.
        ButterKnife.bind(this, view);
    }

    public void show(String msg, String jump) {
        tips.setText(msg);

        // The jump text is only made visible here; when jump is absent or zero-length it keeps its
        // visibility from the layout.
        if (!TextUtils.isEmpty(jump)) {
            tvJump.setText(jump);
            tvJump.setVisibility(View.VISIBLE);
        }


        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (v != null) {
            showAtLocation(v, Gravity.CENTER, 0, 0);
            show();
        }
    }

    public static void showTips(BaseActivity activity, String msg, String jump, JumpListener listener) {
        // Both helpers do nothing for a missing or finishing activity, so no window is shown on a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonTipsWindow window = new CommonTipsWindow(activity);
        window.show(msg, jump);
        // The listener is read only when the jump text is clicked, so setting it after show still
        // takes effect.
        window.setListener(listener);
    }

    public static void showDialog(BaseActivity activity, String msg, View.OnClickListener onClick) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonTipsWindow window = new CommonTipsWindow(activity);
        window.showDialog(msg, onClick);
    }

    public void showDialog(String msg, View.OnClickListener onClick) {
        tips.setText(msg);
        layoutBtns.setVisibility(View.VISIBLE);
        // Without a callback the button bar is made visible, but the sure and cancel buttons and
        // the divider keep their layout state, and the close icon can still dismiss the window.
        if (onClick != null) {
            tvSure.setVisibility(View.VISIBLE);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window is dismissed before the caller's callback runs, so the callback
                    // fires after the dialog has been closed.
                    dismiss();
                    if (onClick != null)
                        onClick.onClick(view);
                }
            });
            vLine.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (v != null) {
            showAtLocation(v, Gravity.CENTER, 0, 0);
            show();
        }
    }

    JumpListener listener;

    @OnClick({R.id.tv_jump})
    public void onClick(View view) {
        // The jump click only notifies the listener; it does not dismiss the window.
        int id = view.getId();
        if (id == R.id.tv_jump) {
            if (listener != null)
                listener.onJump();
        }
    }

    public interface JumpListener {
        void onJump();
    }

}
