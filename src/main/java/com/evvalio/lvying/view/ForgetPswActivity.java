/*
 * Resets a password by phone verification. The verify button requests a code for the entered
 * number and, on success, starts a 60-second countdown on that button. The submit button sends the
 * number, the new password and the code to PersonPresenter, and closes the screen on success. The
 * activity stays registered with EventBusCenter from onCreate until onDestroy.
 */
package com.evvalio.lvying.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PersonPresenter;
import com.evvalio.lvying.utils.ToastUtils;

public class ForgetPswActivity extends BaseActivity {
    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, ForgetPswActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.et_psw)
    EditText etPsw;

    PersonPresenter personPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_psw);
        setToolbarBg(R.color.transparent);
        setTitle("");
        setCenterTitle("找回密码");
        ButterKnife.bind(this);
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
    }

    @Override
    public boolean canBack() {
        return true;
    }

    /**
     * Created on the first countdown and reused by every later one.
     */
    private CountDownTextView countDownTextView;

    /**
     * Target object for the animator: ObjectAnimator finds setTime through the property name
     * "time", so renaming either one breaks the countdown.
     */
    public class CountDownTextView {
        public void setTime(int time) {
            tvVerify.setText(time + "s");
        }
    }

    public void startCountDown() {
        if (countDownTextView == null) {
            countDownTextView = new CountDownTextView();
        }
        // Counts from 60 down to 0 over 60,000 ms with a linear interpolator, so the value falls
        // by one per second. For example, 15 seconds in gives 60 + (0 - 60) × 0.25 = 45, and
        // setTime(45) shows "45s".
        ObjectAnimator anim = ObjectAnimator
                .ofInt(countDownTextView, "time", 60, 0)
                .setDuration(60 * 1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The button stays disabled for the whole countdown and gets its enabled state and
                // caption back only when the animation ends.
                tvVerify.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvVerify.setEnabled(true);
                tvVerify.setText("获取验证码");
            }
        });
        anim.start();
    }

    @Override
    public BasePresenter getPresenter() {
        return personPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBusCenter.getInstance().unregister(this);
    }

    @OnClick({R.id.tv_verify, R.id.btn_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verify:
                // Only the verify button checks the number for emptiness; the submit button sends
                // the fields as entered.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show("手机号码不能为空");
                    return;
                }
                // Disabled before the request so that a second code can't be asked for while one
                // is in flight. onFail enables it again; onSuccess leaves it disabled for the
                // countdown.
                tvVerify.setEnabled(false);
                personPresenter.sendVerifyCode(etName.getText().toString(), 2, new PersonPresenter.DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        ToastUtils.show("发送成功");
                        startCountDown();
                    }

                    @Override
                    public void onFail(String message) {
                        tvVerify.setEnabled(true);
                        ToastUtils.show(message);
                    }
                });
                break;
            case R.id.btn_register:
                // Hidden again in both callbacks.
                showProgressDialog("正在提交...");
                personPresenter.forgetPassword(etName.getText().toString(), etPsw.getText().toString(), etVerify.getText().toString(), new PersonPresenter.DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        hideProgressDialog();
                        ToastUtils.show("找回密码成功！");
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        hideProgressDialog();
                        // An empty failure message shows no toast.
                        if(!TextUtils.isEmpty(message))ToastUtils.show(message);
                    }
                });
                break;
        }

    }
}
