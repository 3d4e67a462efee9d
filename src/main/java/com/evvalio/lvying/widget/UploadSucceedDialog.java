/*
 * Popup shown after a video upload that offers to finish, share the uploaded video or export the
 * output file. ButterKnife binds its buttons to onClick; finishing, and closing the share popup,
 * both open the owner screen through MainActivity and post a GoEvent for the creation list.
 */
package com.evvalio.lvying.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.GoEvent;
import com.evvalio.lvying.presenter.CreationPresenter;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.view.BaseActivity;
import com.evvalio.lvying.view.MyCreationActivity;
import com.evvalio.lvying.view.fragment.OwnerFragment;

public class UploadSucceedDialog extends BasePopupWindow {


    /**
     * init runs before the fields are assigned; it only inflates and binds the view, so it doesn't
     * need them.
     */
    public UploadSucceedDialog(BaseActivity activity, CreationPresenter presenter,String videoOutFile) {
        super(activity);
        init(activity);
        baseActivity = activity;
        this.presenter = presenter;
        this.videoOutFile = videoOutFile;
    }
    BaseActivity baseActivity;
    CreationPresenter presenter;
    String videoOutFile;
    @Override
    protected void init(BaseActivity activity) {
        super.init(activity);
        View view = View.inflate(activity, R.layout.dialog_upload_succeed,null);
        setContentView(view);
        ButterKnife.bind(this,view);
    }

    @OnClick({R.id.tv_share,R.id.btn_sure, R.id.tv_export})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                dismiss();

                gotoMyCreation();

                break;
            case R.id.tv_share:
                // Sharing needs the presenter's upload result; without one the tap does nothing
                // and this popup stays open. The share link appends the result's id to a fixed web
                // address.
                if (presenter.getUploadVideoResult()==null){return;}
                String shareUrl= "http://www.host.example/web//app/shape?id="+presenter.getUploadVideoResult().getId();
                ShareDialog dialog=new ShareDialog(baseActivity,shareUrl,presenter.getUploadVideoResult().getTitle(),presenter.getUploadVideoResult().getMainPic(),presenter.getUploadVideoResult().getDescription());
                // This popup goes first: its dismiss undims the screen, which the share popup dims.
                dismiss();
                dialog.show();
                // Navigation waits until the share popup is dismissed, however it is closed.
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        gotoMyCreation();
                    }
                });
                break;
            case R.id.tv_export:
                // Hands the output path to FileUtils.saveVideoToDCIM and leaves the popup open.
                FileUtils.saveVideoToDCIM(activity, videoOutFile);
                break;
        }
    }

    private void gotoMyCreation(){
        MainActivity.startActivity(baseActivity, OwnerFragment.class.getSimpleName());
        EventBusCenter.getInstance().post(new GoEvent(MyCreationActivity.class));
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();
        // After the base show runs, the popup is placed at the centre of parent with no offset.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
