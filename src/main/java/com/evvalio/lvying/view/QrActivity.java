/*
 * Hosts a QrFragment as the scan screen and passes that fragment the successful result of a
 * picture pick made under its request code.
 */
package com.evvalio.lvying.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.view.fragment.QrFragment;

//扫一扫
public class QrActivity extends BaseActivity {

    QrFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qr);
        ButterKnife.bind(this);
        fragment = QrFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment the container already holds, leaving only this one under
        // the search_tag tag.
        transaction.replace(R.id.fl_container, fragment, "search_tag");
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for QrFragment.REQUEST_PIC_CODE reach onPicked; the superclass
        // alone handles all others.
        if (requestCode == QrFragment.REQUEST_PIC_CODE && resultCode == RESULT_OK) fragment.onPicked(data);
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
