/*
 * Saves bitmaps as JPEG files and scales them to a fixed size. The two path overloads build a File
 * and defer to write(Bitmap, File), which returns false on a null argument, a recycled bitmap or
 * any failure.
 */
package com.evvalio.lvying.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    public static boolean write(Bitmap bitmap, String filePath) {
        return filePath != null && write(bitmap, new File(filePath));
    }

    public static boolean write(Bitmap bitmap, String dir, String fileName) {
        return dir != null && fileName != null && write(bitmap, new File(dir, fileName));
    }

    /**
     * 以 JPEG 写入文件并建好父目录；bitmap 为 null 时什么也不做。
     * 目标位置若是空目录（getExternalFilesDir("…/n.jpg") 会建出这样的目录）先删掉它。
     */
    public static boolean write(Bitmap bitmap, File file) {
        if (bitmap == null || file == null || bitmap.isRecycled()) return false;
        // A non-empty directory cannot be deleted, so in that case the write returns false rather
        // than replacing it.
        if (file.isDirectory() && !file.delete()) return false;
        File parent = file.getParentFile();
        // The mkdirs result is not checked. If the directory is still missing, opening the stream
        // throws and the method returns false.
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality is 90 out of 100, and JPEG drops any alpha channel.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            LogUtils2.e("write bitmap " + file + ": " + e);
            return false;
        }
    }

    /** 缩放到正好 width×height；src 为 null 时返回 null */
    public static Bitmap zoomImage2(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) return null;
        // A bitmap already at the requested size is returned as the same object, so a caller that
        // keeps the result must not recycle the source.
        if (src.getWidth() == width && src.getHeight() == height) return src;
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
