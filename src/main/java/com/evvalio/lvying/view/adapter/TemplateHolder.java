/*
 * Renders a card for either a Template or a QijingData item into the shared item_template layout.
 * setData checks the runtime type, loads the cover image and sets the cover box height from the
 * item's isHigh flag. It then writes the title, the city with distance, and a count. Only Template
 * cards get the optional background colour and the price line. Distance strings are shortened in
 * place, so the change is written back into the bean.
 */
package com.evvalio.lvying.view.adapter;

import android.graphics.Color;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class TemplateHolder extends BaseViewHolder<Parcelable> {
    SimpleDraweeView img;
    TextView title;
    TextView locationText;
    TextView tvBrowseCount;
    TextView tvPrice;
    TextView soldText;


    /**
     * -1 means no background override; only the two-argument constructor sets another value, which
     * is passed to ResourceUtil.getColor as a colour resource.
     */
    private int bgColor = -1;


    //全局容器线性布局
    LinearLayout linearLayout;

    //关联首页图片和标题的布局，控制首页图片的大小，主要是高。宽跟随屏幕适配（左右10px）
    private RelativeLayout relativeLayout;

    int width;

    public TemplateHolder(ViewGroup parent, int backgroundColor) {
        super(parent, R.layout.item_template);
        this.bgColor = backgroundColor;
        width = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 10) * 3 /2;
        linearLayout = $(R.id.linearLayout);
        //首页
        relativeLayout = $(R.id.relativeLayout);

    }

    public TemplateHolder(ViewGroup parent) {
        super(parent, R.layout.item_template);
        width = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 10) * 3/2;
        linearLayout = $(R.id.linearLayout);
        //首页
        relativeLayout = $(R.id.relativeLayout);
    }
    @Override
    public void setData(Parcelable dat) {
        // Null data returns at once and leaves the views as they were bound last.
        if(dat == null){
            return;
        }
        // Views are looked up again on every bind instead of once in the constructor.
        img = $(R.id.iv_img);
        title = $(R.id.tv_title);
        locationText = $(R.id.location_text);
        tvPrice = $(R.id.tv_price);
        tvBrowseCount = $(R.id.tv_browse_count);
        soldText = $(R.id.sold_text);
        if (dat instanceof Template) {
            if (bgColor != -1) {
                linearLayout.setBackgroundColor(ResourceUtil.getColor(bgColor));
                relativeLayout.setBackgroundColor(ResourceUtil.getColor(bgColor));
                title.setBackgroundColor(ResourceUtil.getColor(bgColor));
            }
            Template item = (Template) dat;

            DisplayUtil.loadImg(img, item.mainPic);


            ViewGroup.LayoutParams param =  relativeLayout.getLayoutParams();


            int mHeight = param.height;


            // Holders are reused, so the height is recomputed on each bind. A tall item grows a
            // 140dp box by 50dp to 190dp and keeps a box of any other height as it is; a normal
            // item is reset to 140dp. With 140dp at 280px, a tall item becomes 380px.
            if(item.isHigh){
                if(param.height==DisplayUtil.dip2px(getContext(), 140)){
                    mHeight += DisplayUtil.dip2px(getContext(), 50);
                }
            }else{
                mHeight = DisplayUtil.dip2px(getContext(), 140);
            }
            param.height = mHeight;
            relativeLayout.setLayoutParams(param);

            // The image takes the box's width and height; because its params are changed in place
            // rather than set, requestLayout is needed for the new size to apply.
            img.getLayoutParams().width = param.width;
            img.getLayoutParams().height = param.height;
            //主动调用刷新
            img.requestLayout();



            title.setText(item.name);
            // A missing distance becomes "0", and one with a decimal point is cut to one decimal
            // digit, so "3.456" becomes "3.4". If the point is the last character the substring
            // throws, the exception is swallowed, and the string stays unchanged.
            if (item.distance== null ) {
                item.distance="0";
            } else if(item.distance.indexOf(".")!=-1){
                try {
                    item.distance =    item.distance.substring(0, item.distance.indexOf(".")+2);
                }catch (Exception e){}

            }

            locationText.setText(item.cityName + " " +item.distance+"KM");

            soldText.setVisibility(View.VISIBLE);
            soldText.setText(String.valueOf(item.sellNum));  //销量


            if (item.freeBuy != 1) {
                tvPrice.setVisibility(View.VISIBLE);
                tvPrice.setVisibility(View.GONE);
                // The market price is divided by 100 and the active price is shown with two
                // decimals, so an active price of 1990 becomes " ¥19.90".
                String price_marketstr = "¥" + item.marketPrice / 100;
                String price_activestr = String.format(" ¥%.2f", item.activePrice / 100.f);
                SpannableString spannableString = new SpannableString(price_marketstr + price_activestr);
                // Colour and strikethrough cover only the market-price part, from index 0 to its
                // length; the active price after it keeps the view's own style.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#acbd9e")), 0, price_marketstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StrikethroughSpan(), 0, price_marketstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPrice.setText(spannableString);
            } else {
                tvPrice.setVisibility(View.GONE);
            }

        } else if (dat instanceof QijingData) {
            QijingData item = (QijingData) dat;

            DisplayUtil.loadImg(img, item.getMainPic());


            ViewGroup.LayoutParams param =  relativeLayout.getLayoutParams();


            int mHeight = param.height;


            // Same height rule as for Template items: a tall item grows a 140dp box to 190dp,
            // otherwise the box is reset to 140dp.
            if(item.isHigh){
               if(param.height==DisplayUtil.dip2px(getContext(), 140)){
                   mHeight += DisplayUtil.dip2px(getContext(), 50);
               }
            }else{
                mHeight = DisplayUtil.dip2px(getContext(), 140);
            }
            param.height = mHeight;
            relativeLayout.setLayoutParams(param);

            img.getLayoutParams().width = param.width;
            img.getLayoutParams().height = param.height;
            //主动调用刷新
            img.requestLayout();



            title.setText(item.getName());
            // Same distance trimming as for Template items, written back through setDistance.
            if (item.getDistance()== null ) {
                item.setDistance("0");
            } else if(item.getDistance().indexOf(".")!=-1){
                try {
                    item.setDistance(item.getDistance().substring(0, item.getDistance().indexOf(".")+2));
                }catch (Exception e){}

            }

            locationText.setText(item.getCityName() + " " +item.getDistance()+"KM");

            tvBrowseCount.setVisibility(View.VISIBLE);
            // A negative sell count is shown as 0 in the browse-count view.
            tvBrowseCount.setText((item.getSellNum()>=0?item.getSellNum():0)+"");

            // Qijing cards hide the price line.
            if(tvPrice!=null){
                tvPrice.setVisibility(View.GONE);
            }
        }

    }
}
