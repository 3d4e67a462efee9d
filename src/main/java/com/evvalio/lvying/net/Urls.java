package com.evvalio.lvying.net;

public class Urls {
    /**
     * The trailing slash is required, because the paths below are appended to it directly.
     */
    public static final String BASE_URL="https://www.service.example/api/";
    public static final String USR_PROTCOL=BASE_URL+"app/protocol";
    public static final String ABOUT_US=BASE_URL+"app/aboutUs";
    //存储空间的云服务域名
    public static final String QINIU_HOST="http://cdn.service.example/";
	
}
