/*
 * Shows a square QR code for a Template and refreshes it every 90 seconds while the screen is
 * alive. onCreate sizes the image to the screen width minus twice dp25, requests a code at once
 * and schedules refreshRunnable, which requests again and reschedules itself. The presenter
 * answers through reCodePic, which encodes id and sn into a url and draws it.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.presenter.PartnerPresenter;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.ZxingUtils;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QrcodePicActivity extends BaseActivity {

    @BindView(R.id.iv_qrcode)
    ImageView ivQrcode;

    private int width;
    private PartnerPresenter presenter;

    private Template template;

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // isDestroy, set in both finish and onDestroy, ends the chain even if a post was
            // already queued.
            if (template != null && !isDestroy) {
                presenter.getQrcode(template.id);
                ivQrcode.postDelayed(refreshRunnable, 90 * 1000);
            }
        }
    };

    public static void startActivity(Context context, Template template) {
        Intent intent = new Intent(context, QrcodePicActivity.class);
        intent.putExtra("temp", template);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_partner_qrcode);
        ButterKnife.bind(this);
        setCenterTitle("扫码");
        // For example, a 1080 px screen with dp25 at 75 px gives a 930 px square, which reCodePic
        // also uses as the bitmap size.
        width = DisplayUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.dp25) * 2;
        ivQrcode.getLayoutParams().width = width;
        ivQrcode.getLayoutParams().height = width;
        ivQrcode.requestLayout();
        presenter = new PartnerPresenter(this);
        template = getIntent().getParcelableExtra("temp");
        ivQrcode.postDelayed(refreshRunnable, 90 * 1000);
        presenter.getQrcode(template.id);
    }

    public void reCodePic(int id, String sn) {
        String url = String.format("http://www.qrhost.example/tripvid.html?code=%d#&%s", id, sn);
        // Drawn black on white with ErrorCorrectionLevel.H, sized width by width to match the
        // square view.
        ivQrcode.setImageBitmap(ZxingUtils.createQRCodeBitmap(url, width, width, "UTF-8", ErrorCorrectionLevel.H, 4, Color.BLACK, Color.WHITE));
        LogUtils2.e(url);
        ToastUtils.show("刷新成功");
    }

    boolean isDestroy;


    @Override
    protected void onDestroy() {
        ivQrcode.removeCallbacks(refreshRunnable);
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Callbacks are removed here as well as in onDestroy, so no refresh runs between finishing
        // and destruction.
        super.finish();
        isDestroy = true;
        ivQrcode.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
