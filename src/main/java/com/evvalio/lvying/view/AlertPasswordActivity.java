/*
 * Lets the user change their password. The old and new values from two text fields go to
 * PersonPresenter.editPassword, and a progress dialog stays up until the callback answers. Success
 * closes the screen and failure shows the returned message. The activity is registered with
 * EventBusCenter from onCreate until onDestroy.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PersonPresenter;
import com.evvalio.lvying.utils.ToastUtils;

public class AlertPasswordActivity extends BaseActivity {

    PersonPresenter personPresenter;

    @BindView(R.id.et_old_psw)
    EditText etOldPsw;
    @BindView(R.id.et_new_psw)
    EditText etNewPsw;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AlertPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alert_password);
        ButterKnife.bind(this);
        setTitle("");
        setCenterTitle("修改密码");
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
    }

    /**
     * Returned so that BaseActivity.onDestroy clears this presenter's observers.
     */
    @Override
    public BasePresenter getPresenter() {
        return personPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus keeps no reference after destroy.
        EventBusCenter.getInstance().unregister(this);
    }

    @OnClick({R.id.btn_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                showProgressDialog("正在提交...");
                // The new password is the first argument and the old one the second, both sent
                // exactly as typed, including empty text.
                personPresenter.editPassword(etNewPsw.getText().toString(), etOldPsw.getText()
                        .toString(), new PersonPresenter.DataCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Both callbacks hide the dialog first, so a reply of either kind removes
                        // it.
                        hideProgressDialog();
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        hideProgressDialog();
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
}
