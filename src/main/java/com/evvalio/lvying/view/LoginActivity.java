/*
 * Phone-and-password login screen that passes the user's input to LoginPresenter and acts on its
 * callbacks. onCreate wires the three click targets and creates the presenter, and calls init() on
 * it. onNewIntent calls init() again, so a reused instance refreshes its fields. The presenter
 * fills in the name through setEtName and reports success through onLoginSucceed. That method
 * opens the main screen on the owner tab and closes this page.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.LoginPresenter;
import com.evvalio.lvying.view.fragment.OwnerFragment;

/**
 * 手机号 + 密码登录；注册与找回密码从这里进入。登录成功后回到主页的"我的"。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText etName;
    EditText etPsw;
    LoginPresenter presenter;

    /**
     * 已在栈中的登录页会被复用（注册成功后回到它，并填上刚注册的手机号）
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP removes any screens above an existing login page and
        // hands the intent to that page through onNewIntent, so no second login page is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        setCenterTitle(R.string.acc_phone_login);
        etName = findViewById(R.id.et_name);
        etPsw = findViewById(R.id.et_psw);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        presenter = new LoginPresenter(this);
        presenter.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance does not run onCreate again, so the presenter is set up again here to
        // refresh the page.
        presenter.init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The name is trimmed, but the password is sent as typed, so any spaces in it are
                // kept.
                presenter.login(etName.getText().toString().trim(), etPsw.getText().toString());
                break;
            case R.id.tv_register:
                RegisterActivity.startActivity(this);
                break;
            case R.id.tv_forget_psw:
                ForgetPswActivity.startActivity(this);
                break;
        }
    }

    /**
     * 记住的登录名，可能为 null 或 ""
     */
    public void setEtName(String name) {
        // A null or empty name leaves whatever the user has already typed untouched.
        if (TextUtils.isEmpty(name)) return;
        etName.setText(name);
        // Moves the cursor past the last character, for example to 11 for an 11-digit number.
        etName.setSelection(name.length());
    }

    public void onLoginSucceed() {
        MainActivity.startActivity(this, OwnerFragment.class.getSimpleName());
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
