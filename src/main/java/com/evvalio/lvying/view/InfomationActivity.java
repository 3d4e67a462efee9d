package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.InfomationPresenter;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.CountriesSelectWindow;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 个人信息（旧版资料页）：先显示本地保存的用户，再从服务器刷新；头像上传七牛，地区从国家列表选，
 * 保存后重新拉取资料（同时更新本地用户）。
 */
public class InfomationActivity extends BaseActivity implements View.OnClickListener {

    InfomationPresenter presenter;
    SimpleDraweeView ivHead;
    EditText etName, etBirthday, etCity;
    RadioGroup rgSex;
    TextView tvRegion;
    PhotoChoice photoChoice;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, InfomationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_infomation);
        setCenterTitle("个人信息");
        ivHead = findViewById(R.id.iv_head);
        etName = findViewById(R.id.et_name);
        etBirthday = findViewById(R.id.et_birthday);
        etCity = findViewById(R.id.et_city);
        rgSex = findViewById(R.id.rg_sex);
        tvRegion = findViewById(R.id.tv_region);
        ivHead.setOnClickListener(this);
        findViewById(R.id.layout_region).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        presenter = new InfomationPresenter(this);
        presenter.loadFromCache();
        presenter.loadInfomation();
    }

    public void onGetUserInfoSucceed(UserInfo user) {
        ViewUtils.displayImage(ivHead, user.photo, 0, 0);
        etName.setText(user.name);
        if (user.sex == 1 || user.sex == 2) {
            rgSex.check(user.sex == 2 ? R.id.rb_female : R.id.rb_male);
        }
        etBirthday.setText(user.birthday);
        tvRegion.setText(user.province);
        etCity.setText(user.city);
    }

    public void onEditUserInfoSucceed() {
        presenter.loadInfomation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                photoChoice = new PhotoChoice(this, new PhotoChoice.ChoiceListener() {
                    @Override
                    public void choiceSuccess(String path) {
                        ViewUtils.displayImage(ivHead, "file://" + path, 0, 0);
                        presenter.uploadImg(path);
                    }
                });
                break;
            case R.id.layout_region:
                CountriesSelectWindow window = new CountriesSelectWindow(this, presenter);
                window.setListener(name -> tvRegion.setText(name));
                window.show(v, tvRegion.getText().toString());
                break;
            case R.id.btn_save:
                int checked = rgSex.getCheckedRadioButtonId();
                int sex = checked == R.id.rb_female ? 2 : checked == R.id.rb_male ? 1 : 0;
                presenter.editUsrInfo(sex, etName.getText().toString().trim(), etBirthday.getText().toString().trim(),
                        tvRegion.getText().toString(), etCity.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoChoice != null) photoChoice.onActivityResult(requestCode, resultCode, data);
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
