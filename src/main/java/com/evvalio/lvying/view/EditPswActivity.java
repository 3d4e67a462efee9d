/*
 * Password change screen: onCreate binds the old and new password fields and the email label, then
 * creates EditPswPresenter with this activity and calls its init. Pressing the confirm button
 * hands the typed passwords to the presenter's editPsw.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.EditPswPresenter;

public class EditPswActivity extends BaseActivity {
    @BindView(R.id.et_old_psw)
    EditText etOldPsw;
    @BindView(R.id.et_new_psw)
    EditText etNewPsw;
    EditPswPresenter pswPresenter;
    @BindView(R.id.tv_email)
    TextView tvEmail;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, EditPswActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_psw);
        ButterKnife.bind(this);
        // The presenter is created only here, so getPresenter returns null before onCreate has
        // run.
        pswPresenter = new EditPswPresenter(this);
        pswPresenter.init();
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        return pswPresenter;
    }

    /**
     * Public setter for the email label, which is bound only after onCreate.
     */
    public void setEmail(String email) {
        this.tvEmail.setText(email);
    }

    @OnClick({R.id.btn_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Argument order is new password first, then old password.
                pswPresenter.editPsw(etNewPsw.getText().toString(), etOldPsw.getText().toString());
                break;
        }
    }
}
