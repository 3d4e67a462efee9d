/*
 * Shows price-table entries, each row with a quantity stepper and a checkbox that edit the
 * PriceTable object the row was bound to. A quantity change updates that entry, saves it through
 * PriceTableDao and then calls the OnDataChangeListener. A check change only updates the in-memory
 * flag before calling the listener. The adapter holds the same PriceTable objects it was given, so
 * the caller sees these edits in its own list.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.db.dao.PriceTableDao;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.widget.CountAddSubView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PriceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PriceTable> priceTableList = new ArrayList<>();
    /**
     * Optional; both row callbacks check it for null.
     */
    private OnDataChangeListener listener;

    public PriceListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_price_list, null);
        return new PriceListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PriceListHolder) {
            PriceTable priceTable = priceTableList.get(position);
            ((PriceListHolder) holder).bindViews(priceTable);
        }
    }

    @Override
    public int getItemCount() {
        return priceTableList != null ? priceTableList.size() : 0;
    }

    /**
     * The list object is kept and only its contents are replaced; datas must be non-null.
     */
    public void setDatas(List<PriceTable> datas) {
        this.priceTableList.clear();
        notifyDataSetChanged();
        this.priceTableList.addAll(datas);
        notifyDataSetChanged();
    }

    public void setListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    public class PriceListHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_no)
        TextView tvNo;
        @BindView(R.id.iv_img)
        SimpleDraweeView ivImg;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.count_add_sub)
        CountAddSubView countAddSubView;
        @BindView(R.id.cbx_check)
        CheckBox cbxCheck;

        public PriceListHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindViews(final PriceTable priceTable) {
            if (priceTable != null && priceTable.product != null) {
                tvName.setText(priceTable.product.name);
                tvNo.setText(itemView.getContext().getString(R.string.no) + priceTable.product.sn);

                // With meters 1.2 and 1.5 this builds the text_size label followed by "(1.2,1.5)",
                // and deleteCharAt drops the trailing comma.
                StringBuilder sb = new StringBuilder(itemView.getContext().getString(R.string.text_size));
                if (priceTable.getProductSpecsList() != null) {
                    sb.append("(");
                    for (ProductSpecs ps : priceTable.getProductSpecsList()) {
                        sb.append(ps.meter);
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append(")");

                    tvSize.setText(sb.toString());
                }

                // Prices are in hundredths: 900 gives "$9" and 950 gives "$9.50". A zero price
                // shows no text.
                int price = priceTable.price;
                if (price != 0) {
                    if (price % 100 == 0) {
                        tvPrice.setText(String.format("$%.0f", price / 100F));
                    } else {
                        tvPrice.setText(String.format("$%.2f", price / 100F));
                    }

                } else {
                    tvPrice.setText("");
                }
                countAddSubView.setVal(priceTable.size);
                // Listeners are replaced on each bind, so a recycled holder's stepper writes to
                // the entry it now shows.
                countAddSubView.setListener(new CountAddSubView.onValListener() {
                    @Override
                    public void onValChange(int val) {
                        // The shared PriceTable is updated first, so the saved record and the
                        // listener both see the new count.
                        priceTable.size = val;
                        // Kept in the table, since the list is reloaded from it on every resume.
                        new PriceTableDao(context).add(priceTable);
                        if (listener != null) {
                            listener.onDataChange();
                        }
                    }
                });

                // detach the recycled listener so setChecked doesn't update the previously bound item
                cbxCheck.setOnCheckedChangeListener(null);
                cbxCheck.setChecked(priceTable.isCheck);
                // Only the in-memory flag changes here; unlike the quantity, the check state is
                // not saved.
                cbxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        priceTable.isCheck = isChecked;
                        if (listener != null) {
                            listener.onDataChange();
                        }
                    }
                });

                ViewUtils.displayImage(ivImg, priceTable.product.photo, 0, 0);
            }
        }
    }

    /**
     * Notified after a row's quantity or checked state changes. It gets no arguments, so the host
     * reads the new values from the PriceTable objects.
     */
    public interface OnDataChangeListener {
        public void onDataChange();
    }
}
