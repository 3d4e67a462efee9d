/*
 * Shows the signed-in user's profile and edits it one field at a time through PersonPresenter.
 * render reads the current user from the presenter. It runs on every onResume and after each
 * successful change, so the screen always reflects the stored user, and the page closes if there
 * is no user. Edits from the dialogs, the region window, the photo picker and the nickname page
 * all go through save, which sends only the changed field. WeChat binding uses the event bus: the
 * page registers in onCreate, sets waitingWxBind before starting authorization, and handles only
 * the first authorization response that follows.
 */
package com.evvalio.lvying.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.event.WxEvent;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PersonPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.CountriesSelectWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.eventbus.Subscribe;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Locale;

/**
 * 个人资料（"我的"页点头像或资料进入，需已登录）：头像（拍照/相册裁剪后上传七牛）、昵称、性别、
 * 生日、地区，手机绑定/更换、修改密码，微信绑定/解绑。每次回到本页都按本地保存的用户重新显示。
 */
public class PersonInfoEditActivity extends BaseActivity implements View.OnClickListener {

    PersonPresenter personPresenter;
    SimpleDraweeView ivHead;
    TextView tvName, tvSex, tvBirthday, tvRegion, tvPhone, tvWx;
    PhotoChoice photoChoice;
    /** 只处理本页发起的微信授权 */
    private boolean waitingWxBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_info_edit);
        setCenterTitle("个人资料");
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        tvSex = findViewById(R.id.tv_sex);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvRegion = findViewById(R.id.tv_region);
        tvPhone = findViewById(R.id.tv_phone);
        tvWx = findViewById(R.id.tv_wx);
        // Every profile row uses this activity as its click listener, and onClick tells them apart
        // by id.
        for (int id : new int[]{R.id.layout_head, R.id.layout_name, R.id.layout_sex, R.id.layout_birthday,
                R.id.layout_region, R.id.layout_phone, R.id.layout_psw, R.id.layout_wx}) {
            findViewById(id).setOnClickListener(this);
        }
        personPresenter = new PersonPresenter(this);
        EventBusCenter.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering again on resume picks up changes made on the phone, password and nickname
        // pages after the user returns.
        render();
    }

    private void render() {
        UserInfo user = personPresenter.getCurrentUserInfo();
        if (user == null) {
            // Without a stored user there is nothing to show, so the page closes.
            finish();
            return;
        }
        ViewUtils.displayImage(ivHead, user.photo, 0, 0);
        tvName.setText(user.name);
        // Sex code 1 shows male and 2 shows female; any other value shows blank.
        tvSex.setText(user.sex == 2 ? "女" : user.sex == 1 ? "男" : "");
        tvBirthday.setText(user.birthday);
        tvRegion.setText(user.province);
        tvPhone.setText(TextUtils.isEmpty(user.phone) ? "未绑定" : user.phone);
        tvWx.setText(TextUtils.isEmpty(user.wechatId) ? "未绑定" : "已绑定");
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing once no current user is available.
        UserInfo user = personPresenter.getCurrentUserInfo();
        if (user == null) return;
        switch (v.getId()) {
            case R.id.layout_head:
                // The picker is kept in a field because its result comes back through
                // onActivityResult, which forwards it here.
                photoChoice = new PhotoChoice(this, new PhotoChoice.ChoiceListener() {
                    @Override
                    public void choiceSuccess(String path) {
                        uploadHead(path);
                    }
                });
                break;
            case R.id.layout_name:
                NameEditActivity.start(user.name, this);
                break;
            case R.id.layout_sex:
                // which is 0 for the first item and 1 for the second, so sex becomes 1 or 2. A
                // value of 0 would mean no change.
                new AlertDialog.Builder(this).setItems(new String[]{"男", "女"}, (dialog, which) ->
                        save(which + 1, null, null, null, null)).show();
                break;
            case R.id.layout_birthday:
                // DatePickerDialog months start at 0, hence month + 1. The initial 1990, 0, 1 is
                // shown as 1990-01-01.
                new DatePickerDialog(this, (view, year, month, day) ->
                        save(0, null, String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day), null, null),
                        1990, 0, 1).show();
                break;
            case R.id.layout_region:
                CountriesSelectWindow window = new CountriesSelectWindow(this, personPresenter);
                // The chosen region name is saved in the province field.
                window.setListener(name -> save(0, null, null, null, name));
                window.show(v, user.province);
                break;
            case R.id.layout_phone:
                // The flag passed is whether no phone is bound yet.
                BindPhoneActivity.startActivity(this, TextUtils.isEmpty(user.phone));
                break;
            case R.id.layout_psw:
                AlertPasswordActivity.startActivity(this);
                break;
            case R.id.layout_wx:
                if (TextUtils.isEmpty(user.wechatId)) {
                    // This is set before authorization starts so that onWxEvent accepts the
                    // response this request produces.
                    waitingWxBind = true;
                    WxModel.getInstance().loginWx(this);
                } else {
                    // Unbinding asks for confirmation first. Only the positive button calls the
                    // presenter, with a callback that shows a toast and renders again.
                    new AlertDialog.Builder(this).setMessage("确定解除微信绑定吗？")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.sure, (dialog, which) ->
                                    personPresenter.weixinUnbind(refresh("已解除微信绑定"))).show();
                }
                break;
        }
    }

    /** 昵称页（NameEditActivity）发回的新昵称 */
    @Subscribe
    public void onNameEdited(String name) {
        // Only the name is non-null here, so only the nickname changes.
        save(0, name, null, null, null);
    }

    @Subscribe
    public void onWxEvent(WxEvent event) {
        // Ignores events when no bind was started on this page, or when the response is not an
        // authorization response, such as a pay result.
        if (!waitingWxBind || !(event.baseResp instanceof SendAuth.Resp)) return;
        // The flag is cleared before handling, so a second response cannot trigger another bind.
        waitingWxBind = false;
        if (event.eventcode == WxEvent.EVENT_LOGIN_SUCCEED) {
            // The presenter binds using the authorization code returned by WeChat.
            personPresenter.weixinBind(((SendAuth.Resp) event.baseResp).code, refresh("绑定微信成功"));
        } else {
            ToastUtils.show("微信授权失败");
        }
    }

    /** 空值与性别 0 保留原值 */
    private void save(int sex, String name, String birthday, String photo, String province) {
        // The sixth argument is always null here. On success the screen is rendered again from the
        // stored user.
        personPresenter.editUserInfo(sex, name, birthday, photo, province, null, refresh(null));
    }

    private void uploadHead(String path) {
        showProgressDialog("正在上传...");
        personPresenter.uploadImage(path, new PersonPresenter.DataCallback<String>() {
            @Override
            public void onSuccess(String url) {
                hideProgressDialog();
                // The uploaded image's URL becomes the new photo. A failed upload only shows the
                // message and changes nothing.
                save(0, null, null, url, null);
            }

            @Override
            public void onFail(String msg) {
                hideProgressDialog();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * The helper is generic so it fits callbacks of any result type. The result is ignored and the
     * screen is redrawn from the presenter's current user.
     */
    private <T> PersonPresenter.DataCallback<T> refresh(final String okMsg) {
        return new PersonPresenter.DataCallback<T>() {
            @Override
            public void onSuccess(T t) {
                ToastUtils.show(okMsg);
                render();
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoChoice is null until the head row has been tapped, so results from other pages skip
        // it.
        if (photoChoice != null) photoChoice.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BasePresenter getPresenter() {
        return personPresenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBusCenter.getInstance().unregister(this);
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
