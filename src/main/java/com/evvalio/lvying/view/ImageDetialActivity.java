/*
 * Full-screen viewer for one image. startActivity passes the URL as the "url" extra, onCreate
 * loads it into a drawee view whose height is set to the screen width, and a tap on the image
 * closes the screen.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.utils.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageDetialActivity extends Activity{

    @BindView(R.id.iv_img)
    SimpleDraweeView ivImg;

    public static void startActivity(Activity context,String url) {
        Intent intent = new Intent(context, ImageDetialActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_image_detial);
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("url");
        ivImg.setImageURI(url);
        // Sets the height in pixels to the screen width. It is set before the first layout pass,
        // so no extra layout request is needed.
        ivImg.getLayoutParams().height = DisplayUtil.getScreenWidth(this);
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
