/*
 * Builds each grid cell from the caller's list of file paths, and adds one extra "add" cell at the
 * end while there is room. The adapter never edits the list itself. Taps go back through
 * FreshImgCallBack: a picture to previewImg, its badge to updateGvImgShow and the add cell to
 * openGallery, with the cell's position where it has one. Changes to the list appear only after
 * notifyDataSetChanged.
 */
package com.evvalio.lvying.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.FreshImgCallBack;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of picked images (local paths), each with a delete badge, followed by an "add" cell while
 * fewer than maxImgSize are picked. It shows the caller's live list.
 */
public class ImgGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imgList;
    private int maxImgSize;
    private FreshImgCallBack callBack;

    public ImgGridAdapter(Context context, ArrayList<String> imgList, int maxImgSize, FreshImgCallBack callBack) {
        this.context = context;
        this.imgList = imgList;
        this.maxImgSize = maxImgSize;
        this.callBack = callBack;
    }

    private int imgCount() {
        // A null list counts as empty, so the grid then shows only the add cell.
        return imgList != null ? imgList.size() : 0;
    }

    @Override
    public int getCount() {
        // With maxImgSize 9, 3 paths give 4 cells with the last as the add cell; 9 paths give 9
        // cells and no add cell.
        return imgCount() < maxImgSize ? imgCount() + 1 : imgCount();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no path, so it yields null.
        return position < imgCount() ? imgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their old image, badge and listeners, so each branch below sets the
        // image, the badge's visibility and the picture's listener again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_grid, parent, false);
        }
        SimpleDraweeView ivImg = convertView.findViewById(R.id.iv_img);
        ImageView ivDel = convertView.findViewById(R.id.iv_del);
        if (position < imgCount()) {
            // Paths are local files, so they are turned into file URIs for the drawee.
            ivImg.setImageURI(Uri.fromFile(new File(imgList.get(position))));
            ivDel.setVisibility(View.VISIBLE);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, so a recycled cell reports the
                    // position it was last bound to.
                    if (callBack != null) callBack.previewImg(position);
                }
            });
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) callBack.updateGvImgShow(position);
                }
            });
        } else {
            ivImg.setActualImageResource(R.mipmap.add);
            ivDel.setVisibility(View.GONE);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) callBack.openGallery();
                }
            });
        }
        return convertView;
    }
}
