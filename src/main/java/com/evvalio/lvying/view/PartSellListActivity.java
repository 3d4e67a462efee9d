/*
 * Lists one partner template's sales for a chosen date range, with the total count shown beside
 * the range. Three tabs map to this month, last month and a ten-year span. A date event from
 * PartnerDateSelectActivity can set a custom range. Each choice stores startString and endString
 * and then posts autoRefresh. The refresh listener passes those strings and the template id to
 * PartnerPresenter, and onListCallback pages the PartnerSellItem results in with load-more.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.DateSelectEvent;
import com.evvalio.lvying.bean.PartnerSellItem;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.presenter.PartnerPresenter;
import com.evvalio.lvying.view.adapter.PartnerSellViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.evvalio.lvying.widget.pulltorefresh.PtrDefaultHandler;
import com.evvalio.lvying.widget.pulltorefresh.PtrFrameLayout;
import com.google.common.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PartSellListActivity extends BaseActivity {
    public static void startActivity(Context context, Template template) {
        Intent intent = new Intent(context, PartSellListActivity.class);
        intent.putExtra("temp", template);
        context.startActivity(intent);
    }

    @BindView(R.id.recycle)
    EasyRecyclerView recycle;
    /**
     * Raw type, built as RecyclerArrayAdapter<PartnerSellItem> in onCreate.
     */
    RecyclerArrayAdapter adapter;
    PartnerPresenter presenter;
    Template template;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_last_month)
    TextView tvLastMonth;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.ll_layout)
    LinearLayout llLayout;

    /**
     * Holds the three tab labels in index order: this month, last month, all. setSelect colours
     * them by those indexes.
     */
    private List<TextView> textViewList;
    /**
     * Hold the range currently queried, as yyyy-MM-dd strings, plus the label text. The refresh
     * and load-more handlers read them at request time.
     */
    private String startString, endString, showString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_partner_list);
        ButterKnife.bind(this);
        // Registered before the template check, so onDestroy's unregister is matched even when the
        // screen finishes early.
        EventBusCenter.getInstance().register(this);
        setCenterTitle("销售量");
        textViewList = new ArrayList<>();
        textViewList.add(tvMonth);
        textViewList.add(tvLastMonth);
        textViewList.add(tvAll);
        // This runs before the presenter and refresh listener exist, but it only posts
        // autoRefresh. The posted call runs after onCreate returns, when the listener is in place.
        // If the template is null, finish has already been requested by then.
        setSelect(0);

        // The Template parcelled by startActivity; its temid scopes every query.
        template = getIntent().getParcelableExtra("temp");
        if (template == null) {
            finish();
            return;
        }
        presenter = new PartnerPresenter(this);
        recycle.getRecyclerView().setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycle.getRecyclerView().setLayoutManager(layoutManager);
        recycle.setAdapter(adapter = new RecyclerArrayAdapter<PartnerSellItem>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new PartnerSellViewHolder(parent);
            }
        });

        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        // Every query starts here: a pull, or the autoRefresh in refresh().
        recycle.setRefreshListener(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.templateListSearch(true, startString, endString, template.temid);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusCenter.getInstance().unregister(this);
    }

    /**
     * Posting lets autoRefresh run after the current pass, so it triggers onRefreshBegin with the
     * range fields just stored.
     */
    private void refresh() {
        recycle.post(new Runnable() {
            @Override
            public void run() {
                recycle.getPtrRefresh().autoRefresh();
            }
        });
    }

    /**
     * Colours the chosen tab with the primary colour and the others with black. It then picks a
     * range: 0 is the first of this month to today, 1 is the whole of last month, and any other
     * value runs from ten years ago to today with a fixed label. Finally it refreshes.
     */
    private void setSelect(int select) {
        for (int i = 0; i < textViewList.size(); i++) {
            if (select == i) {
                textViewList.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                textViewList.get(i).setTextColor(getResources().getColor(R.color.text_black_2));
            }
        }
        if (select == 0) {
            startString = getCurMonthString();
            endString = getCurString();
            showString = getCurMonthString() + " - " + getCurString();
        } else if (select == 1) {

            startString = getLastMonthStart();
            endString = getLastMonthEnd();
            showString = getLastMonthStart() + " - " + getLastMonthEnd();
        } else {
            startString = getTenYearsAgo();
            endString = getCurString();
            showString = "总销量";
        }
        tvText.setText(showString);
        refresh();
    }

    /**
     * Resets the text to showString before appending, so the count does not stack across calls.
     * For example, a sum of 12 shows the range, two spaces, and "12" plus the suffix in red. The
     * adapter is cleared before the null check; a non-empty page arms load-more with the same
     * range, and an empty one shows no-more.
     */
    public void onListCallback(boolean isRefresh, List<PartnerSellItem> list, int sum) {
        recycle.refreshComplete();
        tvText.setText(showString);

        tvText.append("  ");
        tvText.append(Html.fromHtml(String.format("<font color='red'>%d单</font>", sum)));

        if (isRefresh) {
            adapter.clear();
        }
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            adapter.setMore(R.layout.view_more, new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    presenter.templateListSearch(false, startString, endString, template.temid);
                }
            });
        } else {
            adapter.setNoMore(R.layout.view_nomore);
            adapter.stopMore();
        }
        adapter.addAll(list);
    }

    /**
     * Sets the day to 1 in the current month and formats it, for example the first of this month.
     */
    private String getCurMonthString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        return format.format(calendar.getTime());
    }

    private String getCurString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Moves to day 1 first, then back one month, so the result is always the first of the previous
     * month.
     */
    private String getLastMonthStart() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());
    }

    /**
     * Steps back one month from today, then sets the last day of that month. If today is the 31st
     * and last month has 30 days, the add clamps the date to the 30th, and the set keeps the 30th.
     */
    private String getLastMonthEnd() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MONTH, -1);

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));


        return format.format(calendar.getTime());
    }

    /**
     * Same day and month as today, ten years earlier; used as the start of the all-time range.
     */
    private String getTenYearsAgo() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.YEAR, -10);


        return format.format(calendar.getTime());
    }

    @OnClick({R.id.tv_all, R.id.tv_month, R.id.tv_last_month})
    public void onClick(View view) {
        // Tab taps are ignored while a request is running, so the stored range cannot change under
        // an active query.
        if (presenter.isLoading()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_all:
                setSelect(2);
                break;
            case R.id.tv_month:
                setSelect(0);
                break;
            case R.id.tv_last_month:
                setSelect(1);
                break;
        }
    }

    @Override
    public void competedView() {
        super.competedView();
        recycle.refreshComplete();
        adapter.stopMore();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_time_select, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the date picker screen; its choice returns through the DateSelectEvent handler
        // below.
        if (item.getItemId() == R.id.action_select) {
            Intent intent = new Intent(this, PartnerDateSelectActivity.class);
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canBack() {
        return true;
    }


    /**
     * event.startDate and event.endDate are turned into Date objects as epoch milliseconds, then
     * formatted the same way as the tab ranges. No tab colour is changed for a custom range.
     */
    @Subscribe
    public void onEventMainThread(DateSelectEvent event) {
        if (event != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            startString = format.format(new Date(event.startDate));
            endString = format.format(new Date(event.endDate));
            showString = startString + " - " + endString;
            tvText.setText(showString);
            refresh();
        }
    }
}
