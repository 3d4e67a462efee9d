/*
 * Lists past orders. Each row shows the order number, creation date and totals, plus a nested list
 * of the order's items built by hand inside layoutProduct. setDatas replaces the list and addDatas
 * appends to it. Each bound row keeps its OrderInfo for the create-picture button, which opens
 * NoteActivity with the order id. It also puts the order's item list on the edit button's tag, and
 * the click handler passes that list to ProductPresenter.addToPriceTable.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.bean.OrderItem;
import com.evvalio.lvying.presenter.ProductPresenter;
import com.evvalio.lvying.utils.DateUtils;
import com.evvalio.lvying.view.NoteActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PriceHistoryListAdapter extends RecyclerView.Adapter {

    private List<OrderInfo> priceHistories = new ArrayList<>();

    private Context context;
    /**
     * Every row shares this presenter, which receives the item lists from the edit buttons.
     */
    private ProductPresenter productPresenter;

    public PriceHistoryListAdapter(Context context, ProductPresenter productPresenter) {
        this.context = context;
        this.productPresenter = productPresenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.layout_order_item, null);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderInfo orderInfo = priceHistories.get(position);

        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bindView(orderInfo);
        }
    }

    @Override
    public int getItemCount() {
        return priceHistories != null ? priceHistories.size() : 0;
    }

    public void setDatas(List<OrderInfo> datas) {
        this.priceHistories.clear();
        notifyDataSetChanged();
        this.priceHistories.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows, but the whole list is redrawn, not just the new range.
     */
    public void addDatas(List<OrderInfo> datas) {
        this.priceHistories.addAll(datas);
        notifyDataSetChanged();
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_order_no)
        TextView tvOrderNo;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.layout_product)
        LinearLayout layoutProduct;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.btn_edit)
        Button btnEdit;
        @BindView(R.id.btn_create_pic)
        Button btnCreatePic;

        /**
         * Set on every bind, so a recycled holder's create-picture click uses the order it now
         * shows.
         */
        OrderInfo orderInfo;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.btn_create_pic, R.id.btn_edit})
        public void onClick(View v) {
            if (v.getId() == R.id.btn_create_pic) {
                if (orderInfo != null) {
                    // The order id is passed as a string.
                    NoteActivity.startActivity(v.getContext(), orderInfo.id + "");
                }
            } else if (v.getId() == R.id.btn_edit) {
                // The tag is the list set in bindView. It is null when the order has no item list,
                // and then nothing is added.
                List<OrderItem> orderItems = (List<OrderItem>) v.getTag();
                if (orderItems != null) {
                    productPresenter.addToPriceTable(orderItems);
                }
            }
        }

        public void bindView(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;

            if (orderInfo != null) {
                tvOrderNo.setText(itemView.getContext().getString(R.string.order_no, orderInfo.orderSn));

                // Cleared first so a recycled row never keeps an earlier order's date.
                tvDate.setText("");
                if (!TextUtils.isEmpty(orderInfo.createTime)) {
                    // createTime must be in "yyyy-MM-dd HH:mm:ss" form. It is shown as
                    // "yyyy/MM/dd". If the date is empty or cannot be formatted, the date view is
                    // left empty.
                    String orderTime = DateUtils.formatDateString(orderInfo.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
                    if (!TextUtils.isEmpty(orderTime)) {
                        tvDate.setText(orderTime);
                    }
                }

                tvCount.setText(itemView.getContext().getString(R.string.order_count, orderInfo.totalNum));
                // Hundredths are kept, so 1299 is shown as 12.99.
                tvPrice.setText(itemView.getContext().getString(R.string.order_price, String.format("%.2f", orderInfo.totalPrice / 100f)));

                // Stored on the button so onClick can read the items from the clicked view alone.
                btnEdit.setTag(orderInfo.tOrderItems);

                // Rows are recycled, so the previous order's nested item views are removed before
                // new ones are added.
                layoutProduct.removeAllViews();
                if (orderInfo.tOrderItems != null) {
                    for (OrderItem item : orderInfo.tOrderItems) {
                        // A fresh view is inflated for each item on every bind. This local name
                        // hides the holder's itemView, so this.itemView is used below for the
                        // context.
                        View itemView = View.inflate(this.itemView.getContext(), R.layout.item_order_item, null);
                        TextView name, no, size, price, count;
                        SimpleDraweeView imageView;

                        name = itemView.findViewById(R.id.tv_name);
                        no = itemView.findViewById(R.id.tv_no);
                        size = itemView.findViewById(R.id.tv_size);
                        count = itemView.findViewById(R.id.tv_count);
                        price = itemView.findViewById(R.id.tv_price);
                        imageView = itemView.findViewById(R.id.iv_img);

                        name.setText(item.name);
                        no.setText(this.itemView.getContext().getString(R.string.no) + item.sn);

                        // A null photo gives an empty Uri; any other string, even an empty one, is
                        // parsed.
                        Uri uri = item.photo != null ? Uri.parse(item.photo) : Uri.EMPTY;
                        imageView.setImageURI(uri);

                        count.setText(this.itemView.getContext().getString(R.string.order_quantity, item.quantity));

                        // 1299 is shown as "$ 12.99".
                        price.setText(String.format("$ %.2f", item.price / 100f));

                        // The meter text is wrapped in parentheses, so 1.5 shows as "(1.5)".
                        size.setText("(" + item.meter + ")");

                        layoutProduct.addView(itemView);
                    }
                }
            }
        }
    }
}
