/*
 * Saves and fetches Product rows through an ORMLite dao from DatabaseHelper; PriceTableDao uses
 * getProductById to attach products to price rows.
 */
package com.evvalio.lvying.db.dao;

import android.content.Context;

import com.evvalio.lvying.bean.Product;
import com.evvalio.lvying.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class ProductDao {
    private Context context;
    private DatabaseHelper helper;
    private Dao<Product, Integer> productDaoOpe;

    public ProductDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            productDaoOpe = helper.getDao(Product.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(Product product) {
        try {
            // Must run before createOrUpdate so that whatever it sets is part of the saved row.
            product.setProductSpecesList();
            productDaoOpe.createOrUpdate(product);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Product getProductById(String id) {
        Product product = null;
        try {
            product = productDaoOpe.queryBuilder().where().eq("id", id)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when no row has this id or the query failed.
        return product;
    }
}
