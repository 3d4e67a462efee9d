package com.evvalio.lvying.net;

public class Urls {
    /**
     * The trailing slash is required, because the paths below are appended to it directly.
     */
    public static final String BASE_URL=System.getProperty("lvying.baseUrl", "https://www.service.example/api/");
    public static final String USR_PROTCOL=BASE_URL+"app/protocol";
    public static final String ABOUT_US=BASE_URL+"app/aboutUs";
    //存储空间的云服务域名
    public static final String QINIU_HOST=System.getProperty("lvying.cdnHost", "http://cdn.service.example/");
    //隐私协议接口的域名（MyWebViewActivity）
    public static final String PRIVACY_HOST=System.getProperty("lvying.privacyHost", "https://api.videoshare.example/");
	
}
