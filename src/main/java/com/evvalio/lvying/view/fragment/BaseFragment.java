package com.evvalio.lvying.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.BaseView;
import com.evvalio.lvying.view.WxLoginActivity;

/**
 * Base of every tab and page fragment: inflates {@link #getLayoutId()} and hands the root to
 * {@link #initViews(View)} once per created view. Subclasses bind their views themselves with
 * ButterKnife.bind(this, root) inside initViews. Like BaseActivity it toasts network errors,
 * sends an expired session to the login screen and clears the presenter's observers when the
 * view goes away.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    public abstract int getLayoutId();

    public abstract void initViews(View root);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The presenter's requests answer into views that no longer exist once the view is gone.
        BasePresenter presenter = getPresenter();
        if (presenter != null) presenter.clearObserver();
        super.onDestroyView();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void competedView() {
    }

    @Override
    public void go2LoginView() {
        if (getActivity() != null) WxLoginActivity.go2Activity(getActivity());
    }

    @Override
    public void showNetErr() {
        ToastUtils.show(R.string.net_error);
    }

    /**
     * The view a header pager scrolls with this page; none by default. Pages that hold a list
     * override it.
     */
    public View getScrollableView() {
        return null;
    }
}
