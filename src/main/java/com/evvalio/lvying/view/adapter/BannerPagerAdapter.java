/*
 * Pages banner ads inside a ViewPager. addAds replaces the ad list and notifies the pager,
 * getCount reports the list size, and instantiateItem builds one banner view per position. Each
 * view is cached in a SparseArray, so a page that is shown again reuses the same view instead of
 * inflating a new one. Each page sizes its image from the screen width and, on click, opens the
 * ad's web link or text content. destroyItem only detaches the cached view from the container, and
 * the cache keeps it.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evvalio.lvying.R;
import com.evvalio.lvying.net.response.AdResponse;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器
 */
public class BannerPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    Context context;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Views cached by page position. Entries are never removed, so a position keeps the same view
     * for the adapter's whole life, even after addAds replaces the data.
     */
    SparseArray<View> viewSparseArray = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // The first visit to a position inflates item_banner; later visits take the cached view,
        // whose listener and image are then rebound below.
        if (viewSparseArray.get(position) == null) {
            view = View.inflate(context, R.layout.item_banner, null);
            viewSparseArray.put(position, view);
        } else {
            view = viewSparseArray.get(position);
        }
        container.addView(view);

        // The list must already hold an entry at this position, so ads have to be loaded with
        // addAds before the pager asks for pages.
        final AdResponse adResponse = adResponseList.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens link as a web page and type 2 shows content as formatted text; any
                // other type makes the click do nothing.
                if (adResponse.type == 1) {//网页跳转
                    ContentWebViewActivity.startActivity(view.getContext(), adResponse.link, adResponse.title);
                } else if (adResponse.type == 2) {//文本排版跳转
                    ContentWebViewActivity.startActivityWithData(view.getContext(), adResponse.content, adResponse.title,
                            true, "旅影", "旅影");
                }
            }
        });
        SimpleDraweeView ivBanner = view.findViewById(R.id.iv_banner);
        if (adResponse != null) {
            ivBanner.setImageURI(adResponse.adUrl);
        }
        // The image is the screen width less a 10dp margin on each side, with height at 45% of
        // that width. For example, a 1080px screen at 3px per dp gives 1080 - 60 = 1020 wide and
        // (int)(1020 * 0.45) = 459 high.
        int width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 10) * 2;
        ivBanner.getLayoutParams().width = width;
        ivBanner.getLayoutParams().height = (int) (width * 0.45f);
        ivBanner.requestLayout();
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = viewSparseArray.get(position);
        // The cached view is compared by identity with the object that instantiateItem returned,
        // so only that same view is removed.
        if (isViewFromObject(view, object)) {
            container.removeView(view);
        }
    }

    List<AdResponse> adResponseList = new ArrayList<>();

    @Override
    public int getCount() {
        return adResponseList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null list is ignored and the current ads stay. Any other list replaces them, so an empty
     * list clears the banner.
     */
    public void addAds(List<AdResponse> adResponses) {
        if (adResponses == null) {
            return;
        }
        adResponseList.clear();
        adResponseList.addAll(adResponses);
        notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int index) {
        // Every index gets the same drawable, so all indicator icons look alike.
        return R.drawable.home_select;
    }
}
