/*
 * Callbacks from an image grid, each addressed by item position, plus a request to open the
 * gallery.
 */
package com.evvalio.lvying.utils;

public interface FreshImgCallBack {

    void updateGvImgShow(int pos);
    void openGallery();
    void previewImg(int pos);
}
