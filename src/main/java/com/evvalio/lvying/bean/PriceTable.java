/*
 * Database row for a price choice. It stores its spec list as a JSON string and rebuilds the list
 * on demand.
 */
package com.evvalio.lvying.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "price_table")
public class PriceTable {
    /**
     * Only annotated fields become columns. isCheck, product and productSpecsList live only in
     * memory, and isCheck starts as true.
     */
    public boolean isCheck = true;
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int size;
    @DatabaseField
    public int price;
    @DatabaseField
    public String productId;
    @DatabaseField
    public String productSpecsJson; //List<ProductSpecs>
    public Product product;
    private List<ProductSpecs> productSpecsList;

    /**
     * Parses the JSON once and caches the list. While the cache is set, later changes to
     * productSpecsJson are not seen.
     */
    public List<ProductSpecs> getProductSpecsList() {
        if (productSpecsList != null) {
            return productSpecsList;
        }
        if (TextUtils.isEmpty(productSpecsJson)) {
            return null;
        }
        productSpecsList = new Gson().fromJson(productSpecsJson, new TypeToken<List<ProductSpecs>>() {
        }.getType());
        return productSpecsList;
    }

    /**
     * Keeps the list and the JSON in step. Passing null stores "[]", so the next getter call
     * parses that and returns an empty list rather than null.
     */
    public void setProductSpecesList(List<ProductSpecs> productSpecesList) {
        this.productSpecsList = productSpecesList;
        if (productSpecesList == null) {
            this.productSpecsJson = "[]";
        } else {
            this.productSpecsJson = new Gson().toJson(productSpecesList);
        }
    }
}
