/*
 * Loads images into Fresco SimpleDraweeViews and shows or hides the soft keyboard. Each image
 * method maps an empty url to Uri.EMPTY and lets positive layout sizes replace the passed width
 * and height. When both sizes are then positive, it builds an ImageRequest resized to that size,
 * with EXIF rotation on, and otherwise falls back to a plain setImageURI with no resizing. The
 * variants differ only in what they attach: a listener that adjusts the view's height to the
 * image, a caller's listener, a postprocessor, or a blur.
 */
package com.evvalio.lvying.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * view工具类
 */

public class ViewUtils {

    /**
     * 根据图片的宽度自适应高度
     * @param image
     * @param url
     * @param width
     * @param height
     */
    public static void displayAutoImage(final SimpleDraweeView image, String url, int width, int height) {
        Uri uri;
        if (TextUtils.isEmpty(url)) {
            // An empty or null url becomes Uri.EMPTY instead of failing in Uri.parse.
            uri = Uri.EMPTY;
        } else {
            uri = Uri.parse(url);
        }

        //获取控件的宽高
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only fixed layout sizes replace the
        // arguments.
        if (params != null && params.width > 0 && params.height > 0) {
            width = params.width;
            height = params.height;
        }

        if (width > 0 && height > 0) {
            // Copied into a final local because the listener below captures it.
            final int targetWidth = width;
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    image.getLayoutParams().width = targetWidth;
                    // Keeps the image's aspect ratio at the target width, multiplying before
                    // dividing; a 800x600 image at width 400 gives 600*400/800 = 300.
                    int newHeight = imageInfo.getHeight() * targetWidth / imageInfo.getWidth();
                    image.getLayoutParams().height = newHeight;
                    image.requestLayout();
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            };

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height)) //设置加载图片的尺寸
                    .setAutoRotateEnabled(true) //能否自动根据exif信息旋转图片,一般都设为可以
                    .build(); //ImageRequest

            // setOldController lets Fresco reuse the view's current controller instead of
            // allocating a new one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setControllerListener(controllerListener)
                    .setImageRequest(imageRequest)
                    .build();

            image.setController(controller);
        } else {
            // With no usable size, the image loads at full decoded size and the height is not
            // adjusted.
            image.setImageURI(uri);
        }
    }

    public static void displayImage(SimpleDraweeView image, String url, int width, int height, ControllerListener<ImageInfo> controllerListener) {
        Uri uri;
        if (TextUtils.isEmpty(url)) {
            uri = Uri.EMPTY;
        } else {
            uri = Uri.parse(url);
        }

        //获取控件的宽高
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            width = params.width;
            height = params.height;
        }

        if (width > 0 && height > 0) {

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))//设置加载图片的尺寸
                    .setAutoRotateEnabled(true) //能否自动根据exif信息旋转图片,一般都设为可以
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(imageRequest)
                    .setControllerListener(controllerListener)
                    .build();

            image.setController(controller);
        } else {
            image.setImageURI(uri);
        }
    }


    public static void displayImage(SimpleDraweeView image, String url, int width, int height) {
        Uri uri;
        if (TextUtils.isEmpty(url)) {
            uri = Uri.EMPTY;
        } else {
            uri = Uri.parse(url);
        }

        //获取控件的宽高
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            width = params.width;
            height = params.height;
        }

        if (width > 0 && height > 0) {

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))//设置加载图片的尺寸
                    .setAutoRotateEnabled(true) //能否自动根据exif信息旋转图片,一般都设为可以
                    .build();

            // Same request as the other variants, but with no listener attached.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(imageRequest)
                    .build();

            image.setController(controller);
        } else {
            image.setImageURI(uri);
        }
    }

    public static void displayImage(SimpleDraweeView image, String url, int width, int height, Postprocessor postprocessor) {
        Uri uri;
        if (TextUtils.isEmpty(url)) {
            uri = Uri.EMPTY;
        } else {
            uri = Uri.parse(url);
        }

        //获取控件的宽高
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            width = params.width;
            height = params.height;
        }

        if (width > 0 && height > 0) {

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))//设置加载图片的尺寸
                    .setAutoRotateEnabled(true) //能否自动根据exif信息旋转图片,一般都设为可以
                    .setPostprocessor(postprocessor) //后处理
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(imageRequest)
                    .build();

            image.setController(controller);
        } else {
            image.setImageURI(uri);
        }
    }


    /**
     * 显示模糊化的图片;
     *
     * @param draweeView
     * @param imgUrl
     * @param iterations
     * @param blurRadius
     */
    public static void showUrlBlur(SimpleDraweeView draweeView, String imgUrl, int iterations, int blurRadius) {
        // Unlike the display methods, this has no empty-url handling or resizing; any exception,
        // such as a null url reaching Uri.parse, is printed and the view is left unchanged.
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius)) //后处理
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();

            draweeView.setController(controller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 打开软键盘
     *
     * @param activity
     * @param view
     */
    public static void openKeyborad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the system service, nothing happens.
        if (imm != null) {
            // Focus is requested first because the keyboard attaches to the focused view.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }


    /**
     * 关闭软键盘
     *
     * @param activity
     * @param view
     */
    public static void closeKeyborad(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding uses the view's window token, so any view attached to the window can close
            // it.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
