/*
 * Groups fixed app-wide values: an upgrade delay, API base addresses for debug and release, video
 * and page sizes, string keys for stored values, and file locations.
 */
package com.evvalio.lvying.app;

import android.os.Environment;

public class Constants {
    public static final int UPGRADE_DELAY_TIME = 1000;

    public final static String API_DOMAIN_DEBUG = "https://www.app.example/api/";
    public final static String API_DOMAIN_RELEASE = "https://www.app.example/api/";


    public static class NUMBER {
        public static final int VIDEO_WIDTH = 960;
        /**
         * 960 by 540 gives a 16:9 frame.
         */
        public static final int VIDEO_HEIGHT = 540;
        public static final int PAGE_SIZE = 20;
    }

    public static class P_KEY {
        public static final String KEY_TOKEN = "token";
        public static final String KEY_CURRENT_USER_ID = "current_usr_id";
        public static final String KEY_REFRESH_TOKEN = "refresh_token";
        public static final String KEY_REMEMBER_NAME = "remember_name";
        public static final String KEY_LOCATION_LAT = "location_lat";
        public static final String KEY_LOCATION_LON = "location_lon";
        public static final String KEY_LOCATION_CITY = "location_city";
        public static final String KEY_WX_CODE = "wx_code";
        public static final String KEY_QINIU_TOKEN = "qiniu_token";

    }

    public static class FILE_PATH {
        /**
         * This value is built once when the class loads, from the external storage root plus a
         * hidden dot-prefixed folder. These fields are not final, so other code can reassign them.
         */
        public static String MAIN_DIR = Environment.getExternalStorageDirectory()
                .getPath() + "/.lvying";

        public static String ASSET_CONTRIES = "countries.json";
    }
}
