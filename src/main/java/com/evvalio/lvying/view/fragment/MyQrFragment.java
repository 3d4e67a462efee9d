/*
 * Shows the fragment_my_qr layout; initViews sets up no views or behavior of its own.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;

import com.evvalio.lvying.R;

public class MyQrFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_qr;
    }

    @Override
    public void initViews(View view) {

    }

}
