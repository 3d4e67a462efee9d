/*
 * Holds the Qiniu upload token that CommonPresenter passes to the upload manager.
 */
package com.evvalio.lvying.net.response;

public class QiniuTokenResponse {
    // 七牛的token
    public String uptoken;

}
