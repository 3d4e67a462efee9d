package com.evvalio.lvying.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 尺寸换算、屏幕尺寸与图片加载
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度（px），取系统 dimen status_bar_height */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** ?attr/actionBarSize 的像素值 */
    public static int getActionBarSize(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        if (size == 0) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                    context.getResources().getDisplayMetrics());
        }
        return size;
    }

    /** Fresco 加载；url 为空时显示空图 */
    public static void loadImg(SimpleDraweeView view, String url) {
        if (view == null) return;
        view.setImageURI(TextUtils.isEmpty(url) ? Uri.EMPTY : Uri.parse(url));
    }

    /** 通过 Fresco 管线取图，在主线程设置到普通 ImageView（如播放器封面） */
    public static void loadImage(String url, final ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) return;
        imageView.setTag(url);
        final String tag = url;
        final Handler main = new Handler(Looper.getMainLooper());
        DataSource<CloseableReference<CloseableImage>> ds = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(url), null);
        ds.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) return;
                // 管线回调结束后位图会被回收，所以先复制一份
                final Bitmap copy = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
                main.post(() -> {
                    if (tag.equals(imageView.getTag())) imageView.setImageBitmap(copy);
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                LogUtils2.e("loadImage failed: " + tag);
            }
        }, CallerThreadExecutor.getInstance());
    }
}
