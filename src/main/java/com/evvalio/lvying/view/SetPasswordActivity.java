/*
 * Lets the user enter a new password and submit it through PersonPresenter.editPassword. A
 * progress dialog stays on screen until either callback hides it. On success the screen closes and
 * posts a RefreshTemplateEvent on the app event bus. On failure it shows the message as a toast.
 * The activity registers on that bus in onCreate and must unregister in onDestroy so the bus does
 * not keep a destroyed screen.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.RefreshTemplateEvent;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PersonPresenter;
import com.evvalio.lvying.utils.ToastUtils;

public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.et_new_psw)
    EditText etNewPsw;
    PersonPresenter personPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        context.startActivity(intent);
    }


    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_password);
        ButterKnife.bind(this);
        // Clears the default title so the centered title is the only heading.
        setTitle("");
        setCenterTitle("设置密码");
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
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


    @OnClick({R.id.btn_register})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_register:
                showProgressDialog("正在提交...");
                // The text is sent as typed; this code does not check it for emptiness or length
                // before submitting.
                personPresenter.editPassword(etNewPsw.getText().toString(), new PersonPresenter.DataCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        hideProgressDialog();
                        finish();
                        // finish only schedules destruction, so the activity is still registered
                        // on the bus when this event is posted.
                        EventBusCenter.getInstance().post(new RefreshTemplateEvent(RefreshTemplateEvent.EVENT_BIND_PHONE));
                    }

                    @Override
                    public void onFail(String msg) {
                        // Both callbacks hide the dialog first, so it never stays up after a
                        // reply.
                        hideProgressDialog();
                        ToastUtils.show(msg);
                    }
                });
                break;
        }
    }

}
