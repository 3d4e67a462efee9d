/*
 * Edits a nickname. start passes the current value as the "name" extra, and onCreate puts it into
 * the text field. The OK button then either posts the entered text as a plain String through
 * EventBusCenter and closes the screen, or shows a toast and keeps it open.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.utils.ToastUtils;

public class NameEditActivity extends BaseActivity {


    public static void start(String name, Context context) {
        Intent intent = new Intent(context, NameEditActivity.class);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.btn_ok)
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_name);
        ButterKnife.bind(this);
        setCenterTitle("昵称");

        etName.setText(getIntent().getStringExtra("name"));
    }

    @OnClick(R.id.btn_ok)
    public void onClick() {
        // The text must be at least two characters long. For example, "a" keeps the screen open
        // with the toast, while "ab" is posted exactly as typed, without trimming, and then finish
        // is called.
        if (!TextUtils.isEmpty(etName.getText().toString()) && etName.getText().length() >= 2) {
            EventBusCenter.getInstance().post(etName.getText().toString());
            finish();
        } else {
            ToastUtils.show("昵称为空或者少于两个字符");
        }
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
