/*
 * Registers an account with a phone number, a password and a verification code. Tapping the verify
 * text checks that the number is filled in, disables the text and asks the presenter to send a
 * code. Success starts a 60-second countdown shown on that same text, and failure re-enables it.
 * Registering passes the three fields to the presenter and, on success, opens login and closes
 * this screen. The activity is registered on the event bus from onCreate to onDestroy.
 */
package com.evvalio.lvying.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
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
import com.evvalio.lvying.utils.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.tv_verify)
    TextView tvVerify;

    @BindView(R.id.btn_register)
    Button btnRegister;

    @BindView(R.id.et_psw)
    EditText etPsw;

    @BindView(R.id.et_name)
    EditText etName;

    @BindView(R.id.et_verify)
    EditText etVerify;

    @BindView(R.id.sdv_bg)
    SimpleDraweeView sdvBg;

    PersonPresenter personPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created on the first countdown and reused afterwards.
     */
    private CountDownTextView countDownTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        ButterKnife.bind(this);
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
        // Loads the bundled register_bg image as a blurred background.
        ViewUtils.showUrlBlur(sdvBg, "res:///" + R.mipmap.register_bg, 10, 10);
    }

    public void startCountDown() {
        if (countDownTextView == null) {
            countDownTextView = new CountDownTextView();
        }
        // ObjectAnimator calls setTime on the helper by reflection for the "time" property, going
        // linearly from 60 to 0 over 60000 ms, so the text ticks about once a second: 60s, 59s and
        // so on down to 0s.
        ObjectAnimator animator = ObjectAnimator.ofInt(countDownTextView, "time", 60, 0).setDuration(60 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Keeps the text disabled for the whole countdown, even though the click handler
                // already disabled it.
                tvVerify.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-enables and resets the text once the countdown reaches 0.
                tvVerify.setEnabled(true);
                tvVerify.setText("获取验证码");
            }
        });
        animator.start();
    }

    @Override
    public BasePresenter getPresenter() {
        return personPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusCenter.getInstance().unregister(this);
    }

    @OnClick({R.id.tv_verify, R.id.btn_register, R.id.ivBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tv_verify:
                // Only an empty number is rejected here.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show("手机号码不能为空");
                    return;
                }
                // Disabled before the request so that repeated taps cannot send twice; onFail
                // re-enables it, and on success the countdown keeps it off.
                tvVerify.setEnabled(false);
                personPresenter.sendVerifyCode(etName.getText().toString(), 1,
                        new PersonPresenter.DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        ToastUtils.show("发送成功");
                        startCountDown();
                    }

                    @Override
                    public void onFail(String err) {
                        tvVerify.setEnabled(true);
                        ToastUtils.show(err);
                    }
                });
                break;
            case R.id.btn_register:
                // The three fields are not checked here, and the presenter's failure message is
                // shown only when it is non-empty.
                personPresenter.register(etName.getText().toString(),
                        etPsw.getText().toString(), etVerify.getText().toString(),
                        new PersonPresenter.DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        LoginActivity.startActivity(RegisterActivity.this);
                        ToastUtils.show("注册成功！");
                        // Finished after starting login, so the login screen replaces this one.
                        finish();
                    }

                    @Override
                    public void onFail(String err) {
                        if (!TextUtils.isEmpty(err)) {
                            ToastUtils.show(err);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public boolean canBack() {
        return true;
    }

    // 供 ObjectAnimator 通过 "time" 属性回调倒计时
    public class CountDownTextView {
        /**
         * Writes each animated value with an s suffix, so 42 becomes 42s; the enclosing class is
         * there to offer this public setter to ObjectAnimator.
         */
        public void setTime(int time) {
            tvVerify.setText(time + "s");
        }
    }
}
