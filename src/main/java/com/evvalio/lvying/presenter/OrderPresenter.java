/*
 * Pages through the user's orders. A refresh resets the page counter, and each successful page is
 * handed to OrderView with the refresh flag so the view can replace or append. Both request errors
 * and failed replies end the view's loading state through competedView.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.model.OrderModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.view.OrderView;

/**
 * @describe 订单列表
 */
public class OrderPresenter extends BasePresenter{
    private OrderView orderView;
    OrderModel orderModel;
    /**
     * The next page to request; 1 is the first page.
     */
    private int cur = 1;

    public OrderPresenter(OrderView view) {
        super(view);
        orderView = view;
        orderModel = new OrderModel();
    }

    public void getMyOrderList(final boolean isRefresh){
        if(isRefresh){
            cur = 1;
        }
        orderModel.getOrderMyList(cur, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                // Stops the spinner and the load-more footer, which would otherwise keep running.
                orderView.competedView();
            }

            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> tBaseResponse) {
                if(tBaseResponse.success && tBaseResponse.obj !=null){
                    orderView.onListCallback(isRefresh,tBaseResponse.obj.rows);
                    // The page advances after every successful reply, even an empty one. For
                    // example, after a refresh loads page 1, cur is 2. If page 2 is then empty,
                    // cur still becomes 3.
                    cur++;
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onFailResponse(BaseResponse response) {
        super.onFailResponse(response);
        orderView.competedView();
    }
}
