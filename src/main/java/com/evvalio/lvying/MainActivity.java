/*
 * Hosts the main screen: a RadioGroup tab bar swaps fragments in one container, a tips panel
 * offers to resume unfinished creations, and a side menu shows user details once a menu view is
 * set. onCreate binds the views, registers on the event bus, creates the presenter, initialises
 * the upgrade manager, wires the tab listener, shows the home fragment, then calls presenter.init
 * and schedules the upgrade check. Each onResume asks the presenter for the user and the creation
 * tips, and the presenter answers through setUserInfo, renderCreationTips and render2Edit. Bus
 * registration is undone in onDestroy, and the upgrade manager is released in finish.
 */
package com.evvalio.lvying;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.BaseBus;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.event.GoEvent;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.MainPresenter;
import com.evvalio.lvying.upgrade.AppUpgrade;
import com.evvalio.lvying.upgrade.AppUpgradeManager;
import com.evvalio.lvying.utils.CallBackFunUtil;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.EditPswActivity;
import com.evvalio.lvying.view.InfomationActivity;
import com.evvalio.lvying.view.MyCreationActivity;
import com.evvalio.lvying.view.PriceActivity;
import com.evvalio.lvying.view.fragment.FindFragment;
import com.evvalio.lvying.view.fragment.MoBanFragment;
import com.evvalio.lvying.view.fragment.OwnerFragment;
import com.evvalio.lvying.view.fragment.PriceListFragment;
import com.evvalio.lvying.widget.CommonTipsWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.common.eventbus.Subscribe;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tabs)
    RadioGroup tabs;
    @BindView(R.id.layout_creation_tips)
    View layoutCreationTips;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_connunite)
    TextView tvConnunite;
    /**
     * Created in onCreate and handed to the base class through getPresenter; it calls back into
     * the public render and set methods below.
     */
    private MainPresenter presenter;
    private AppUpgrade appUpgrade;//版本升级
    View menu;

    ImageView ivSex;//性别图标
    ImageView back;
    /**
     * The tab whose fragment is on screen. Only the three fragment tabs write it, so the mini
     * program tab can check it again to undo its own selection.
     */
    private int currentId;//当前选中的tab
    /**
     * Only index 1 is read, compared with the "tag" extra in onNewIntent.
     */
    private String[] tags = new String[]{"home", "price_list", "qr"};

    /**
     * Null until the first showAndHide call; it is used to skip reselecting the same fragment and
     * to detect the first transaction after recreation.
     */
    private Fragment mCurrentFragment;//当前显示的fragment

    /**
     * The "tag" extra is read in onNewIntent; the values it acts on are the OwnerFragment simple
     * name and "price_list".
     */
    public static void startActivity(Activity activity, String tag) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String tag = intent.getStringExtra("tag");
            // The OwnerFragment simple name checks rb_owner, which goes through the tab listener
            // and switches the fragment and the title. "price_list" shows the price list with no
            // tab checked, so that any tab switches back from it.
            if (OwnerFragment.class.getSimpleName().equals(tag) && tags != null) {
                tabs.check(R.id.rb_owner);
            } else if (tags[1].equals(tag)) {
                tabs.clearCheck();
                showAndHide(R.id.frame_content, PriceListFragment.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registration lets the two @Subscribe methods below receive posts; onDestroy unregisters.
        EventBusCenter.getInstance().register(this);
        presenter = new MainPresenter(this);
        // Paired with unInit in finish; checkUpgrade later uses this same instance.
        appUpgrade = AppUpgradeManager.getInstance();
        appUpgrade.init(this);
        setCenterTitle(R.string.title_main);
        // Matches the tab checked in the layout, so choosing the mini program tab first restores
        // home.
        currentId = R.id.rb_home;

        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays null for the mini program tab and for any other id, so the shown fragment
                // is left unchanged.
                Class cls = null;
                switch (checkedId) {
                    case R.id.rb_home:
                        currentId = R.id.rb_home;
                        cls = MoBanFragment.class;
                        setCenterTitle(R.string.title_main);
                        break;
                    case R.id.rb_qijing:
                        currentId = R.id.rb_qijing;
                        cls = FindFragment.class;
                        setCenterTitle(R.string.lvying_find);
                        break;
                    case R.id.rb_owner:
                        currentId = R.id.rb_owner;
                        cls = OwnerFragment.class;
                        setCenterTitle(R.string.lvying_owner);
                        break;
                    case R.id.rb_ar_coder:
                        //跳转到微信小程序
                        jumpMiniProgram();
                        // The mini program tab acts like a button: the tab whose fragment is on
                        // screen is checked again, which fires this listener with currentId and
                        // keeps the current fragment.
                        tabs.check(currentId);
                        break;
                }
                if (cls != null) {
                    showAndHide(R.id.frame_content, cls);
                }

            }
        });

        tvCancel.setOnClickListener(this);
        tvConnunite.setOnClickListener(this);
        // Shows the home fragment directly on first start; rb_home is checked in the layout.
        showAndHide(R.id.frame_content, MoBanFragment.class);

        presenter.init();
        checkUpgrade();
    }

    //唤醒小程序首页
    public void jumpMiniProgram() {
        // The dialog cannot be dismissed by touching outside. Only the positive button leaves the
        // app, by waking the mini program at its index page; the negative one just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("是否前往微信小程序浏览商城!");
        builder.setIcon(R.mipmap.ic_launcher);
        //点击对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WxModel.getInstance().wakeUpApplet(getApplicationContext(), "/pages/tabBar/index/index");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusCenter.getInstance().unregister(this);
    }

    /**
     * Each fragment is added once, tagged with its class simple name, and after that it is only
     * shown or hidden. Example: home to find finds no "FindFragment", creates one with
     * newInstance, adds it and hides MoBanFragment; find back to home finds "MoBanFragment" by
     * tag, shows it and hides FindFragment. newInstance needs a public no-argument constructor; if
     * it fails, the exception is printed and nothing is committed.
     */
    private void showAndHide(int frameId, Class<? extends Fragment> cls) {
        // Compares simple names, the same key used as the fragment tag.
        if (null != mCurrentFragment && mCurrentFragment.getClass().getSimpleName().equals(cls.getSimpleName())) {
            // 如果选择的是重复的，则不处理
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // After the activity is recreated the restored tab fragments are all shown: hide them
        // before the first one is shown.
        if (null == mCurrentFragment) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) transaction.hide(restored);
        }
        Fragment fragment;
        try {
            fragment = getSupportFragmentManager()
                    .findFragmentByTag(cls.getSimpleName());
            if (fragment != null) {
                transaction.show(fragment);
                if (null != mCurrentFragment) {
                    transaction.hide(mCurrentFragment);
                }
                mCurrentFragment = fragment;
            } else {
                fragment = cls.newInstance();
                transaction.add(frameId, fragment, cls.getSimpleName());
                if (null != mCurrentFragment) {
                    transaction.hide(mCurrentFragment);
                }
                mCurrentFragment = fragment;
            }
            // Each time the home fragment is shown it receives a new callback whose methods do
            // nothing.
            if (null != mCurrentFragment && mCurrentFragment instanceof MoBanFragment) {
                ((MoBanFragment) mCurrentFragment).setCallBackFunUtil(new CallBackFunUtil<String>() {
                    @Override
                    public void callBackFun() {

                    }

                    @Override
                    public void callBackFun(String tag) {

                    }
                });
            } else if (null != mCurrentFragment && mCurrentFragment instanceof FindFragment) {

            }
            // commit runs the transaction asynchronously on the main thread, after this method
            // returns.
            transaction.commit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so user details and the creation tips are refreshed
        // after other screens change them.
        presenter.getUser();
        presenter.didCreationTips();
    }

    /**
     * Example: info with auth 1 posts BaseBus(3), then sets the status text to "signed"; auth 0
     * posts nothing and shows "unsigned".
     */
    public void setUserInfo(UserInfo info) {
        // A BaseBus with id 3 is posted only for a user whose auth is 1, also while there is no
        // menu to show the user in.
        if (info != null && info.auth == 1) {
            EventBusCenter.getInstance().post(new BaseBus(3));
        }
        // Returns without changing the views until menu is set. A null info clears nothing and
        // leaves the old values shown.
        if (menu == null) return;
        final TextView nameView = menu.findViewById(R.id.name);
        final SimpleDraweeView simpleDraweeView = menu.findViewById(R.id.iv_head);
        final TextView status = menu.findViewById(R.id.tv_status);
        final TextView no = menu.findViewById(R.id.tv_no);

        if (info != null) {
            // Any sex value other than 1 gets the women icon.
            if (info.sex == 1) {
                ivSex.setImageResource(R.mipmap.men);
            } else {
                ivSex.setImageResource(R.mipmap.women);
            }
            nameView.setText(info.name + " " + info.surname);
            simpleDraweeView.setImageURI(info.photo);
            status.setVisibility(View.VISIBLE);
            if (info.auth == 1) {
                status.setText(R.string.signed);
            } else {
                status.setText(R.string.unsigned);
            }
            no.setText(info.loginName);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // The avatar and the "more" entry both open the same information screen.
        switch (v.getId()) {
            case R.id.iv_head://头像
            case R.id.tv_more://更多信息
                InfomationActivity.startActivity(this);
                break;
            case R.id.layout_history://历史报价
                PriceActivity.startActivity(this);
                break;
            case R.id.layout_edit_psw://修改密码
                EditPswActivity.startActivity(this);
                break;
            case R.id.layout_about_us://关于我们
                ContentWebViewActivity.startActivity(this, "http://www.app.example/app/aboutUs", getString(R.string.about));
                break;
            case R.id.layout_usr_protocol://用户协议
                ContentWebViewActivity.startActivity(this, "http://www.app.example/app/protocol", getString(R.string.usr_protocol));
                break;
            case R.id.layout_logout://退出
                // Logout runs only after the tips dialog confirms it.
                CommonTipsWindow.showDialog(this, getString(R.string.logout_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.logout();
                    }
                });
                break;
            case R.id.tv_cancel://取消
                layoutCreationTips.setVisibility(View.GONE);
                break;
            case R.id.tv_connunite://去编辑
                presenter.didGo2Edit();
                break;
        }
    }

    /**
     * Hides the tips panel when there is nothing to resume, then opens MyCreationActivity with 1
     * in either case.
     */
    public void render2Edit(List<AddCreationRequest> requestList) {
        if (requestList == null || requestList.isEmpty()) {
            layoutCreationTips.setVisibility(View.GONE);
        }
        MyCreationActivity.startActivity(this, 1);
    }

    public void setEditMenuVisible(boolean visible) {
        isMenuVisible = visible;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the options menu displayed every time it is prepared.
        return true;
    }

    private boolean isMenuVisible = false;

    @Override
    public boolean canBack() {
        return false;
    }

    /**
     * Only id 2 closes the screen, and finish also releases the upgrade manager. The BaseBus(3)
     * posted by setUserInfo also reaches this method and is ignored.
     */
    @Subscribe
    public void onEventMainThread(BaseBus bus) {
        if (bus != null && bus.getId() == 2) {
            finish();
        }
    }

    /**
     * Matches the target by class name and opens MyCreationActivity with 2, unlike render2Edit,
     * which passes 1.
     */
    @Subscribe
    public void onEventMainThread(GoEvent event) {
        if (event != null && event.targetClass != null
                && MyCreationActivity.class.getName().equals(event.targetClass.getName())) {
            MyCreationActivity.startActivity(this, 2);
        }

    }

    /**
     * The visibility change is posted to the UI thread, so the presenter may call this from any
     * thread.
     */
    public void renderCreationTips(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    layoutCreationTips.setVisibility(View.VISIBLE);
                } else {
                    layoutCreationTips.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Releases the manager before the activity closes, also when the close comes from the
        // BaseBus id 2 event.
        if (appUpgrade != null) appUpgrade.unInit();
        super.finish();
    }

    private void checkUpgrade() {
        // A Handler created without arguments uses the current thread's looper; from onCreate that
        // is the main thread. The check runs 1000 ms later, after the first screen is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appUpgrade.checkLatestVersionBackground();
            }
        }, 1000);

    }

}
