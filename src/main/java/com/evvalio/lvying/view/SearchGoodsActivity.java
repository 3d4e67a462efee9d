/*
 * Searches products by keyword and shows them in a two-column staggered grid that loads further
 * pages. A text watcher switches the single button between cancel and search through isSearch. A
 * tap with text saves the keyword and asks SearchProductPresenter for a first page. Scrolling to
 * the end asks for more with the same saved keyword. Results arrive in onSucceedList, which
 * replaces or extends the adapter's list depending on the loadMore flag.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.MainPresenter;
import com.evvalio.lvying.presenter.SearchProductPresenter;
import com.evvalio.lvying.view.adapter.GoodsListAdapter;

import java.util.List;

public class SearchGoodsActivity extends BaseActivity {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_goods)
    RecyclerView recyclerView;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    SearchProductPresenter presenter;
    GoodsListAdapter adapter;
    /**
     * True only while the trimmed input is non-empty; it decides whether the button searches or
     * closes the screen.
     */
    private boolean isSearch = false;
    /**
     * The keyword of the last search; later pages are asked for with it.
     */
    private String keyword;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchGoodsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_goods);
        ButterKnife.bind(this);
        presenter = new SearchProductPresenter(this);
        MainPresenter mainPresenter = new MainPresenter(this);
        mainPresenter.getUser();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed for this check only, so input of only spaces shows cancel,
                // while the keyword saved on tap is the untrimmed text.
                if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                    tvSearch.setText(R.string.cancel);
                    isSearch = false;
                } else {
                    tvSearch.setText(R.string.search);
                    isSearch = true;
                }
            }
        });

        // The span count of 2 must match the size of the positions array filled when scrolling
        // stops.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Starts with no products; the list is filled later through setProducts or addProducts.
        adapter = new GoodsListAdapter(this, null);
        adapter.setSourceType(2);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findLastVisibleItemPositions fills one slot per span. For example, with 10
                    // items it can return [8, 9], and 9 >= 9 triggers a load.
                    int[] lastPositions = new int[2];
                    lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);

                    //到达底部
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Loads more whenever scrolling settles with either column's last visible
                        // item on the final item, for the keyword last searched. With no items the
                        // count minus one is -1 and the positions are -1 too, so this still fires
                        // once a search was made.
                        if (keyword != null && (lastPositions[0] >= staggeredGridLayoutManager.getItemCount() - 1
                                || lastPositions[1] >= staggeredGridLayoutManager.getItemCount() - 1)) {
                            // The false flag asks for a following page, unlike the first-page
                            // request made when the button is tapped.
                            presenter.searchProduct(keyword, false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @OnClick({R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                if (isSearch) {
                    // Saving the keyword here lets later scroll-triggered loads reuse it even if
                    // the field is edited afterwards.
                    keyword = etSearch.getText().toString();
                    presenter.searchProduct(keyword, true);
                    hideSoftInput(etSearch);
                } else {
                    // Reached when the field is empty and the button reads cancel, so the tap
                    // closes the screen.
                    finish();
                }
                break;

        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    public void onLoadComplete() {

    }

    public void onSucceedList(List<Product> productList, boolean loadMore) {
        // A null list is ignored, so the grid keeps whatever it showed before.
        if (productList == null) {
            return;
        }
        if (loadMore) {
            adapter.addProducts(productList);
        } else {
            adapter.setProducts(productList);
            // Only a fresh, non-empty result scrolls back to the first item; appended pages keep
            // the current scroll position.
            if (productList != null && productList.size() != 0)
                recyclerView.scrollToPosition(0);
        }
    }

    public void onErrorLoadMore() {
    }
}
