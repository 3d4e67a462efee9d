/*
 * Binds one user creation to a list row and handles its export, delete and share actions. setData
 * keeps the item in creation, fills in the title, date, cover and browse count, and asks the
 * TypeProvider whether to show the online layout (tags shown, edit hidden) or the other layout.
 * onClick acts on whichever creation was bound last. Export hands the movie URL to the Callback
 * given through setCallback. Delete asks for confirmation in a dialog that is built once and then
 * calls the presenter. Share opens a ShareDialog.
 */
package com.evvalio.lvying.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.MyCreationActivity;
import com.evvalio.lvying.widget.ShareDialog;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class CreationHolder extends BaseViewHolder<AddCreationRequest> implements View.OnClickListener {

    /**
     * The item bound last, or null before the first setData. onClick and the confirm button read
     * it when they run, so a recycled row acts on its current data.
     */
    AddCreationRequest creation;
    private TextView tvName;
    private TextView tvDate;
    private TextView tvTag;
    private SimpleDraweeView ivImg;
    private TextView tvExport;
    private TextView tvDetete;
    private ImageView ivShare;
    private View layoutOnline;
    private TextView tvEdit;
    private TextView browseTv;
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * Optional receiver for export clicks. If none is set, export clicks are ignored.
     */
    public interface Callback {
        void onExport(String movieUrl);
    }

    /**
     * Tells the holder which list it is in. The result is compared with
     * MyCreationActivity.TYPE_CREATION_ONLINE on every bind.
     */
    public interface TypeProvider{
        int getType();
    }
    /**
     * Built on the first delete click and reused after that for this holder.
     */
    AlertDialog dialog;
    TypeProvider typeProvider;
    CreationPresenter presenter;

    public CreationHolder(ViewGroup parent, TypeProvider typeProvider, CreationPresenter presenter) {
        super(parent, R.layout.item_creation);
        tvName = $(R.id.tv_name);
        tvDate = $(R.id.tv_date);
        tvTag = $(R.id.tv_tag);
        ivImg = $(R.id.iv_sample);
        tvExport = $(R.id.tv_export);
        tvDetete = $(R.id.tv_del);
        ivShare = $(R.id.iv_share);
        layoutOnline = $(R.id.layout_online);
        tvEdit = $(R.id.tv_edit);
        browseTv = $(R.id.tv_browse);
        this.typeProvider = typeProvider;
        this.presenter = presenter;
    }

    @Override
    public void setData(AddCreationRequest data) {
        // A null item leaves the row's views and creation as they were.
        if (data == null) {
            return;
        }

        creation = data;
        tvName.setText(data.title);
        // updateTime is preferred over createTime, and only the text before the first space is
        // shown, so "a b" shows "a". If both are empty, tvDate keeps whatever text the recycled
        // row already had.
        if (!TextUtils.isEmpty(data.updateTime)) {
            String date = data.updateTime.split(" ")[0];
            tvDate.setText(date);
        } else if (!TextUtils.isEmpty(data.createTime)) {
            String date = data.createTime.split(" ")[0];
            tvDate.setText(date);
        }


        DisplayUtil.loadImg(ivImg, data.mainPic);
        tvExport.setOnClickListener(this);
        tvDetete.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvExport.setOnClickListener(this);
        // Tags appear only for online items. The other layout sets the tag text to empty so a
        // recycled row does not keep old tags.
        if (typeProvider.getType() == MyCreationActivity.TYPE_CREATION_ONLINE) {
            layoutOnline.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.GONE);
            tvTag.setText(data.tags);
        } else {
            layoutOnline.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
            tvTag.setText("");
        }
        // Concatenating with an empty string turns the numeric count into text; setText(int) would
        // instead be read as a resource id.
        browseTv.setText("" + data.shapeNum);
    }

    @Override
    public void onClick(View v) {
        if (creation == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_export:
                if (callback != null) {
                    callback.onExport(creation.movieUrl);
                }
                break;
            case R.id.tv_del:
                // The confirm handler reads the creation field when it is clicked, not when the
                // dialog is built. So the one cached dialog deletes whatever item is bound at
                // confirmation time.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.del_message)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here dialog is the callback's parameter, which shadows the
                                    // field of the same name.
                                    dialog.dismiss();
                                    if (creation != null) {
                                        presenter.didDelCreationSucceed(creation.id);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                }
                // Repeated taps do not stack a second show on a dialog that is already open.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.iv_share:
                // The share link is built from the creation id. The holder's context must be a
                // BaseActivity, or the cast throws ClassCastException.
                String url = "http://www.sample.example/app//app/shape?id=" + creation.id;
                new ShareDialog(((BaseActivity) getContext()), url, creation.title, creation.mainPic, creation.description).show();
                break;
        }

    }
}
