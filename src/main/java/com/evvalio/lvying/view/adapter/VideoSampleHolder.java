/*
 * Shows one sample-video thumbnail with its length, choosing between the original clip and a
 * replacement. It also marks the selected sample and any sample with a maximum duration set.
 */
package com.evvalio.lvying.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoSampleHolder extends BaseViewHolder<SampleVideo> {

    TextView tvSec;
    SimpleDraweeView ivSample;
    View layoutSample;
    ImageView sampleTag;

    public VideoSampleHolder(ViewGroup parent) {
        super(parent, R.layout.item_sample_video);
        tvSec = $(R.id.tv_sec);
        ivSample = $(R.id.iv_sample);
        layoutSample = $(R.id.layout_sample);
        sampleTag = $(R.id.iv_tag);
    }

    @Override
    public void setData(SampleVideo data) {
        // When isResplace is set, the replacement's duration and album path are shown instead of
        // the original's.
        if (data.isResplace) {
            // Durations are milliseconds shown as seconds with one decimal, so 2500 becomes "2.5".
            tvSec.setText(String.format("%.1f", data.replaceDuration / 1000f));
            // The album value is a local file path, so the file scheme is prepended before
            // loading.
            DisplayUtil.loadImg(ivSample, "file://" + data.replaceAlbum);
        } else {
            tvSec.setText(String.format("%.1f", data.duration / 1000f));
            DisplayUtil.loadImg(ivSample, "file://" + data.album);
        }
        // Checked samples get the primary colour background and others get black; both branches
        // set it because holders are reused.
        if (data.isCheck) {
            layoutSample.setBackgroundResource(R.color.colorPrimary);
        } else {
            layoutSample.setBackgroundResource(R.color.black);
        }

        // A positive maxDuration shows the tag icon; zero or a negative value hides it.
        if (data.maxDuration > 0) {
            sampleTag.setVisibility(View.VISIBLE);
        } else {
            sampleTag.setVisibility(View.GONE);
        }
    }
}
