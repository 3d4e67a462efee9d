/*
 * Search screen that hosts one of two list fragments in fl_container, chosen once from the
 * "from_qi_jing" extra, and sends the typed keyword to it. A keyword can be sent with the button
 * or with the keyboard's search action. Only the fragment field that matches fromQiJing is ever
 * set, and onClick relies on that.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.view.fragment.QiJingFragment;
import com.evvalio.lvying.view.fragment.TemplateListFragment;

public class TemplateSearchActivity extends BaseActivity {

    public static final String TYPE_IDS = "typeIds";

    @BindView(R.id.et_search)
    EditText etSearch;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_btn)
    TextView tvBtn;


    /**
     * Sets only the typeIds extra, so screens opened this way get the template list fragment.
     */
    public static void startActivity(Activity activity, String typeIds) {
        Intent intent = new Intent(activity, TemplateSearchActivity.class);
        intent.putExtra(TYPE_IDS, typeIds);
        activity.startActivity(intent);
    }

    /**
     * Decides which fragment is created and which one onClick searches; false when the extra is
     * absent.
     */
    private boolean fromQiJing;//是否从 QiJing 页面进入
    TemplateListFragment fragment;
    QiJingFragment qiJingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_tem_search);
        ButterKnife.bind(this);

        fromQiJing = getIntent().getBooleanExtra("from_qi_jing", false);
        if (fromQiJing) {
            qiJingFragment = QiJingFragment.newSearchInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Both branches use the tag "search_tag", so the fragment in fl_container is replaced
            // rather than stacked.
            transaction.replace(R.id.fl_container, qiJingFragment, "search_tag");
            // Commits even after state has been saved, at the risk of the change being lost if the
            // activity is restored.
            transaction.commitAllowingStateLoss();
        } else {
            fragment = TemplateListFragment.newSearchInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_container, fragment, "search_tag");
            transaction.commitAllowingStateLoss();
        }


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search action goes through the same empty-text check as the
                    // button; returning true consumes the action.
                    onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.tv_btn)
    public void onClick(View v) {
        if (TextUtils.isEmpty(etSearch.getText().toString())) {
            ToastUtils.show("搜索关键词不能为空");
            return;
        }

        if (fromQiJing) {
            qiJingFragment.searchByKey(etSearch.getText().toString());
        } else {
            // The template list search also receives the typeIds the screen was started with.
            fragment.searchByKey(etSearch.getText().toString(), getStringExtra(TYPE_IDS));
        }
        ViewUtils.closeKeyborad(this, etSearch);

    }

    @OnClick(R.id.iv_back)
    public void back(View view) {
        finish();
        // The keyboard is closed after finish() has been called.
        closeKeyboard();
    }


    @Override
    public boolean canBack() {
        return true;
    }
}
