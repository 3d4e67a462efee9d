/*
 * Builds the app's folder paths on external storage. The image cache path is created on disk when
 * first asked for, and every returned path ends with a separator so callers can append a file name
 * directly.
 */
package com.evvalio.lvying.utils;

import android.os.Environment;

import java.io.File;

public class AoqiAoFileUtils {
    public static final String BASEPATH = ".lvying";
    public static final String IMAGE_PATH = "image";
    public static final String CACHE_IMAGE_PATH = "cache";

    /**
     * Result is the external storage root followed by ".lvying/", for example "<root>/.lvying/".
     */
    public static String getMainDir() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + BASEPATH + File.separator;
    }


    public static String getCacheImgDir() {
        // Extends the main dir to "<root>/.lvying/image/cache/".
        String path = getMainDir() + IMAGE_PATH + File.separator + CACHE_IMAGE_PATH + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            // Creates missing parent folders too, and the path is returned either way.
            file.mkdirs();
        }
        return path;
    }
}
