/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it, and hands the
 * resulting file path to a ChoiceListener. Construction immediately shows a two-item dialog whose
 * choice goes to onClick, which starts the camera or gallery activity on the host Activity. The
 * host must forward its onActivityResult calls here. There the request code picks the branch:
 * camera and gallery results go either straight to the listener or into beginCrop, whose result
 * comes back with CROP_IMAGE_REQUEST_CODE. photoPath, photoUri and upload_image_path carry state
 * between these calls.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.evvalio.lvying.utils.FileUtils;
import com.example.thridlib.clipimage.ClipImageActivity;

/**
 * 图片选择器的封装，主要功能包括拍照、相册
 */

public class PhotoChoice {

    /**
     * Aspect ratio and output size for the cropper, defaulting to 1:1 and 640; outputX is passed
     * as the crop's maxWidth.
     */
    private int aspectX = 1, aspectY = 1, outputX = 640, outputY = 640;  //与裁剪相关的数值（初始化默认裁剪为1:1,640大小 ）
    /**
     * Once set, every later crop reuses it, and the gallery branch without cropping also
     * overwrites it with the picked file's path.
     */
    public String upload_image_path = null;  //裁剪后的图片路径，在裁剪选择后作为监听器返回值
    public static final int CROP_IMAGE_REQUEST_CODE = 100;
    public static final int GALLERY_IMAGE_REQUEST_CODE = 88;
    public static final int CAMERA_IMAGE_REQUEST_CODE = 99;
    private Uri photoUri;
    /** The file behind photoUri, where the camera writes. */
    private String photoPath;

    Activity mContext;
    ImageView imageView = null;
    ChoiceListener listener;
    /**
     * When true, camera and gallery results are cropped before the listener is called; defaults to
     * true.
     */
    private boolean isStartCrop = true;

    public PhotoChoice(Activity context, ChoiceListener listener) {
        this.mContext = context;
        this.listener = listener;
        imageView = null;
        new AlertDialog.Builder(context).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item index 0 is the camera and 1 the gallery, matching the cases in onClick.
                PhotoChoice.this.onClick(which);
            }
        }).create().show();
    }

    public void onClick(int id) {
        Intent intent;
        switch (id) {
            case 0:

                // Kept in a field because the camera writes to this file, and the result handler
                // reads it back from here.
                // A content:// uri from the FileProvider: a file:// uri may not leave the app.
                photoPath = FileUtils.getTempImageFile().getAbsolutePath();
                photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",
                        new java.io.File(photoPath));
                // Without a uri there is nowhere for the camera to write, so nothing is launched.
                if (photoUri == null) {
                    return;
                }
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Lets the camera app write into the content uri it receives.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The result returns to the host Activity, which has to pass it to
                // onActivityResult below.
                mContext.startActivityForResult(intent, CAMERA_IMAGE_REQUEST_CODE);
                break;

            case 1:
                // Picks one image from the shared external image collection; the chosen content
                // uri comes back in the result's data.
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                mContext.startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);
                break;
        }
    }

    /**
     * requestCode picks the branch, and each branch reports a file path to the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop reports nothing.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {
            if (data != null) {
                // Any failure while resolving the uri is only logged, so the listener is not
                // called.
                try {
                    Log.e("相册回调成功A", "" + data.getData());
                    if (data.getData() != null) {
                        // The content uri is resolved to a file path through FileUtils, since both
                        // the cropper and the listener take paths.
                        if(isStartCrop()){
                            Log.e("相册回调成功B", FileUtils.getImageAbsolutePath(mContext, data.getData()));
                            startPhotoZoom(FileUtils.getImageAbsolutePath(mContext, data.getData()));
                        }
                        else {
                            Log.e("相册回调成功C", upload_image_path = FileUtils.getImageAbsolutePath(mContext, data.getData()));
                            if(listener!=null)
                                listener.choiceSuccess(upload_image_path);
                        }

                    }
                } catch (Exception e){
                    Log.e("相册回调异常", e+"");
                }

            }
        } else if (requestCode == CAMERA_IMAGE_REQUEST_CODE) {
            // photoUri is set only when onClick launched the camera, and photoPath holds the file
            // the camera wrote.
            if (photoUri != null) {
                if(isStartCrop()){
                    startPhotoZoom(photoPath);
                }
                else {
                    if(listener!=null)
                        listener.choiceSuccess(photoPath);
                }
            }
        } else if (requestCode == CROP_IMAGE_REQUEST_CODE) {
            // A crop result reports upload_image_path, the output path fixed in beginCrop, not
            // anything read from data.
            if (data != null) {
                if(listener!=null)
                    listener.choiceSuccess(upload_image_path);
            }
        }
    }

    public boolean isStartCrop() {
        return isStartCrop;
    }

    public void setIsStartCrop(boolean startCrop) {
        isStartCrop = startCrop;
    }

    public void startPhotoZoom(String imagePath) {
        beginCrop(imagePath);

    }

    private void beginCrop(String path) {
        // The first crop picks a new temp file; later crops write to the same path.
        if (TextUtils.isEmpty(upload_image_path)) {
            upload_image_path = FileUtils.getTempImageFile().getAbsolutePath();
        }

        // The cropped image is written to upload_image_path, and completion returns as
        // CROP_IMAGE_REQUEST_CODE.
        ClipImageActivity.prepare()
                .aspectX(aspectX)
                .aspectY(aspectY)
                .maxWidth(outputX)
                .inputPath(path)
                .outputPath(upload_image_path)
                .startForResult(mContext, CROP_IMAGE_REQUEST_CODE);
    }

    public interface ChoiceListener{
        /**
         * Receives the absolute path of the final image, cropped or not.
         */
        void choiceSuccess(String path);
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }

}
