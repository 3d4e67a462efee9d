/*
 * Sends user feedback with required content, an optional contact and up to six images. The images
 * are chosen with the Album picker and shown in an ImgGridAdapter grid that calls back here to
 * open the gallery, preview an image or remove one. On submit with images, each one is uploaded
 * through CommonPresenter. When the number of results equals the number of images, their URLs are
 * joined with commas and sent through CommonModel.addFeedback. A successful reply closes the
 * screen; a failed reply with neither msg nor obj opens WxLoginActivity.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.CommonPresenter;
import com.evvalio.lvying.utils.CallBackFunUtil;
import com.evvalio.lvying.utils.FreshImgCallBack;
import com.evvalio.lvying.utils.ResourceUtil;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.utils.ViewUtils;
import com.evvalio.lvying.view.adapter.ImgGridAdapter;
import com.yanzhenjie.album.Album;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements FreshImgCallBack so the grid adapter can call openGallery, previewImg and
 * updateGvImgShow.
 */
public class FeedbackActivity extends BaseActivity implements FreshImgCallBack {


    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.et_content)
    EditText etContent;

    CommonModel commonModel;
    CommonPresenter commonPresenter;


    private ImgGridAdapter adapter;
    private GridView gvImage;
    /**
     * The same list instance is given to the adapter and used as the picker's checked list, so
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Limits both the adapter and the picker's selectCount to six images.
     */
    private final static int maxImgSize = 6;
    private static final int REQUEST_CODE_GALLERY = 100;
    private static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Filled in the order uploads call back, not in image order; cleared at each submit.
     */
    private List<QiniuUploadManager.UploadResult> uploadResults = new ArrayList<>();

    @Override
    public boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);

        ButterKnife.bind(this);

        setCenterTitle(ResourceUtil.getString(R.string.problem_feedback));
        commonModel = new CommonModel();
        commonPresenter = new CommonPresenter(this);

        gvImage = findViewById(R.id.gvImage);
        adapter = new ImgGridAdapter(this, imgList, maxImgSize, this);
        gvImage.setAdapter(adapter);

    }
    @OnClick(R.id.btn_ok)
    public void onclick(View view){

        // Only the content is mandatory; an empty contact is sent as it is.
        if(TextUtils.isEmpty(etContent.getText().toString())){
            ToastUtils.show("反馈内容不能为空");
            return;
        }
        ViewUtils.closeKeyborad(this, etContent);
        ViewUtils.closeKeyborad(this, etContact);
        if(imgList != null && imgList.size() > 0){
         //上传图片再提交
            // 每次提交重新计数，上次（如被拒绝的）提交的结果不算在内
            uploadResults.clear();
            for (String imgPath : imgList) {
                //上传图片，成功回调，加到某个图片上面
                commonPresenter.uploadFile(imgPath, new CallBackFunUtil<QiniuUploadManager.UploadResult>(){
                    @Override
                    public void callBackFun(QiniuUploadManager.UploadResult result) {
                        uploadResults.add(result);
                        // Example: with three images, the third callback makes the size 3, equal
                        // to imgList.size(), and sends the feedback once.
                        if(uploadResults.size() == imgList.size()){
                            //等于时，再进行反馈
                            StringBuilder strImgUrl = new StringBuilder();
                            for (QiniuUploadManager.UploadResult item : uploadResults) {
                                // Null or URL-less results still count toward the total but are
                                // left out of the string, so a, null, c gives "a,c".
                                if(item == null || StringUtils.isEmpty(item.url)) continue;
                                // A comma goes only between URLs, never at the start or end.
                                if(strImgUrl.length() > 0){
                                    strImgUrl.append(",");
                                }
                                strImgUrl.append(item.url);
                            }

                            saveFeedback(etContent.getText().toString(),etContact.getText().toString(),strImgUrl.toString());
                        }
                    }

                    @Override
                    public void callBackFun() {
                    }
                });
            }

        }else {
            //直接反馈数据到后台
            saveFeedback(etContent.getText().toString(),etContact.getText().toString(),"");

        }

    }

    private void saveFeedback(String content,String contact,String imgs){
        commonModel.addFeedback( content, contact,imgs, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<JSONObject> feedbackRespone) {
                if (feedbackRespone.success) {
                    ToastUtils.show("反馈成功");
                    finish();
                } else {
                    // A failed reply carrying neither msg nor obj is treated as not logged in.
                    if (feedbackRespone.msg == null && feedbackRespone.obj == null) {
                        ToastUtils.show("请登录后操作！");
                       WxLoginActivity.go2Activity(getApplication());
                    } else {
                        ToastUtils.show(feedbackRespone.msg);
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                showNetErr();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only gallery results with RESULT_OK are used; preview results are ignored. The list is
        // replaced by the picked paths in reverse order, so picks a, b, c become c, b, a.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            // 有数据返回了，可以获取到选择的照片详细信息
            imgList.clear();
            for (int i = Album.parseResult(data).size() - 1; i >= 0; i--) {
                imgList.add(Album.parseResult(data).get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return commonPresenter;
    }

    @Override
    public void updateGvImgShow(int index) {
        // index must be a valid position in imgList.
        imgList.remove(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openGallery() {
        // Preselects the current images and caps the selection at maxImgSize; the result comes
        // back in onActivityResult.
        Album.album(this)
                .requestCode(REQUEST_CODE_GALLERY)
                .toolBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .selectCount(maxImgSize)
                .columnCount(3)
                .camera(true)
                .checkedList(imgList)
                .start();
    }


    @Override
    public void previewImg(int position)  {
        // Opens the images starting at position, with checking turned off so the selection cannot
        // change from the preview.
        Album.gallery(this)
                .requestCode(REQUEST_CODE_PREVIEW)
                .toolBarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .statusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .checkedList(imgList)
                .currentPosition(position)
                .checkFunction(false)
                .start();
    }

}
