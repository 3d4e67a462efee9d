/*
 * RecyclerView adapter that works in one of two modes, chosen by sourceType. In main mode, row 0
 * is a banner (an ad ViewPager plus a search bar) and each later row is a news item from newses,
 * shifted by compat_count. In list mode, every row is a product from products.
 * setSourceType(SOURCE_TYPE_LIST) has to be called for list mode, so that compat_count drops to 0
 * and product indexes match row positions. isAuth is read from the current user at construction or
 * set through setAuth, and it decides whether the search bar and product prices are shown.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.News;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.response.AdResponse;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.SearchGoodsActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.special.ResideMenu.ResideMenu;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_BANNER = 1;
    public static final int TYPE_STORE_LIST = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_NEWS = 4;

    /**
     * Values for sourceType. Main shows the banner and news; list shows products.
     */
    public static final int SOURCE_TYPE_MAIN = 1;
    public static final int SOURCE_TYPE_LIST = 2;

    public int sourceType = SOURCE_TYPE_MAIN;//从哪里来的？默认是主界面轮播图和新闻
    ResideMenu resideMenu;
    Context context;
    /**
     * compat_count is the number of leading rows not backed by a list: 1 (the banner) for main,
     * and setSourceType sets it to 0 for list.
     */
    public static final int COMPAT_COUNT = 1;//兼容轮播图和标题栏添加的额外的条 目
    public int compat_count = COMPAT_COUNT;
    List<AdResponse> adResponses;
    List<Product> products = new ArrayList<>();
    List<News> newses = new ArrayList<>();
    /**
     * True only when the current user's auth equals 1.
     */
    boolean isAuth=false;

    public void setAuth(boolean isAuth) {
        this.isAuth = isAuth;
        // Row 0 is rebound. In main mode that refreshes the search bar's visibility. In list mode
        // row 0 is a product, and only that row's price visibility is refreshed.
        notifyItemChanged(0);
    }

    public GoodsListAdapter(Context context, ResideMenu resideMenu) {
        this.context = context;
        // The user is read once here, so later auth changes have to come in through setAuth.
        UsrModel usrModel = new UsrModel(context);
        UserInfo userInfo = usrModel.getCurrentUserInfo();
        if(userInfo!=null){
            isAuth = (userInfo.auth==1);//是否已认证，认证过的用户才能看到商品价格
        }
    }

    /**
     * Any value other than the two constants changes sourceType but leaves compat_count as it was.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
        if (sourceType == SOURCE_TYPE_MAIN) {
            compat_count = COMPAT_COUNT;
        } else if (sourceType == SOURCE_TYPE_LIST) {
            compat_count = 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindView(adResponses);
        } else if (holder instanceof GoodsHolder) {
            // The position is used unshifted. This depends on list mode having set compat_count to
            // 0.
            Product product = products.get(position );//这里的products如果是从主界面轮播图、新闻进来的话，是不存在的，否则这里下标肯定从0开始
            ((GoodsHolder) holder).bindViews(product);
        } else if (holder instanceof NewsHolder) {
            // With compat_count 1, row 3 binds newses.get(2).
            News news = newses.get(position - compat_count);//这里的news如果是从商品列表、商品筛选进来的话，是不存在的，否则这里下标肯定从1开始
            ((NewsHolder) holder).bindDatas(news);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Main mode gives a banner at row 0 and news everywhere else; any other sourceType gives
        // product rows only.
        if (position == 0 && sourceType == SOURCE_TYPE_MAIN) {
            return TYPE_BANNER;
        } else if (sourceType == SOURCE_TYPE_MAIN) {
            return TYPE_NEWS;
        }
        return TYPE_STORE_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                // Views are inflated without a parent. Each holder's constructor then sets
                // StaggeredGridLayoutManager params on its own view.
                return new BannerHolder(View.inflate(context, R.layout.layout_banner, null), resideMenu);
            case TYPE_STORE_LIST:
                return new GoodsHolder(View.inflate(context, R.layout.item_goods, null));
            case TYPE_NEWS:
                return new NewsHolder(View.inflate(context, R.layout.item_news, null));
            case TYPE_TITLE:
                return new TitleHolder(View.inflate(context, R.layout.item_title, null));
            default:
                break;
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the active list plus compat_count. For example, 5 news with
        // compat_count 1 gives 6 rows.
        int count = 0;
        // Main mode always has at least the banner row, even before any news arrive.
        if (sourceType==SOURCE_TYPE_MAIN) {
            count = newses != null? newses.size() : 0;
            count = count + compat_count;
        }else{
            count = products != null? products.size() : 0;
            count = count + compat_count;
        }
        return count;
    }

    /**
     * Only the reference is kept. Row 0 is refreshed so the banner rebinds with these ads, and in
     * main mode the count is always at least 1.
     */
    public void addAds(List<AdResponse> adResponses) {
        this.adResponses = adResponses;
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    /**
     * The lock is taken on the list that was passed in. The news are appended and every row is
     * refreshed.
     */
    public void addNews(List<News> newses) {
        synchronized (newses) {
            this.newses.addAll(newses);
            notifyDataSetChanged();
        }
    }
    /**
     * The list is cleared and notified, then refilled and notified again; the second notify is
     * what the RecyclerView ends up showing.
     */
    public void setNews(List<News> newses) {
        synchronized (newses) {
            this.newses.clear();
            notifyDataSetChanged();
            this.newses.addAll(newses);
            notifyDataSetChanged();
        }
    }
    /**
     * Appends and refreshes every row. A null argument makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addProducts(List<Product> products) {
        this.products.addAll(products);
        notifyDataSetChanged();
    }
    public void setProducts(List<Product> products) {
        this.products.clear();
        notifyDataSetChanged();
        this.products.addAll(products);
        notifyDataSetChanged();
    }
    /**
     * An inner class, so that bindView can read the adapter's isAuth.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {

        public ViewPager viewPager;
        public IconPageIndicator indicator;
        public LinearLayout layoutSearch;
        public BannerPagerAdapter adapter;
        private int size;

        public BannerHolder(View view, ResideMenu resideMenu){
            super(view);

            // Full span makes the banner cover every column of a staggered grid.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            viewPager = view.findViewById(R.id.vp_banner);
            indicator = view.findViewById(R.id.indicator);
            layoutSearch = view.findViewById(R.id.layout_search);

            layoutSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchGoodsActivity.startActivity(view.getContext());
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every page change notifies the current BannerPagerAdapter, once bindView has
                    // created one.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Auto-advance starts as soon as the holder is created, and the runnable schedules
            // itself again every 5 seconds.
            viewPager.postDelayed(runnable, 5000);
            view.setLayoutParams(layoutParams);
        }

        private int position = 0;

        /**
         * The page index wraps at the ad count. With size 3 it goes 0, 1, 2, 0. While size is 0,
         * before any ads are bound, the index stays 0.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (viewPager == null) return;
                if (position < size - 1) {
                    position++;
                } else {
                    position = 0;
                }
                viewPager.setCurrentItem(position);
                viewPager.postDelayed(runnable, 5000);
            }
        };

        /**
         * A null list keeps the previous banner. Each bind creates a fresh BannerPagerAdapter, so
         * views cached by the previous one are dropped. size is updated, so an index beyond the
         * new count wraps to 0 on the next tick.
         */
        public void bindView(List<AdResponse> adResponses) {
            if (adResponses == null) {
                return;
            }
            size = adResponses.size();
            adapter = new BannerPagerAdapter(viewPager.getContext());
            viewPager.setAdapter(adapter);
            adapter.addAds(adResponses);
            // The indicator is attached after the adapter is set and filled, so it can read the
            // page count.
            indicator.setViewPager(viewPager);
            if(isAuth){
                layoutSearch.setVisibility(View.VISIBLE);
            }else{
                layoutSearch.setVisibility(View.GONE);
            }
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View view) {
            super(view);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
        }
    }

    public static class NewsHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private SimpleDraweeView ivImg;

        public NewsHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_title);
            ivImg = view.findViewById(R.id.iv_img);
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
        }
        public void bindDatas(final News news) {
            if (news != null) {
                tvName.setText(news.title);
                // An empty photo uses Uri.EMPTY instead of parsing an empty string.
                ivImg.setImageURI(!TextUtils.isEmpty(news.photo) ? Uri.parse(news.photo) : Uri.EMPTY);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContentWebViewActivity.startActivityWithData(itemView.getContext(), news.content, news.title, true, news.source, news.authorName);
                    }
                });
            }
        }
    }
    public class GoodsHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_pic;
        TextView tv_name;
        TextView tv_size;
        TextView tv_price;

        public GoodsHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_price = itemView.findViewById(R.id.tv_price);
        }

        /**
         * The click listener is set even for a null product, but such a click does nothing.
         */
        public void bindViews(final Product product) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product!=null) {
                        QrResultActivity.startActivity(itemView.getContext(), product.id);
                    }
                }
            });
            if (product != null) {
                ViewUtils.displayAutoImage(iv_pic,product.photo,0,0);
                tv_name.setText(product.sn);
                // Only the first spec is used for the size and the price.
                if(product.productSpecs!=null&&product.productSpecs.size()>0&&product.productSpecs.get(0)!=null){
                    tv_size.setText("("+product.productSpecs.get(0).meter+")");
                    //判断价格是否是整数
                    int cent = product.productSpecs.get(0).price;
                    if(cent==0){
                        tv_price.setText("");
                    }else if(cent%100==0){
                        tv_price.setText(String.format("$%.0f", (float)cent/100));
                    }else{
                        tv_price.setText(String.format("$%.2f", (float)cent/100));
                    }
                    // The price text is always set, but it is visible only to authenticated users.
                    if(isAuth){//只有已认证的人，才能看到价格
                        tv_price.setVisibility(View.VISIBLE);
                    }else{
                        tv_price.setVisibility(View.GONE);
                    }
                }else{
                    // With no specs, both texts are cleared, and tv_price keeps whatever
                    // visibility the recycled row had.
                    tv_size.setText("");
                    tv_price.setText("");
                }
            }
        }
    }
}
