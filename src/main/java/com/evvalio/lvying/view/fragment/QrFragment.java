package com.evvalio.lvying.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import com.evvalio.lvying.R;
import com.evvalio.lvying.presenter.QrPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.QrResultActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;

//扫一扫：从相册图片中识别二维码
public class QrFragment extends BaseFragment {

    public static final int REQUEST_PIC_CODE = 0x03;
    // The partner code and the template scan code keep the template's code after this mark.
    private static final String TEMPLATE_MARK = "#&";

    private QrPresenter presenter;

    public static QrFragment newInstance() {
        return new QrFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr;
    }

    @Override
    public void initViews(View root) {
        presenter = new QrPresenter(this);
        root.findViewById(R.id.tv_select_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matisse.from(getActivity())
                        .choose(MimeType.ofImage())
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(new GlideEngine())
                        .forResult(REQUEST_PIC_CODE);
            }
        });
    }

    /**
     * QrActivity hands on the picker's result, since the picker is started from the activity.
     */
    public void onPicked(Intent data) {
        List<String> paths = Matisse.obtainPathResult(data);
        if (paths != null && !paths.isEmpty()) presenter.doQR(paths.get(0));
    }

    public void onQRCodeRead(String text, PointF[] points) {
        Activity activity = getActivity();
        if (activity == null) return;
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show("未识别到二维码");
            return;
        }
        if (text.contains(TEMPLATE_MARK)) {
            TemplateDetailActivity.startActivity(activity, text);
        } else {
            QrResultActivity.startActivityFromQR(activity, text);
        }
        activity.finish();
    }

    @Override
    public QrPresenter getPresenter() {
        return presenter;
    }
}
