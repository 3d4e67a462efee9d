// Stand-in for com.zhihu.matisse.engine.impl.GlideEngine (Matisse picker by Zhihu, not served here;
// Glide is not served either): loads thumbnails on a background thread with the platform decoders
// (BitmapFactory for pictures, MediaMetadataRetriever for videos).
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlideEngine implements ImageEngine {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The library's GlideEngine loads through Glide with a placeholder, a resize-by-resize centre
     * crop and Glide's caches. This stub decodes the file again on every call, on one shared
     * background thread, and does not crop. It leaves the view empty while decoding and when
     * decoding fails.
     */
    @Override
    public void loadThumbnail(Context context, final int resize, final ImageView imageView, final String path) {
        imageView.setImageDrawable(null);
        imageView.setTag(path);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = decode(path, Math.max(1, resize));
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // the row may have been reused for another file meanwhile
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int size) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            if (o.outWidth > 0 && o.outHeight > 0) {
                int sample = 1;
                while (o.outWidth / (sample * 2) >= size && o.outHeight / (sample * 2) >= size) {
                    sample *= 2;
                }
                o.inJustDecodeBounds = false;
                o.inSampleSize = sample;
                return BitmapFactory.decodeFile(path, o);
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                Bitmap frame = mmr.getFrameAtTime();
                if (frame == null) return null;
                float scale = (float) size / Math.max(1, Math.min(frame.getWidth(), frame.getHeight()));
                if (scale >= 1) return frame;
                return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                        Math.max(1, Math.round(frame.getHeight() * scale)), true);
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
