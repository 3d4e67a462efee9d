/*
 * Shows the signed-in user's profile header above a three-tab pager, and sends the header buttons
 * and the overflow menu to other screens. initViews binds the views, builds the three child pages,
 * and connects the pager, the tabs and the header's scroll container. onResume then calls update,
 * which reads the stored user into userInfo and fills the header. Click handlers check userInfo
 * before opening screens that need an account, and otherwise go to exitToLogin, which clears the
 * stored user and opens the login screen. The middle tab never stays selected: choosing it asks
 * whether to open the order page outside the app instead.
 */
package com.evvalio.lvying.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.view.AboutUsActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.FeedbackActivity;
import com.evvalio.lvying.view.OrderListFragment;
import com.evvalio.lvying.view.PartnerActivity;
import com.evvalio.lvying.view.PersonInfoEditActivity;
import com.evvalio.lvying.view.ScenicStatisticsActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.widget.HeaderScrollHelper;
import com.lzy.widget.HeaderViewPager;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OwnerFragment extends BaseFragment {

    @BindView(R.id.iv_head)
    SimpleDraweeView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_detailed)
    TextView tvDetailed;
    @BindView(R.id.btn_more)
    ImageView btnMore;
    @BindView(R.id.button_statistics)
    Button button_statistics;
    @BindView(R.id.button_cooperation)
    Button button_cooperation;
    @BindView(R.id.jurisdiction_linearLayout)
    LinearLayout jurisdiction_linearLayout;
    private boolean isGotoLogin;
    UsrModel usrModel;
    private UserInfo userInfo;
    @BindView(R.id.scrollableLayout)
    HeaderViewPager scrollableLayout;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    /**
     * Tab labels, in the same order as the pages added to fragments; getPageTitle reads this
     * array, and setupWithViewPager takes the tab texts from it.
     */
    private String[] titles = new String[]{"    制作    ", "    订单    ", "    草稿箱    "};
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Last tab chosen other than the order tab; the tab listener falls back to it after tab 1 is
     * tapped.
     */
    private int selectTabIndex = 0;//记录选中的index
    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static OwnerFragment newInstance() {

        Bundle args = new Bundle();

        OwnerFragment fragment = new OwnerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void initViews(View view) {
        ButterKnife.bind(this, view);
        // UsrModel is built from the host activity and is where update and exitToLogin read and
        // clear the stored user.
        usrModel = new UsrModel(getActivity());
        updateCache();

        fragmentManager = getChildFragmentManager();

        // Page order matters: index 0 holds online creations, 1 orders and 2 local drafts, and the
        // tab and page listeners below treat index 1 as the order page.
        fragments.add(CreationPresenterListFragment.newInstance(CreationPresenterListFragment.TYPE_CREATION_ONLINE));
        fragments.add(OrderListFragment.newInstance());
        fragments.add(CreationPresenterListFragment.newInstance(CreationPresenterListFragment.TYPE_CREATION_LOCAL));
        for (int i = 0; i < titles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));
        }
        for (int i = 0; i < titles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));
        }

        // The adapter hands out the same fragment instances held in fragments, so the list must be
        // filled before the pager is attached.
        mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position % titles.length];
            }

        });

        // The header scroll helper needs a scrollable child from the start, so the first page is
        // cast to HeaderScrollHelper.ScrollableContainer; every page that reaches this cast must
        // implement it.
        if (fragments != null && fragments.size() > 0) {
            scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) fragments.get(0));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 is never made the scroll container, so while it is shown the helper keeps
                // the previous page's container.
                if (position != 1) {
                    scrollableLayout.setCurrentScrollableContainer((HeaderScrollHelper.ScrollableContainer) fragments.get(position));
                }


            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//选择了tab的逻辑
                // Tapping the order tab opens the dialog and then selects the previous tab again.
                // That nested select runs onTabSelected once more with a position other than 1,
                // which only stores it again. Example: on tab 2, tapping tab 1 shows the dialog
                // and returns to tab 2.
                if (tab.getPosition() == 1) {
                    jumpMiniProgram();//选中的标签是订单标签和小程序打交道（如果选中的标签是订单标签则打开小程序，取消选择，显示标签为picker中上一个选择的标签）
                    mTabLayout.getTabAt(selectTabIndex).select();
                    mTabLayout.setScrollPosition(selectTabIndex, 0, true);
                } else {
                    selectTabIndex = tab.getPosition();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {//使用离开了tab的逻辑
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {//重新选择了tab的逻辑

            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab and
        // page selection in step; the listener added above stays attached.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Shows a dialog that can't be cancelled. Only the positive button acts, passing the order
     * page path to WxModel.wakeUpApplet; the negative one just closes the dialog.
     */
    public void jumpMiniProgram() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示：");
        builder.setMessage("是否前往微信小程序查看订单!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                WxModel.getInstance().wakeUpApplet(getContext(), "/pages/tabBar/order/order");//打开小程序的页面
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Copies the stored user into userInfo and fills the header from it: button visibility from
     * the two role flags, then name, detail line and photo.
     */
    private void update() {

        UserInfo info = usrModel.getCurrentUserInfo();
        userInfo = info;
        // With no stored user, userInfo stays null, which makes the click handlers send the user
        // to login. The header keeps whatever it showed before.
        if (info == null) {
            if (!isGotoLogin) {
                isGotoLogin = true;
            }
            return;
        } else {
            // INVISIBLE keeps each button's space in the row, so hiding one does not move the
            // other. The whole row is removed with GONE only when employee and siteEmployee are
            // both 0.
            if (userInfo.employee == 0) {
                button_cooperation.setVisibility(View.INVISIBLE);
            } else {
                button_cooperation.setVisibility(View.VISIBLE);
            }
            if (userInfo.siteEmployee == 1) {
                button_statistics.setVisibility(View.VISIBLE);
            } else {
                button_statistics.setVisibility(View.INVISIBLE);
            }
            if(userInfo.employee==0&&userInfo.siteEmployee==0){
                jurisdiction_linearLayout.setVisibility(View.GONE);
            }else {
                jurisdiction_linearLayout.setVisibility(View.VISIBLE);
            }
        }
        tvName.setText(userInfo.name);
        StringBuilder stringBuilder = new StringBuilder();
        // The detail line is the sex label, then the birthday and the city when each is non-empty,
        // each after two spaces. Sex 2 gives the female label and any other value the male one.
        // Example: sex 1, a birthday and an empty city give the male label, two spaces, then the
        // birthday.
        if (userInfo.sex == 2) {
            stringBuilder.append("女");
        } else {
            stringBuilder.append("男");
        }
        if (userInfo.birthday != null && userInfo.birthday.length() > 0) {
            stringBuilder.append("  ");
            stringBuilder.append(userInfo.birthday);
        }
        if (userInfo.city != null && userInfo.city.length() > 0) {
            stringBuilder.append("  ");
            stringBuilder.append(userInfo.city);
        }
        tvDetailed.setText(stringBuilder.toString());
        ViewUtils.displayImage(ivHead, userInfo.photo, 0, 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so the header and userInfo follow the stored user.
        update();

    }

    /**
     * Tells the user to sign in, then runs the full logout path to reach the login screen.
     */
    private void gotoLogin() {
        ToastUtils.show("请登录！");
        exitToLogin();
    }

    @OnClick({R.id.button_cooperation, R.id.button_statistics, R.id.button_customized, R.id.button_agreement, R.id.btn_more, R.id.iv_head, R.id.tv_data})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_more:
                // The popup is anchored to the more button and rebuilt on every tap.
                PopupMenu popupMenu = new PopupMenu(getContext(), btnMore);
                popupMenu.getMenuInflater().inflate(R.menu.menu_owner, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.item1://操作演示
                                ContentWebViewActivity.startActivity(getActivity(), "http://www.travel-app.example/portal/static/app/demonstration.html", "操作演示");
                                break;
                            case R.id.item2://清除缓存
                                // Clears Fresco's main and small-image file caches and the
                                // pipeline's disk caches.
                                Fresco.getImagePipelineFactory().getMainFileCache().clearAll();
                                Fresco.getImagePipelineFactory().getSmallImageFileCache().clearAll();
                                Fresco.getImagePipelineFactory().getImagePipeline().clearDiskCaches();
                                ToastUtils.show("清除缓存成功");
                                updateCache();
                                break;
                            case R.id.item3://意见反馈
                                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.item4://关于我们
                                AboutUsActivity.startActivity(getActivity());
                                break;
                            case R.id.item5://退出登录
                                exitToLogin();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
                break;
            case R.id.iv_head:
            case R.id.tv_data:
                // userInfo is the value read by the last update, so a login made since then counts
                // only after onResume.
                if (userInfo == null) {

                    gotoLogin();
                    return;
                }

                startActivity(new Intent(getActivity(), PersonInfoEditActivity.class));

                break;

            case R.id.button_statistics:
                if (userInfo == null) {
                    gotoLogin();
                    return;
                }

                startActivity(new Intent(getActivity(), ScenicStatisticsActivity.class));
                break;
            case R.id.button_cooperation:
                if (userInfo == null) {
                    gotoLogin();
                    return;
                }
                PartnerActivity.startActivity(getActivity());
                break;
            case R.id.button_customized:
                // These two pages open without a login check.
                String tougao = getString(R.string.tougao);
                ContentWebViewActivity.startActivity(getActivity(), "https://mp.weixin.qq.com/s/tMJbSzsN_GG_CWekhTYiJA", tougao);
                break;
            case R.id.button_agreement:
                ContentWebViewActivity.startActivity(getActivity(), "http://www.travel-app.example/portal/app/protocol", "平台协议");
                break;
        }
    }

    private void exitToLogin() {

        // The server ends the session too (phone/user/loginOut, sent only while a user is stored);
        // its answer does not hold up the local logout.
        usrModel.logout(new DisposableObserver<BaseResponse<JSONObject>>() {
            @Override
            public void onNext(BaseResponse<JSONObject> response) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        // The local user is cleared right after the request is sent, without waiting for the
        // server. The header is blanked here because update leaves it unchanged when no user is
        // stored.
        usrModel.clearLoginUser();
        ViewUtils.displayImage(ivHead, "", 0, 0);
        tvName.setText("");
        tvDetailed.setText("未知");
        WxLoginActivity.go2Activity(getActivity());
    }

    private void updateCache() {
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_owner;
    }

    /**
     * No presenter; the fragment works through UsrModel and WxModel directly.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
