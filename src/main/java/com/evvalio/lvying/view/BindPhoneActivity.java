/*
 * Binds a first phone number or replaces the current one, depending on the isNewBind extra. The
 * user asks for a verification code, which starts a 60-second countdown on the code button, then
 * submits the number and code through PersonPresenter.editPhone. On success it posts a
 * RefreshTemplateEvent, and a first binding then goes on to SetPasswordActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PersonPresenter;
import com.evvalio.lvying.utils.ToastUtils;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Read once in onCreate; it decides the titles, the type sent to the presenter and the
     * follow-up screen.
     */
    private boolean isNewBind;
    PersonPresenter personPresenter;

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_verify)
    EditText etVerify;
    @BindView(R.id.tv_verify)
    TextView tvVerify;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.btn_register)
    Button btnRegister;

    /**
     * Object the countdown animator writes to; it is created on the first countdown and reused
     * after that.
     */
    private CountDownTextView countDownTextView;

    public static void startActivity(Activity activity, boolean isNew) {
        Intent i = new Intent(activity, BindPhoneActivity.class);
        i.putExtra("isNewBind", isNew);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone);
        ButterKnife.bind(this);
        // Falls back to false, the change-phone mode, when the extra is missing.
        isNewBind = getIntent().getBooleanExtra("isNewBind", false);
        setTitle("");
        setCenterTitle(isNewBind ? "绑定手机" : "更换手机");
        tvText.setText(isNewBind ? "绑定手机号" : "新手机");
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
    }

    public void startCountDown() {
        if (null == countDownTextView) {
            countDownTextView = new CountDownTextView();
        }
        // Animates "time" linearly from 60 to 0 over 60000 ms, so the value drops about one per
        // second, e.g. 30 at the 30-second mark.
        ObjectAnimator countDownAnimation = ObjectAnimator.ofInt(countDownTextView, "time",
                new int[]{60, 0});
        countDownAnimation.setDuration(60000);
        countDownAnimation.setInterpolator(new LinearInterpolator());
        countDownAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The button stays disabled for the whole countdown, so no second code can be
                // requested.
                tvVerify.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvVerify.setEnabled(true);
                // Puts the button label back once the count reaches 0.
                tvVerify.setText("验证码");
            }
        });
        countDownAnimation.start();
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

    @OnClick({R.id.btn_register, R.id.tv_verify})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register: {
                showProgressDialog("正在提交...");
                // Sends type 3 for a new binding and 4 for a change, the same values the code
                // request below uses.
                personPresenter.editPhone(isNewBind ? 3 : 4, etName.getText().toString(), etVerify
                        .getText().toString(), new PersonPresenter.DataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        hideProgressDialog();
                        ToastUtils.show(isNewBind ? "绑定手机成功" : "更改手机成功");
                        // finish is called first, but the event post and the follow-up start still
                        // run because the callback keeps executing.
                        finish();
                        EventBusCenter.getInstance().post(new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_BIND_PHONE));
                        if (isNewBind) {
                            // Only a first binding goes on to setting a password.
                            SetPasswordActivity.startActivity(BindPhoneActivity.this);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        hideProgressDialog();
                        ToastUtils.show(msg);
                    }
                });
            }
            // This break sits outside the braces and ends the case.
            break;
            case R.id.tv_verify:
                // An empty number stops here with a toast, before the button is disabled.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show("手机号码不能为空");
                    return;
                }
                // Disabled before the request so repeated taps cannot send several codes; a
                // failure re-enables it, and a success leaves it off for the countdown.
                tvVerify.setEnabled(false);
                personPresenter.sendVerifyCode(etName.getText().toString(), isNewBind ? 3 : 4,
                        new PersonPresenter.DataCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                ToastUtils.show("发送成功");
                                startCountDown();
                            }

                            @Override
                            public void onFail(String msg) {
                                tvVerify.setEnabled(true);
                                ToastUtils.show(msg);
                            }
                        });
                break;
        }
    }

    @Override
    public boolean canBack() {
        return true;
    }

    /**
     * setTime shows each animated value with an "s" suffix, e.g. "42s".
     */
    public class CountDownTextView {
        // 属性动画通过反射调用setTime更新倒计时，"time"为动画更新的属性名
        public void setTime(int time) {
            tvVerify.setText(time + "s");
        }
    }
}
