/*
 * Starts the system image picker and turns its result into a file path. selectPic must come first,
 * and handleResultData is fed the values the activity receives back in onActivityResult.
 */
package com.evvalio.lvying.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageSelectUtils {

    /**
     * Request code that ties the picker result back to this helper; handleResultData ignores any
     * other code.
     */
    public static final int REQUEST_PIC_CODE = 10089;

    /**
     * 选择一张图片
     *
     * @param activity
     */
    public static void selectPic(Activity activity) {
        // ACTION_PICK on the external images collection lets the user choose one image from the
        // media store.
        activity.startActivityForResult(
                new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PIC_CODE);
    }

    /**
     * @param activity      上下文
     * @param requestCode   请求码
     * @param resultCode    结果码
     * @param data          返回的数据
     * @return 选择的图片的绝对路径，否则为null
     */
    public static String handleResultData(Activity activity, int requestCode, int resultCode, Intent data) {
        String localPath = null;
        activity.getContentResolver();
        // Only a result for this request code that the user confirmed is handled; a cancel or
        // another request returns null.
        if (requestCode == REQUEST_PIC_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // FileUtils resolves the returned content URI into an absolute file path.
            localPath = FileUtils.getImageAbsolutePath(activity, uri);

        }
        return localPath;
    }

}
