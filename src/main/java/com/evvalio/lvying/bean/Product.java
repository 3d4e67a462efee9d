/*
 * Database row for a product, keyed by its string id. Its spec list is stored as JSON in
 * productSpecsJson and parsed into productSpecs when read. Changes to productSpecs reach the
 * column only after setProductSpecesList copies them into the JSON.
 */
package com.evvalio.lvying.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "product")
public class Product {
    /**
     * The caller supplies this id; it is not generated, and it serves as the primary key.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String photo;//图片
    @DatabaseField
    public String videoUrl;// 视频
    @DatabaseField
    public int status;// 状态
    @DatabaseField
    public String qcode;// 二维码
    @DatabaseField
    public String createTime;// 创建时间
    @DatabaseField
    public String updateTime;// 更新的时间
    @DatabaseField
    public int deleteFlag;// 是否是已经删除
    @DatabaseField
    public String sn;// 编号
    @DatabaseField
    public String name;//名字
    @DatabaseField
    public String introduction;// 简介
    @DatabaseField
    public String seq;//紧急程度 值越大越紧急
    @DatabaseField
    public String brand;//品牌
    @DatabaseField
    public int display;// 是否在app中显示

    /**
     * Not a column. It also serves as the cache that getProductSpecsList fills.
     */
    public List<ProductSpecs> productSpecs; // 组成的尺寸

    @DatabaseField
    public String productSpecsJson; //List<ProductSpecs>
    public List<ProductSpecs> getProductSpecsList() {
        if (productSpecs != null) {
            return productSpecs;
        }
        if (TextUtils.isEmpty(productSpecsJson)) {
            return null;
        }
        productSpecs = new Gson().fromJson(productSpecsJson, new TypeToken<List<ProductSpecs>>() {
        }.getType());
        return productSpecs;
    }

    /**
     * Serializes the current productSpecs into the JSON column, writing "[]" when the list is
     * null. Call it before saving.
     */
    public void setProductSpecesList() {
        if (this.productSpecs == null) {
            this.productSpecsJson = "[]";
        } else {
            this.productSpecsJson = new Gson().toJson(this.productSpecs);
        }
    }
}
