/*
 * Reply fields for a payment order request: ids, a nonce, a timestamp, signatures and package
 * strings.
 */
package com.evvalio.lvying.bean;

import com.google.gson.annotations.SerializedName;

 public class WeixinOrderResponse {

        public String appid;
        public String iossign;
        public String prepayid;
        public String partnerid;
        public String noncestr;
        public String timestamp;
        /**
         * The JSON key "package" is a Java keyword, so Gson maps it onto pkg.
         */
        @SerializedName("package")
        public String pkg;
        public String sign;
        public String iospackage;
    }
