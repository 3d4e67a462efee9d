// Stand-in for com.zhihu.matisse.engine.ImageEngine (Matisse picker by Zhihu, not served here): how
// the picker loads a thumbnail of a picked-from file.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** Shows a thumbnail of the image or video file at path in imageView, about resize pixels wide. */
    void loadThumbnail(Context context, int resize, ImageView imageView, String path);
}
