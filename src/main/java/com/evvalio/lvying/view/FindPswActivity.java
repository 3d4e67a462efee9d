/*
 * Screen with a name field and a password field. The confirm button sends both to
 * FindPswPresenter, which does the rest and is also what getPresenter returns.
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
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.FindPswPresenter;

public class FindPswActivity extends BaseActivity {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_psw)
    EditText etPsw;

    FindPswPresenter pswPresenter;

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, FindPswActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_psw);
        ButterKnife.bind(this);
        pswPresenter = new FindPswPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return pswPresenter;
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @OnClick({R.id.btn_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // The password goes first and the name second; both have leading and trailing
                // spaces removed.
                pswPresenter.findPsw(etPsw.getText().toString().trim(), etName.getText().toString().trim());
                break;
        }
    }
}
