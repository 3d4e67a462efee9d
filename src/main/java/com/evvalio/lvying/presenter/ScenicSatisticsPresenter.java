/*
 * Loads site statistics for ScenicStatisticsActivity through ScenicSatisticsModel, using a
 * MyObserver built with this presenter. Only a successful response carrying data reaches the
 * screen through showData.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.ScenicSatisticsBean;
import com.evvalio.lvying.model.ScenicSatisticsModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.view.ScenicStatisticsActivity;

/**
 * 景点数据
 */
public class ScenicSatisticsPresenter extends BasePresenter {

    ScenicStatisticsActivity view;
    ScenicSatisticsModel model;

    public ScenicSatisticsPresenter(ScenicStatisticsActivity view) {
        super(view);
        this.view = view;
        model = new ScenicSatisticsModel();
    }

    public void getSiteStatistics() {
        model.getSiteStatistics(new MyObserver<BaseResponse<ScenicSatisticsBean>>(this) {
            @Override
            public void onSucceed(BaseResponse<ScenicSatisticsBean> response) {
                // A failed response or a null obj leaves the screen unchanged.
                if (response.success && response.obj != null)
                    view.showData(response.obj);
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
