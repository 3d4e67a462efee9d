/*
 * A reusable settings row that inflates view_setting_item into itself and configures it from XML
 * attributes: an optional icon, title, subtitle, info text, top and bottom divider lines, a switch
 * and an edit field. Every constructor ends in init, which inflates the layout, looks up the inner
 * views, reads the styled attributes and applies them in one pass. When the enclosing XML finishes
 * inflating, onFinishInflate moves any children declared inside this tag into the inner container.
 * The getters and setters then let callers reach the switch, the edit field and the texts
 * directly.
 */
package com.evvalio.lvying.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalio.lvying.R;

/**
 * 自定义样式通用设置项
 */

public class CmmSettingItemView extends LinearLayout {
    private ImageView icon;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvInfo;
    private View vBottomLine;
    private View vTopLine;
    private SwitchView switchView;
    private LinearLayout llContainer;
    private EditText editText;

    public CmmSettingItemView(Context context) {
        this(context, null);
    }

    public CmmSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmmSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated content as this view's own child, and
        // onFinishInflate later leaves child 0 in place as that content.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);

        icon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        tvInfo = findViewById(R.id.tv_info);
        vBottomLine = findViewById(R.id.v_bottom_line);
        vTopLine = findViewById(R.id.v_top_line);
        switchView = findViewById(R.id.switchView);
        llContainer = findViewById(R.id.ll_container);
        editText = findViewById(R.id.editText);

        // The one- and two-argument constructors pass null attrs, so every value below then falls
        // back to the default given in its getter.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CmmSettingItemView);
        //获取自定义属性和默认值
        int iconRes = a.getResourceId(R.styleable.CmmSettingItemView_cs_h_icon, 0);
        String title = a.getString(R.styleable.CmmSettingItemView_cs_m_title);
        String subTitle = a.getString(R.styleable.CmmSettingItemView_cs_l_subtitle);
        String info = a.getString(R.styleable.CmmSettingItemView_cs_i_info);
        boolean settingInfoLeftIconVisible = a.getBoolean(R.styleable.CmmSettingItemView_cs_e_info_icon, false);
        // Only the bottom line defaults to visible; every other flag defaults to false.
        boolean bottomLineVisible = a.getBoolean(R.styleable.CmmSettingItemView_cs_c_bottom_line, true);
        boolean bottomLineOutset = a.getBoolean(R.styleable.CmmSettingItemView_cs_j_bottom_outset, false);
        boolean topLineVisible = a.getBoolean(R.styleable.CmmSettingItemView_cs_g_top_line, false);
        boolean topLineOutset = a.getBoolean(R.styleable.CmmSettingItemView_cs_k_top_outset, false);
        // A color of 0 (fully transparent) cannot be told apart from an unset attribute, so it
        // leaves the background unchanged.
        int bgColorRes = a.getColor(R.styleable.CmmSettingItemView_cs_a_bg, 0);
        boolean switchVisible = a.getBoolean(R.styleable.CmmSettingItemView_cs_f_switch, false);
        boolean editTextVisible = a.getBoolean(R.styleable.CmmSettingItemView_cs_d_edit_visible, false);
        String editTextHint = a.getString(R.styleable.CmmSettingItemView_cs_b_edit_hint);

        //使用获取到的自定义属性的值
        if (bgColorRes != 0) setBackgroundColor(bgColorRes);

        // A resource id of 0 means no icon attribute was given, so the icon is removed from layout
        // instead of being left empty.
        if (iconRes == 0) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(iconRes);
        }

        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        // The subtitle takes no space when the attribute is absent or zero-length.
        tvSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);

        tvInfo.setText(info);
        //info是否显示图标
        if (!settingInfoLeftIconVisible) {
            // This strips whatever drawable the layout put on the info text, so with the default
            // of false the info icon is shown only when the attribute is explicitly true.
            tvInfo.setCompoundDrawables(null, null, null, null);
        }

        if (bottomLineVisible) {
            vBottomLine.setVisibility(VISIBLE);
            //是否外溢
            if (!bottomLineOutset) {
                // The cast requires the line's parent to be a RelativeLayout; aligning its left
                // edge with R.id.linearLayout indents the divider, while outset keeps the layout's
                // own params.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vBottomLine.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.linearLayout);
            }
        } else {
            vBottomLine.setVisibility(GONE);
        }
        if (topLineVisible) {
            vTopLine.setVisibility(VISIBLE);
            if (!topLineOutset) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vTopLine.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.linearLayout);
            }
        } else {
            vTopLine.setVisibility(GONE);
        }

        // The switch and the info text share the row's end, so a visible switch hides the info
        // text.
        switchView.setVisibility(switchVisible ? VISIBLE : GONE);
        if (switchVisible) tvInfo.setVisibility(GONE);

        // The edit field also displaces the info text; if both flags are set, the switch and the
        // edit field are both shown.
        if (editTextVisible) {
            tvInfo.setVisibility(GONE);
            editText.setHint(editTextHint);
            editText.setVisibility(VISIBLE);
        }
    }

    /**
     * 这个方法在子控件和自身控件填充结束后调用，所以此时的getChildCount()是包含了所有子控件的
     * getChildAt()获取的是在xml中添加的子控件
     * <p>
     * removeView()并不销毁子控件，addView()仍然可以添加到另一个父控件
     * 所以在这里  getChildAt()获取到的子控件  通过  removeView()移出后添加到  llContainer中
     * 那么在xml中添加的子控件即被添加到了内层容器，实现了包裹
     */
    @Override
    protected void onFinishInflate() {
        // Calling super first keeps the framework's finish-inflate handling before the children
        // are moved.
        super.onFinishInflate();

        //setting_item内含子View，将外部其它子View加入到Content中显示
        if (getChildCount() > 1) {
            //从后向前遍历，这样的显示顺序和xml中的顺序一致
            for (int i = getChildCount() - 1; i >= 1; i--) {
                // Walking from the last child down to index 1 keeps the indices still to be
                // visited stable while children are removed, and inserting each at position 0
                // restores the XML order: children A, B, C are moved as C, then B, then A, giving
                // A, B, C.
                View childAt = getChildAt(i);
                removeView(childAt);
                // The child's params are reused unchanged, as generated for this LinearLayout.
                llContainer.addView(childAt, 0, childAt.getLayoutParams());
            }
        }
    }

    public SwitchView getSwitchView() {
        return switchView;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Only the text changes, so info set on a row showing a switch or an edit field stays hidden.
     */
    public void setInfo(String info) {
        tvInfo.setText(info);
    }

    public TextView getInfoView() {
        return tvInfo;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public String getEditTextString() {
        return editText.getText().toString();
    }
    public void setEditTextString(String msg) {
        editText.setText(msg);
    }

}
