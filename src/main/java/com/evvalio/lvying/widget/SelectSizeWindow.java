/*
 * Shows a product's image, name, code and sizes in a popup at the bottom of the screen. The user
 * ticks sizes in a two-column grid, and the add button passes the product to a ProductPresenter.
 * setDatas must run before the add button does anything useful: it stores the product, pre-ticks
 * the first size and builds the SizeAdapter. Each SizeViewHolder writes checkbox changes straight
 * into its ProductSpecs isCheck flag, then fires OnSelectedChangeListener, which rebuilds the
 * selected-size label from every spec. The add path reads the same flags, so the spec objects are
 * the state shared by the grid, the label and the presenter call.
 */
package com.evvalio.lvying.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.presenter.ProductPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SelectSizeWindow extends PopupWindow implements View.OnClickListener {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_img)
    SimpleDraweeView ivImg;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_size)
    TextView tvSize;
    /**
     * The fields from here on are found by hand in init, not by ButterKnife.
     */
    RecyclerView recyclerView;
    Activity context;
    ProductPresenter productPresenter;
    Button btnAddPrice;
    Product product;

    public SelectSizeWindow(Activity context, ProductPresenter productPresenter) {
        super(context);
        this.context = context;
        this.productPresenter = productPresenter;
        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.layout_select_size_window, null);
        recyclerView = view.findViewById(R.id.recycleview_sizes);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        btnAddPrice = view.findViewById(R.id.btn_add_price);
        btnAddPrice.setOnClickListener(this);
        setContentView(view);
        // Width is the screen width reported by DisplayUtil, and height follows the content.
        setWidth(DisplayUtil.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after the content view is set; it fills the @BindView fields and attaches the
        // @OnClick method to btn_add_price and iv_close, so both buttons end up in onClick.
        ButterKnife.bind(this, view);
    }

    public void setDatas(Product product) {
        this.product = product;
        if (product != null) {
            ivImg.setImageURI(product.photo);
            tvName.setText(product.name);
            tvCode.setText(product.sn);
        }

        if (product != null && product.productSpecs != null) {
            if (product.productSpecs.size() > 0) {
                // Pre-ticking the first size lets the add check pass unless the user unticks
                // everything; the flag is written into the caller's product object.
                product.productSpecs.get(0).isCheck = true;
                tvSize.setText(context.getString(R.string.selected_size) + product.productSpecs.get(0).meter);
            }
            // The listener reads product.productSpecs afresh on every change, so the label follows
            // the flags the holders have just written.
            SizeAdapter adapter = new SizeAdapter(context, product.productSpecs, new OnSelectedChangeListener() {
                @Override
                public void onSelectedChange() {
                    StringBuilder stringBuilder = new StringBuilder(context.getString(R.string.selected_size));
                    for (ProductSpecs specs : product.productSpecs) {
                        if (specs != null && specs.isCheck) {
                            stringBuilder.append(specs.meter);
                            stringBuilder.append(",");
                        }
                    }

                    // Every checked meter is followed by a comma, and the last comma is trimmed:
                    // with 1.5 and 2.0 ticked, the label becomes the prefix followed by "1.5,2.0".
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }

                    tvSize.setText(stringBuilder.toString());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    public void show() {
        if (context != null && !context.isFinishing()) {
            // The popup is anchored to the first child of the activity's content frame; nothing is
            // shown when the activity is finishing or that frame has no child.
            View anchor = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
            if (anchor != null) {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        }
    }


    class SizeAdapter extends RecyclerView.Adapter {
        Context context;
        List<ProductSpecs> specses;
        OnSelectedChangeListener onSelectedChangeListener;

        public SizeAdapter(Context context, List<ProductSpecs> specses, OnSelectedChangeListener onSelectedChangeListener) {
            this.context = context;
            this.specses = specses;
            this.onSelectedChangeListener = onSelectedChangeListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.layout_size, null);
            return new SizeViewHolder(view, onSelectedChangeListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderd, int position) {
            // Only SizeViewHolder instances are created, and this check guards the cast.
            if (holderd instanceof SizeViewHolder) {
                ProductSpecs specs = specses.get(position);
                ((SizeViewHolder) holderd).bindViews(specs);
            }
        }

        @Override
        public int getItemCount() {
            // A null spec list gives zero items.
            return specses != null ? specses.size() : 0;
        }
    }

    @OnClick({R.id.btn_add_price, R.id.iv_close})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_add_price:
                // No product or no specs: the user gets a toast and nothing is sent. Otherwise the whole
                // product goes to the presenter, and the specs' isCheck flags travel with it.
                if (product == null || product.productSpecs == null || product.productSpecs.size() == 0) {
                    ToastUtils.show(R.string.no_specs_tips);
                    return;
                }
                // At least one size must be checked, or an empty price row would be stored.
                boolean checked = false;
                // Null entries count as unchecked; a single checked spec is enough to set the
                // flag.
                for (ProductSpecs specs : product.productSpecs) checked |= specs != null && specs.isCheck;
                if (!checked) {
                    ToastUtils.show("请选择尺寸");
                    return;
                }
                if (product != null) {
                    productPresenter.addToPriceTable(product, 1);
                }
                break;
        }
    }

    /**
     * Static, so it holds no reference to the window; the change callback reaches it through the
     * constructor instead.
     */
    static class SizeViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView name;

        OnSelectedChangeListener listener;

        public SizeViewHolder(View itemView, OnSelectedChangeListener listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            name = itemView.findViewById(R.id.tv_name);
            this.listener = listener;
        }

        public void bindViews(ProductSpecs specses) {
            // Layout params with 5dp margins on every side are rebuilt on each bind, spacing the
            // grid cells evenly.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DisplayUtil.dip2px(itemView.getContext(), 5f);
            params.rightMargin = DisplayUtil.dip2px(itemView.getContext(), 5f);
            params.topMargin = DisplayUtil.dip2px(itemView.getContext(), 5f);
            params.bottomMargin = DisplayUtil.dip2px(itemView.getContext(), 5f);
            itemView.setLayoutParams(params);
            if (specses != null) {
                // The old listener is dropped first, or setChecked would write into the spec this
                // holder showed before.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(specses.isCheck);
                // The new listener captures this bind's spec, so a recycled holder updates only
                // the spec it currently shows.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        specses.isCheck = isChecked;
                        checkBox.setChecked(isChecked);
                        if (listener != null) {
                            listener.onSelectedChange();
                        }

                    }
                });
                name.setText(specses.meter);
            }
        }
    }

    /**
     * Fired after any checkbox change and carries no data, so the receiver reads the spec flags
     * itself.
     */
    public interface OnSelectedChangeListener {
        public void onSelectedChange();
    }
}
