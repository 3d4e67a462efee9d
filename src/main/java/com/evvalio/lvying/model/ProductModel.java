/*
 * Combines remote product lookups through ProductApi with local storage through ProductDao and
 * PriceTableDao, all built in the constructor. The network methods page with
 * Constants.NUMBER.PAGE_SIZE. The database methods wrap DAO work in Observable.create so it runs
 * on the io scheduler, and they emit their result on the main thread. addPriceTable writes the
 * rows that getPriceTable reads back and del removes.
 */
package com.evvalio.lvying.model;

import android.content.Context;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.bean.ProductSpecs;
import com.evvalio.lvying.db.dao.PriceTableDao;
import com.evvalio.lvying.db.dao.ProductDao;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.ProductApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.ProductListResponse;
import com.evvalio.lvying.net.response.ProductResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProductModel {

    ProductApi api;
    ProductDao productDao;
    PriceTableDao priceTableDao;

    public ProductModel(Context context) {
        api = LvyingNetClient.getInstance().obtainClient().create(ProductApi.class);
        productDao = new ProductDao(context);
        priceTableDao = new PriceTableDao(context);
    }

    public void getProductList(int page, Observer<BaseResponse<ProductListResponse>> callBack) {
        api.getProductList(page, Constants.NUMBER.PAGE_SIZE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void searchProductList(int page, String keyword, Observer<BaseResponse<ProductListResponse>> callBack) {
        api.searchProductList(page, Constants.NUMBER.PAGE_SIZE, keyword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void getProductInfo(String id, Observer<BaseResponse<ProductResponse>> callBack) {
        api.getProductInfo(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void scanProductInfo(String code, Observer<BaseResponse<ProductResponse>> callBack) {
        // Looks up a product by scanned code. The response type matches getProductInfo, so callers
        // can share one handler.
        api.sacnProductInfo(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void getProductInfoFromDb(String id, Observer<Product> callBack) {
        Observable.create(new ObservableOnSubscribe<Product>() {
            @Override
            public void subscribe(ObservableEmitter<Product> e) throws Exception {
                Product product = productDao.getProductById(id);
                // RxJava 2 rejects null in onNext, so a missing row is replaced by an empty new
                // Product and callBack always receives a value.
                if (product != null) {
                    // For a found product, getProductSpecsList runs on the io thread before
                    // emission, and its return value is not used here.
                    product.getProductSpecsList();
                } else {
                    product = new Product();
                }
                e.onNext(product);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack);
    }

    public void addPriceTable(Product product, Observer<Integer> subscriber, int size) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // The product is saved before its price row, which refers to it through
                // product.id.
                productDao.add(product);
                List<ProductSpecs> productSpecsList = product.getProductSpecsList();
                List<ProductSpecs> tmpList = new ArrayList<>();
                int price = 0;
                // Only checked specs are kept and priced. Specs at 10 (checked), 20 (unchecked)
                // and 5 (checked) give two entries in tmpList and a price of 15. A null spec list
                // yields price 0 and an empty list.
                if (productSpecsList != null) {
                    for (ProductSpecs productSpecs : productSpecsList) {
                        if (productSpecs.isCheck) {
                            tmpList.add(productSpecs);
                            price += productSpecs.price;
                        }
                    }
                }
                PriceTable priceTable = new PriceTable();
                priceTable.productId = product.id;
                priceTable.price = price;
                // size is stored as given and is not multiplied into price.
                priceTable.size = size;
                priceTable.setProductSpecesList(tmpList);
                priceTableDao.add(priceTable);
                // Emits the constant 1 once both adds have run. The value carries no data beyond
                // that.
                e.onNext(1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void getPriceTable(Observer<List<PriceTable>> subscriber) {
        Observable.create(new ObservableOnSubscribe<List<PriceTable>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PriceTable>> e) throws Exception {
                // The list reaches the observer only when the DAO invokes this callback. onNext
                // runs on whichever thread the DAO calls back on, and observeOn then moves
                // delivery to the main thread.
                priceTableDao.getPriceTable(new PriceTableDao.OnCallback() {
                    @Override
                    public void callback(List<PriceTable> list) {
                        e.onNext(list);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void del(List<PriceTable> priceTables, Observer subscriber) {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception {
                // Only entries with isCheck set are deleted, with one delById each. A null list
                // deletes nothing but still emits 1.
                if (priceTables != null) {
                    for (PriceTable item : priceTables) {
                        if (item.isCheck) {
                            priceTableDao.delById(item.id);
                        }
                    }
                }
                e.onNext(1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
