/*
 * Shows one order as a list: a header row with the current user's login name and the order number,
 * one row per ordered item, and a footer with the total count and total price. Positions are
 * offset by the header, so with n items position 0 is the header, positions 1 to n are items (list
 * index position-1) and position n+1 is the footer. setDatas stores the order and its items, and
 * every later bind reads them. getItemCount, getItemViewType and the index shift in
 * onBindViewHolder must stay in step with that layout.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.bean.OrderItem;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter {

    /**
     * View types for the two fixed rows; item rows get type 0 and fall to the default branch in
     * onCreateViewHolder.
     */
    private final static int TYPE_HEAD = 1;

    private final static int TYPE_FOOTER = 2;

    private Context context;
    private List<OrderItem> orderItemList = new ArrayList<>();

    /**
     * Read by the header and footer rows; while it is null those rows keep their layout text.
     */
    private OrderInfo orderInfo;

    public NoteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        int size = orderItemList != null ? orderItemList.size() : 0;

        int type = 0;
        if (position == 0) {
            type = TYPE_HEAD;
        } else if (position == size + 1) {
            type = TYPE_FOOTER;
        }

        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_FOOTER:
                // Inflated without a parent, so layout parameters on the root of each layout are
                // not applied.
                view = View.inflate(context, R.layout.note_footer, null);
                viewHolder = new FooterViewHolder(view);
                break;
            case TYPE_HEAD:
                view = View.inflate(context, R.layout.note_head, null);
                viewHolder = new HeadViewHolder(view);
                break;
            default:
                view = View.inflate(context, R.layout.item_note_product, null);
                viewHolder = new ViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Guards the shifted lookup below; with an empty list the count is 2 and only the
            // header and footer exist.
            if (orderItemList.size() > 0) {
                // The header takes position 0, so position 1 reads the first item.
                OrderItem orderItem = orderItemList.get(position - 1);
                ((ViewHolder) holder).bindViews(position, orderItem);
            }
        } else if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).bindView(orderInfo);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bindView(orderInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer, so an empty or null list still shows both.
        int size = 2;
        if (orderItemList != null) {
            size += orderItemList.size();
        }
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.iv_img)
        SimpleDraweeView ivImg;
        @BindView(R.id.tv_no)
        TextView tvNo;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_price)
        TextView tvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindViews(int originalPosition, final OrderItem orderItem) {
            if (orderItem != null) {
                // The row number is the adapter position, which starts at 1 for items because of
                // the header, so the first item reads "1." followed by its name.
                tv_name.setText(originalPosition + "." + orderItem.name);
                // fresco 显示图片
                Uri uri = !TextUtils.isEmpty(orderItem.photo) ? Uri.parse(orderItem.photo) : Uri.EMPTY;
                ivImg.setImageURI(uri);

                tvNo.setText(orderItem.sn);
                String numStr = "x" + orderItem.quantity;
                tvNum.setText(numStr);

                String meter = orderItem.meter;
                tvSize.setText(meter);

                // Price is in hundredths: 1200 shows as "$12" and 1250 as "$12.50", each after the
                // danjia label; zero gives "$0".
                int price = orderItem.price;
                String danjia = context.getString(R.string.danjia);
                if (price == 0) {
                    tvPrice.setText(danjia + "$0");
                } else {
                    if (price % 100 == 0) {
                        String priceStr = danjia + String.format("$%.0f", price / 100F);
                        tvPrice.setText(priceStr);
                    } else {
                        String priceStr = danjia + String.format("$%.2f", price / 100F);
                        tvPrice.setText(priceStr);
                    }
                }
            }

        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_usr_id;
        private TextView tv_order_no;

        public HeadViewHolder(View itemView) {
            super(itemView);

            tv_usr_id = itemView.findViewById(R.id.tv_usr_id);
            tv_order_no = itemView.findViewById(R.id.tv_order_no);
        }

        public void bindView(OrderInfo orderInfo) {
            if (orderInfo != null) {
                // The login name is read from the stored current user on every bind; if there is
                // none, the field keeps its previous text.
                UsrModel usrModel = new UsrModel(context);
                UserInfo userInfo = usrModel.getCurrentUserInfo();
                if (userInfo != null) {
                    tv_usr_id.setText(userInfo.loginName);
                }

                tv_order_no.setText(orderInfo.orderSn);
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_count, tv_price;

        public FooterViewHolder(View itemView) {
            super(itemView);

            tv_count = itemView.findViewById(R.id.tv_count);
            tv_price = itemView.findViewById(R.id.tv_price);
        }

        public void bindView(OrderInfo orderInfo) {
            if (orderInfo != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(itemView.getContext().getString(R.string.product_num, orderInfo.totalNum));
                ForegroundColorSpan redColor = new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorAccent));
                // The color runs from index 5 to six characters before the end, so which part is
                // colored depends on the wording of R.string.product_num around the count.
                builder.setSpan(redColor, 5, builder.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_count.setText(builder);

                String productPriceStr;
                int price = orderInfo.totalPrice;
                // Same hundredths rule as the item rows: 4500 gives "$45" and 4599 gives "$45.99".
                if (price != 0) {
                    if (price % 100 == 0) {
                        productPriceStr = itemView.getContext().getString(R.string.product_price) + String.format("$%.0f", price / 100F);
                    } else {
                        productPriceStr = itemView.getContext().getString(R.string.product_price) + String.format("$%.2f", price / 100F);
                    }
                } else {
                    productPriceStr = itemView.getContext().getString(R.string.product_price) + "$0";
                }
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder(productPriceStr);
                // The color starts at index 6 and runs to the end, so it depends on the length of
                // the product_price label.
                priceBuilder.setSpan(
                        new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorAccent)),
                        6, priceBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_price.setText(priceBuilder);
            }
        }
    }

    public void setDatas(List<OrderItem> datas, OrderInfo orderInfo) {
        this.orderInfo = orderInfo;

        // Items are replaced, not appended; datas must be non-null, because addAll throws on null.
        this.orderItemList.clear();
        notifyDataSetChanged();
        this.orderItemList.addAll(datas);
        notifyDataSetChanged();
    }

}
