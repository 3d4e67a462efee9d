/*
 * Lists price tables in a RecyclerView, with a footer showing the total price and the count, and a
 * menu item that switches the footer into a delete mode. ProductPresenter drives the data:
 * onResume asks it for the tables and it answers through onSucceedPriceList. The select-all box,
 * adapter changes, and the commit and delete buttons all call back into it. After a successful
 * delete the list is requested again.
 */
package com.evvalio.lvying.view.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.ProductPresenter;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.adapter.PriceListAdapter;
import com.evvalio.lvying.widget.CommonTipsWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格表
 */

public class PriceListFragment extends BaseFragment implements PriceListAdapter.OnDataChangeListener {
    @BindView(R.id.btn_del)
    Button btnDel;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_size)
    TextView tvSize;

    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.cbx_all)
    CheckBox cbxAll;
    @BindView(R.id.layout_control)
    View layoutControl;


    RecyclerView recyclerView;
    PriceListAdapter adapter;
    /**
     * 0 shows the totals and layoutControl; 1 is edit mode with the delete button.
     * onOptionsItemSelected switches between them.
     */
    private int mode = 0;
    ProductPresenter productPresenter;

    public static PriceListFragment newInstance() {

        Bundle args = new Bundle();

        PriceListFragment fragment = new PriceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_price_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initViews(View view) {
        ButterKnife.bind(this, view);
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PriceListAdapter(getContext());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // setChecked in setBoottomData also fires this listener whenever the box's state changes,
        // so a refresh that flips the box goes through didCheckAll too. productPresenter is
        // assigned just below; the listener only runs later.
        cbxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                productPresenter.didCheckAll(isChecked);
            }
        });
        // Created before onResume, which calls it to load the tables.
        productPresenter = new ProductPresenter(this);
        // The edit/finish item below drives the delete mode.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_price_list, menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches the tables on every resume; the result comes back through onSucceedPriceList.
        productPresenter.getPriceTables();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {

            // Edit mode hides layoutControl and the total and shows the delete button. The item
            // title switches between finish and edit, so the same item also leaves the mode.
            if (mode == 0) {
                mode = 1;
                layoutControl.setVisibility(View.GONE);
                tvAll.setVisibility(View.GONE);
                btnDel.setVisibility(View.VISIBLE);
                item.setTitle(R.string.finish);
            } else if (mode == 1) {
                mode = 0;
                layoutControl.setVisibility(View.VISIBLE);
                tvAll.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.GONE);
                item.setTitle(R.string.edit);
            }
        }
        return true;
    }

    /**
     * A non-empty list fills the adapter and marks everything selected. A null or empty list
     * empties it and shows the empty text. Both branches assume the host is MainActivity.
     */
    public void onSucceedPriceList(List<PriceTable> list, int money, int size) {
        if (list != null && list.size() > 0) {
            adapter.setDatas(list);
            setBoottomData(money, size, true);
            tvEmpty.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setEditMenuVisible(true);
        } else {
            // The rows deleted last must not stay on screen.
            adapter.setDatas(new ArrayList<PriceTable>());
            setBoottomData(0, 0, true);
            tvEmpty.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setEditMenuVisible(false);
        }
    }

    /**
     * Redraws the rows after the presenter changes items in place, without replacing the list.
     */
    public void refreshData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * money is in hundredths. 1200 gives 12 with no decimals, 1250 gives 12.50, and 0 gives 0,
     * each after the all_price label and a dollar sign. The colour span starts at index 6, so it
     * colours everything after the first six characters of the full string.
     */
    public void setBoottomData(int money, int size, boolean checkAll) {
        String allString;
        if (money != 0) {
            if (money % 100 == 0) {
                allString = getString(R.string.all_price) + String.format("$%.0f", money / 100f);
            } else {
                allString = getString(R.string.all_price) + String.format("$%.2f", money / 100f);
            }

        } else {
            allString = getString(R.string.all_price) + "$" + "0";
        }
        SpannableStringBuilder stringlBuilder = new SpannableStringBuilder(allString);
        stringlBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 6, allString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAll.setText(stringlBuilder);

        // Example: size 3 gives "3/Piece". The digits before the last six characters are coloured,
        // and "/Piece" is drawn at 10dp.
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(size + "/Piece");
        sBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, sBuilder.length() - 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.setSpan(new AbsoluteSizeSpan(10, true), sBuilder.length() - 6, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSize.setText(sBuilder);
        cbxAll.setChecked(checkAll);
    }


    @OnClick({R.id.btn_commit_price, R.id.btn_del, R.id.cbx_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit_price:

                productPresenter.addOrder();

                break;
            case R.id.btn_del:
                // The confirmation opens 200 ms after the tap. Only its confirm action calls
                // delPriceList, and onDelSucceed reloads the list.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonTipsWindow.showDialog((BaseActivity) getActivity(), getString(R.string.del_tips), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                productPresenter.delPriceList();
                            }
                        });
                    }
                },200);

                break;

            // The box's change listener already handles it, so the click needs nothing here.
            case R.id.cbx_all:
                break;

        }
    }

    /**
     * Adapter callback when row data changes; it passes on to the presenter's setAllData.
     */
    @Override
    public void onDataChange() {
        productPresenter.setAllData();
    }

    /**
     * Fetches the tables again after a delete, which redraws the list and the footer through
     * onSucceedPriceList.
     */
    public void onDelSucceed() {
        productPresenter.getPriceTables();
    }
}
