/*
 * Shows a centred popup list of country names read from a JSON asset, with the entry equal to a
 * given current name highlighted. Each show call reads and parses the file on an IO thread and
 * builds pairs of a selected flag and a name. On the main thread it installs them in a fresh
 * adapter and then displays the window. Tapping a row dismisses the popup and then passes the
 * row's name to the registered listener. The subscription is handed to the presenter, when one is
 * given, so it can be disposed with it.
 */
package com.evvalio.lvying.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.view.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CountriesSelectWindow extends BasePopupWindow {

    View contentView;

    BasePresenter presenter;

    BaseActivity context;

    /**
     * Injected by ButterKnife from the inflated content view in the constructor; it is null before
     * that bind call.
     */
    @BindView(R.id.recycleview)
    RecyclerView recyclerView;

    CountrySelectListener listener;

    public CountriesSelectWindow(BaseActivity context, BasePresenter presenter) {
        super(context);
        this.presenter = presenter;
        this.context = context;
        contentView = View.inflate(context, R.layout.countries_window, null);
        setContentView(contentView);
        // Binding has to follow inflation and come before the layout manager setup below, which
        // dereferences recyclerView.
        ButterKnife.bind(this, contentView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * The current name is matched with equals, so the match is exact and case-sensitive, and a
     * null current highlights no row. Every call rereads the asset, so the list reflects the file
     * as it is at that moment.
     */
    public void show(View view, String current) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Pair<Boolean, String>>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Pair<Boolean, String>>> emitter) throws Exception {
                InputStream inputStream = context.getAssets().open(Constants.FILE_PATH.ASSET_CONTRIES);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                // Copies byte by byte into memory and decodes the whole buffer as UTF-8
                // afterwards, so multi-byte characters are never split across reads.
                for (int n; (n = bis.read()) != -1; ) bytes.write(n);
                int length = bytes.size();
                String json = bytes.toString("UTF-8");
                bis.close();
                LogUtils2.d("read json size =" + length + "\n" + json);
                // The file must be an array of arrays whose element at index 1 is the name; a
                // shorter row or malformed JSON throws, which ends the stream in the error handler
                // below. For example [["A","Alpha"],["B","Beta"]] with current "Beta" yields
                // (false, Alpha) then (true, Beta).
                JSONArray jsonArray = new JSONArray(json);
                List<Pair<Boolean, String>> strings = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.getJSONArray(i);
                    String country = array.getString(1);
                    boolean select = false;
                    if (country.equals(current)) {
                        select = true;
                    }
                    strings.add(new Pair<>(select, country));
                }
                emitter.onNext(strings);
            }
            // 是在io线程执行
        }).subscribeOn(Schedulers.io())
                // 响应在主线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Pair<Boolean, String>>>() {
                    @Override
                    public void accept(List<Pair<Boolean, String>> strings) {
                        // 是在主线程执行的
                        try {
                            // A new adapter on each show replaces any list left from an earlier
                            // call.
                            recyclerView.setAdapter(new CountryAdapter(strings));
                            // Failures while showing are caught and printed here, so they don't
                            // reach the error consumer, which then sees only loading and parsing
                            // errors.
                            showAtLocation(CountriesSelectWindow.this.parent, Gravity.CENTER, 0, 0);
                            show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, e -> LogUtils2.e("countries: " + e));
        // Without a presenter the disposable is not kept anywhere, so the load cannot be cancelled
        // from outside.
        if (presenter != null) {
            presenter.addDisposable(disposable);
        }
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }


    class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

        List<Pair<Boolean, String>> strings;

        public CountryAdapter(List<Pair<Boolean, String>> strings) {
            this.strings = strings;
        }

        @Override
        public CountryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.item_countries, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryAdapter.ViewHolder holder, int position) {
            holder.bindDatas(strings.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return strings != null ? strings.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_country);
            }

            public void bindDatas(Pair<Boolean, String> country) {
                name.setText(country.second);
                if (country.first) {
                    name.setTextColor(context.getResources().getColor(R.color.colorAccent));
                } else {
                    name.setTextColor(context.getResources().getColor(R.color.text_black_3));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if(listener!=null){
                            listener.onSelected(country.second);
                        }
                    }
                });
            }
        }
    }

    public interface CountrySelectListener {
        void onSelected(String name);
    }
}
