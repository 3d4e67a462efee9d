package com.evvalio.lvying.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class SystemUtils {

    /**
     * 从图片文件中识别二维码；图片无法读取或其中没有二维码时返回 null
     */
    public static Result scanningImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(imagePath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
        // 长边缩到 1200 以内，足够识别且不占太多内存
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 1200) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = decode(imagePath, opts);
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        try {
            return new MultiFormatReader().decode(image, hints);
        } catch (NotFoundException e) {
            // 整张图只是一个二维码（保存下来的二维码图片）时，定位有时找不到，按纯二维码再读一次
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new MultiFormatReader().decode(image, hints);
            } catch (NotFoundException again) {
                return null;
            }
        }
    }

    /** Like BitmapFactory.decodeFile, through a plain stream over the file. */
    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
