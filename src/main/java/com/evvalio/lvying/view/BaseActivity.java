/*
 * Base class for the app's screens. Each time a layout is set, it applies the status-bar style and
 * looks up the optional toolbar views. It offers helpers for titles, a reusable progress dialog,
 * the soft keyboard and a retry popup for network errors, plus default BaseView callbacks. On
 * destroy it clears the observers of whatever presenter a subclass returns from getPresenter.
 * Subclasses must call setContentView before using toolbar, centerTitle or imm, which are null
 * until then.
 */
package com.evvalio.lvying.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.NetErrorRetryWindow;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * These may be null when the layout has no view with the matching id.
     */
    protected Toolbar toolbar;
    protected TextView rightTvBtn;
    protected ImageView centerImg;
    protected TextView centerTitle;
    /**
     * Created on first use and then reused for the rest of the activity's life.
     */
    protected ProgressDialog pd;
    private NetErrorRetryWindow netErrorRetryWindow;

    InputMethodManager imm;

    /**
     * Set at the end of onDestroy; isActivityDestroyed reads it on platforms that lack
     * isDestroyed.
     */
    boolean isDestroy = false;

    @Override
    public void setContentView(int layoutResID) {
        // The style is applied before inflating: a transparent bar with light-mode icons and
        // content laid out under it, so the black color passed here has no effect.
        setStateBarStyle(true, R.color.black, true);
        super.setContentView(layoutResID);

        toolbar = findViewById(R.id.toolbar);
        centerTitle = findViewById(R.id.tv_center_title);
        centerImg = findViewById(R.id.iv_center_title);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (toolbar != null) setSupportActionBar(toolbar);
    }

    /**
     * Assumes the layout has a toolbar; unlike the other helpers, it does not check for null.
     */
    protected void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
    }

    protected void setToolbarBg(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(color);
        }
        View toolbarLine = findViewById(R.id.v_toolbar_line);
        if (toolbarLine != null) {
            toolbarLine.setVisibility(View.GONE);
        }
    }

    protected void setToolbarImage(int drawBun) {
        if (centerImg != null) {
            centerImg.setImageResource(drawBun);
            centerImg.setVisibility(View.VISIBLE);
        }
    }

    protected void setCenterTitle(int resId) {
        // Turns off the toolbar's own title so the text appears only in the centered view.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (centerTitle != null) centerTitle.setText(resId);
    }

    protected void setCenterTitle(String title) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (centerTitle != null) centerTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button finishes the screen and hides the keyboard, consuming the
        // event; any other item returns false.
        if (id == android.R.id.home) {
            finish();
            closeKeyboard();
            return true;
        }
        return false;
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole window, and FLAG_DIM_BEHIND dims whatever lies behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    public void showProgressDialog() {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) return;
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
        pd.show();
    }

    public void showProgressDialog(String message) {
        if (isFinishing()) return;
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
        pd.setMessage(message);
        // If the dialog is already showing, only its text changes, so back-to-back calls do not
        // open a second dialog.
        if (!pd.isShowing())
            pd.show();
    }

    public void hideProgressDialog() {
        // Dismissal is skipped once the activity is finishing.
        if (null != pd && pd.isShowing() && !isFinishing()) {
            pd.dismiss();
        }
    }

    public void showSoftInput(final View et) {
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftInput(final View et) {
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void competedView() {
    }

    @Override
    public void go2LoginView() {
        WxLoginActivity.go2Activity(this);
    }

    @Override
    public void showNetErr() {
        ToastUtils.show(R.string.net_error);
    }


    /**
     * Empty hook that the retry popup calls; subclasses override it to reload.
     */
    public void onRetryClick() {

    }

    public void showCommonErrorLayout(String text, int imgId) {
        // The popup is built once, and its retry button calls onRetryClick.
        if (netErrorRetryWindow == null) {
            netErrorRetryWindow = new NetErrorRetryWindow(this);
            netErrorRetryWindow.setRetryListener(new NetErrorRetryWindow.RetryListener() {
                @Override
                public void onClick() {
                    onRetryClick();
                }
            });
        }
        // Empty text and an imgId of -1 leave the popup's current text and image unchanged.
        if (!TextUtils.isEmpty(text)) {
            netErrorRetryWindow.setText(text);
        }
        // -1 keeps the default image
        if (imgId != -1) {
            netErrorRetryWindow.setImageRes(imgId);
        }
        // Without a toolbar, the popup goes at the top, offset by the action-bar height plus the
        // status-bar height, e.g. 56 px plus 24 px gives a y offset of 80.
        if (toolbar != null) {
            netErrorRetryWindow.showAsDropDown(toolbar);
        } else {
            int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
            netErrorRetryWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0,
                    toolbarHeight + DisplayUtil.getStatusBarHeight(this));
        }
        LogUtils2.e("netErrorTipWindow show");
    }

    public abstract boolean canBack();

    /**
     * Returns null by default, so onDestroy clears nothing; screens that have a presenter override
     * this.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's observers so replies that arrive after destroy do not call into
        // this screen.
        BasePresenter presenter = getPresenter();
        if (presenter != null) presenter.clearObserver();
        isDestroy = true;
    }


    public boolean isActivityDestroyed() {
        // isDestroyed exists from API 17; on older versions the flag set in onDestroy is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return isDestroy;
        }
    }

    public String getStringExtra(String key) {
        return getIntent().getStringExtra(key);
    }

    public void closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and then nothing is done.
        View localView = getWindow().peekDecorView();
        if (null != localView) {
            InputMethodManager localInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    /**
     * @param transparent 是否透明，否则设置状态栏颜色
     * @param color       状态栏颜色资源id，透明状态栏时无效
     * @param isFullscren 是否使用浅色状态栏（深色图标）
     */
    public void setStateBarStyle(Boolean transparent, int color, Boolean isFullscren) {
        // Transparent mode clears the translucent flag and draws the bar background itself in a
        // transparent color, so layout content shows under the bar.
        if (transparent) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isFullscren) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE //全屏覆盖其他内容
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Colored mode drops the layout flags, so content sits below the bar again.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
            if (isFullscren) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }
}
