/*
 * Searches products by keyword page by page for SearchGoodsActivity, with ProductModel doing the
 * request. current holds the next page to fetch. A refresh resets it to 1, and it advances only
 * after a reply whose list is non-null and, past page 1, non-empty. Failures are reported one way
 * for the first page (a toast or a network error) and another for later pages (onErrorLoadMore),
 * decided by whether current is still 1.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.model.ProductModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.ProductListResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.SearchGoodsActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SearchProductPresenter extends BasePresenter {
    private SearchGoodsActivity activity;
    private ProductModel model;

    public SearchProductPresenter(SearchGoodsActivity activity) {
        super(activity);
        this.activity = activity;
        model = new ProductModel(activity);
    }

    private int current = 1;
    /**
     * isRefresh restarts from page 1. With current above 1 the activity is told the rows are appended.
     */
    public void searchProduct(String key, boolean isRefresh) {
        if (isRefresh) current = 1;
       model.searchProductList(current, key, new Observer<BaseResponse<ProductListResponse>>() {
           @Override
           public void onSubscribe(Disposable d) {
                // Registered with BasePresenter through addDisposable.
                addDisposable(d);
           }

           @Override
           public void onNext(BaseResponse<ProductListResponse> productListResponseBaseResponse) {
               if (productListResponseBaseResponse.success && productListResponseBaseResponse.obj != null)
               {
                   activity.onSucceedList(productListResponseBaseResponse.obj.list,current!=1);
                   // && binds tighter than ||, so this reads as "list null, or empty past page 1".
                   // A null list at any page, or an empty page 3, ends loading with current left
                   // unchanged, while an empty first page still advances current to 2.
                   if (productListResponseBaseResponse.obj.list == null || productListResponseBaseResponse.obj.list.size()==0&&current!=1)
                   {
                       activity.onLoadComplete();
                       return;
                   }else{
                       current++;
                   }
               }else {
                   // current is not advanced here, so the next call retries the same page.
                   if (current!=1) activity.onErrorLoadMore();
                   else
                   {
                       ToastUtils.show(productListResponseBaseResponse.msg);
                   }
               }

           }

           @Override
           public void onError(Throwable e) {
               if (current!=1) activity.onErrorLoadMore();else
                activity.showNetErr();
           }

           @Override
           public void onComplete() {

           }
       });
    }
}
