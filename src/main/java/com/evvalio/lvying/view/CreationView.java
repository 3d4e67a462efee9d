/*
 * Callbacks a creation presenter drives on its screen: showing and hiding a progress dialog,
 * reporting upload progress or failure, rendering sample videos and the creation list, and
 * signalling success.
 */
package com.evvalio.lvying.view;

import android.content.Context;

import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.CreationRespone;

import java.util.List;

public interface CreationView extends BaseView{

    public void hideProgressDialog();
    public void showProgressDialog();
    public void renderUploadProgress(double percent);
    public void showUploadFailTips();
    public void renderSampleVideo(List<SampleVideo> list);
    public void renderCreationList(List<AddCreationRequest> lsit, boolean isRef);
    public void render2CreationActivity();
    public void renderSucceedView(CreationRespone response);
    public void renderSucceedView();


    /**
     * Supplies an Android Context to code that holds only this interface.
     */
    public Context getContext();
}
