/*
 * Reads and writes PriceTable rows through an ORMLite dao obtained from DatabaseHelper, and joins
 * each row to its Product through a ProductDao. getPriceTable loads every row inside a
 * transaction, fills each row's product from its productId, and then passes the list to a callback
 * instead of returning it. Errors are printed and swallowed.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.bean.PriceTable;
import com.evvalio.lvying.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PriceTableDao {
    private Context context;
    private ProductDao productDao;
    private DatabaseHelper helper;
    private Dao<PriceTable, Integer> priceTableDaoOpe;

    public PriceTableDao(Context context) {
        this.context = context;
        productDao = new ProductDao(context);
        // If getHelper or getDao throws, helper and priceTableDaoOpe stay null.
        try {
            helper = DatabaseHelper.getHelper(context);
            priceTableDaoOpe = helper.getDao(PriceTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(PriceTable priceTable) {
        try {
            // createOrUpdate inserts a new row or overwrites the row that has the same id.
            priceTableDaoOpe.createOrUpdate(priceTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void getPriceTable(final OnCallback callback) {
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            List<PriceTable> priceTables = priceTableDaoOpe
                                    .queryBuilder().query();
                            if (priceTables != null) {
                                for (PriceTable priceTable : priceTables) {
                                    // Runs one product query per row; product is null when no
                                    // Product has that productId.
                                    priceTable.product = productDao
                                            .getProductById(priceTable.productId);
                                }
                            }
                            if (callback != null) {
                                // Runs synchronously inside the transaction, before the commit; if
                                // the query throws, this line is never reached and the callback is
                                // not called.
                                callback.callback(priceTables);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delById(int id) {
        try {
            priceTableDaoOpe.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public interface OnCallback {
        void callback(List<PriceTable> priceTables);
    }
}
