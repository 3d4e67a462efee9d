/*
 * Backs three screens: QrResultActivity for product lookups and the video link, PriceActivity for
 * adding to the price table, and PriceListFragment for the stored price list, its totals,
 * check-all, delete and ordering. Each constructor sets only its own screen field, and each method
 * calls one particular screen, so a method works only on a presenter built with the matching
 * constructor. The field product holds the last product loaded for the QR screen. The field
 * priceTables holds the list from the last getPriceTables call, and setAllData, didCheckAll,
 * delPriceList and addOrder all work on it. addOrder chains into delPriceList once the server
 * accepts the order.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderDetail;
import com.evvalio.lvying.bean.OrderItem;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.model.OrderModel;
import com.evvalio.lvying.model.ProductModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.response.AddOrderResponse;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.ProductResponse;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.PriceActivity;
import com.evvalio.lvying.view.QrResultActivity;
import com.evvalio.lvying.view.fragment.PriceListFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ProductPresenter extends BasePresenter {

    QrResultActivity activity;
    ProductModel model;

    PriceActivity priceActivity;
    UsrModel usrModel;
    OrderModel orderModel;
    /**
     * Set by loadProductInfo and scanProductInfo and read by didViewVideo.
     */
    Product product;

    PriceListFragment priceListFragment;
    /**
     * Filled only by getPriceTables. Until then, setAllData, didCheckAll and addOrder return
     * without acting.
     */
    List<PriceTable> priceTables;
    /**
     * Reported to the fragment by setAllData together with the totals.
     */
    boolean isCheckAll = true;

    /**
     * orderModel is not created here, so addOrder needs one of the other two constructors.
     */
    public ProductPresenter(QrResultActivity activity) {
        super(activity);
        this.activity = activity;
        model = new ProductModel(activity);
        usrModel = new UsrModel(activity);
    }

    public ProductPresenter(PriceActivity priceActivity) {
        super(priceActivity);
        this.priceActivity = priceActivity;
        model = new ProductModel(priceActivity);
        usrModel = new UsrModel(priceActivity);
        orderModel = new OrderModel();
    }

    public ProductPresenter(PriceListFragment priceListFragment) {
        super(priceListFragment);
        this.priceListFragment = priceListFragment;
        model = new ProductModel(priceListFragment.getContext());
        usrModel = new UsrModel(priceListFragment.getContext());
        orderModel = new OrderModel();
    }

    /**
     * Needs the QrResultActivity constructor. The dialog is hidden in onComplete or onError, as
     * RxJava calls either of them, never both.
     */
    public void loadProductInfo(String productId) {
        activity.showProgressDialog(activity.getString(R.string.loadding));
        model.getProductInfo(productId, new Observer<BaseResponse<ProductResponse>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<ProductResponse> response) {
                if (response.success && response.obj != null) {
                    product = response.obj.tProduct;
                    activity.onSucceedInfo(response.obj.tProduct, usrModel.isLogin());
                }
                // The server message is toasted whether or not the lookup succeeded.
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtils.show(response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.hideProgressDialog();
                activity.showNetErr();
            }

            @Override
            public void onComplete() {
                activity.hideProgressDialog();
            }

        });
    }

    /**
     * Same flow as loadProductInfo but looks the product up by a scanned code. A failed response
     * also calls onNetErr on the activity, before the message is toasted.
     */
    public void scanProductInfo(String code) {
        activity.showProgressDialog(activity.getString(R.string.loadding));
        model.scanProductInfo(code, new Observer<BaseResponse<ProductResponse>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<ProductResponse> response) {
                if (response.success && response.obj != null) {
                    product = response.obj.tProduct;
                    activity.onSucceedInfo(response.obj.tProduct, usrModel.isLogin());
                } else
                    activity.onNetErr();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtils.show(response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.hideProgressDialog();
                activity.showNetErr();
            }

            @Override
            public void onComplete() {
                activity.hideProgressDialog();
            }

        });
    }


    /**
     * The model reports 1 when the row was stored, and only then is a success callback made.
     * Whichever of the two screens this presenter was built for is told. Errors are ignored.
     */
    public void addToPriceTable(Product product, int size) {
        model.addPriceTable(product, new Observer<Integer>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Integer integer) {
                if (integer == 1) {
                    if (activity != null) {
                        activity.onSucceedAddToPriceTable();
                    }

                    if (priceActivity != null) {
                        priceActivity.onSucceedAddToPriceTable();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }

        }, size);

    }

    //数据库不存在时，在服务器中拿取
    public void addToPriceTable(final List<OrderItem> orderItems) {
        // A null list adds nothing, and null items are skipped one by one.
        if (orderItems == null)
            return;
        // Each item starts its own lookup chain, so the items are added independently of each
        // other.
        for (OrderItem orderItem : orderItems) {
            if (orderItem == null)
                continue;
            // Copied into final locals because the anonymous observers below read them.
            final String productId = orderItem.productId;
            final int size = orderItem.quantity;
            final String meter = orderItem.meter;
            // The local database is tried first, and the server is asked only on a miss.
            model.getProductInfoFromDb(productId, new Observer<Product>() {
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(Product product) {
                    //数据库不存在时，在服务器中拿取,数据库有，添加到列表中
                    if (TextUtils.isEmpty(product.id)) {
                        // An empty id on the returned product marks a miss in the local database.
                        model.getProductInfo(productId,
                                new Observer<BaseResponse<ProductResponse>>() {
                                    public void onSubscribe(Disposable d) {
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(
                                            BaseResponse<ProductResponse> response) {
                                        if (response.obj != null && response.success) {
                                            Product product = response.obj.tProduct;
                                            if (product != null) {
                                                // Only the specs whose meter equals the ordered meter
                                                // are checked, and several matches are all checked.
                                                // This path does not update the product field.
                                                for (ProductSpecs specs : product.getProductSpecsList())
                                                    specs.isCheck = specs.meter.equals(meter);
                                                // Goes through the single-product add, so the screen
                                                // callbacks fire per item.
                                                addToPriceTable(product, size);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                });

                    } else {
                        // Same marking for a product found in the local database, whose stored
                        // specs still carry the checks of earlier adds.
                        for (ProductSpecs specs : product.getProductSpecsList())
                            specs.isCheck = specs.meter.equals(meter);
                        // Adds the product from the database with the quantity taken from the
                        // order item.
                        addToPriceTable(product, size);
                    }

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {


                }

            });

        }

    }


    public void getPriceTables() {
        model.getPriceTable(new Observer<List<PriceTable>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<PriceTable> priceTables) {
                // Totals are plain ints, and price is weighted by quantity.
                int price = 0;
                int size = 0;
                if (priceTables != null) {
                    ProductPresenter.this.priceTables = priceTables;
                    for (PriceTable priceTable : priceTables) {
                        // Every row comes back checked, so these are the same totals as setAllData:
                        // price weighted by quantity.
                        price += priceTable.price * priceTable.size;
                        size += priceTable.size;
                    }
                }
                // Called even when the list is null, in which case it passes zero totals.
                priceListFragment.onSucceedPriceList(priceTables, price, size);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        });

    }

    /**
     * Sums only the checked rows. For example, a checked row with price 10 and size 2 plus an
     * unchecked row with price 5 and size 3 gives price 20 and size 2.
     */
    public void setAllData() {
        if (priceTables != null) {
            int price = 0;
            int size = 0;
            for (PriceTable priceTable : priceTables) {
                if (priceTable.isCheck) {
                    price += priceTable.price * priceTable.size;
                    size += priceTable.size;
                }
            }
            // Nothing is sent when no list has been loaded.
            priceListFragment.setBoottomData(price, size, isCheckAll);
        }

    }

    public void didCheckAll(boolean isCheck) {
        // The flag is stored even when no list is loaded yet.
        isCheckAll = isCheck;
        if (priceTables != null) {
            for (PriceTable priceTable : priceTables)
                priceTable.isCheck = isCheck;
            // The rows are redrawn first, then setAllData sends the totals for the new check
            // state.
            priceListFragment.refreshData();
            setAllData();
        }

    }

    public void delPriceList() {

        // Passes the whole loaded list to the model. The raw Observer's value is unboxed as an
        // int, and 1 means the delete worked.
        model.del(priceTables, new Observer() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Object obj) {
                int result = (int) obj;
                if (result == 1)
                    priceListFragment.onDelSucceed();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        });

    }

    /**
     * Builds one OrderDetail for each spec of each checked row, with the row's size as the
     * quantity. For example, a checked row with two specs and size 3 yields two details, each with
     * size 3. Rows whose spec list is null are skipped.
     */
    public void addOrder() {
        if (priceTables == null)
            return;
        List<OrderDetail> orderDetails = new ArrayList<>();
        for (PriceTable priceTable : priceTables)
            if (priceTable.isCheck) {
                List<ProductSpecs> productSpecs = priceTable.getProductSpecsList();
                if (productSpecs == null)
                    continue;
                for (ProductSpecs specs : productSpecs) {

                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.productNo = specs.id;
                    orderDetail.size = priceTable.size;
                    orderDetails.add(orderDetail);
                }
            }
        // The request is sent even if no row is checked and the detail list is empty.
        orderModel.addOrder(orderDetails, new Observer<BaseResponse<AddOrderResponse>>() {
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<AddOrderResponse> response) {
                if (response.success) {
                    // On success the loaded rows are removed from the local price table through
                    // delPriceList.
                    delPriceList();
                }
                // The server message is shown for both outcomes.
                ToastUtils.show(response.msg);
            }

            @Override
            public void onError(Throwable e) {
                priceListFragment.showNetErr();
            }

            @Override
            public void onComplete() {

            }

        });
    }

    public void didViewVideo() {
        // Requires a loaded product whose video URL starts with http, which also matches https.
        if (product == null || TextUtils.isEmpty(product.videoUrl) || !product.videoUrl.startsWith("http"))
            return;
        // Opens with the QrResultActivity field, so this call belongs to that screen.
        ContentWebViewActivity.startActivity(activity, product.videoUrl, null);
    }

}
