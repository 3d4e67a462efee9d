/*
 * Coordinates the lifecycle of one video creation, keyed by a local id, between local storage
 * (CreationModel), downloads (DownloadModel), token and upload calls (CommonModel and
 * QiniuUploadManager) and the CreationView. Preparing a draft runs downloadAudioAndFile, which
 * stores the audio path and then chains downloadFile to store the unzipped clips; isDownloadFinish
 * later checks that result. Publishing runs didSaveMainUrlSucceed to upload a cover into the
 * shared img field, then uploadVideo or didCreationSaveSucceed, which save img with the draft.
 * Cover uploads run asynchronously, so a save that starts before the cover upload finishes uses
 * whatever img holds at that moment. Most subscriptions are registered through addDisposable so
 * the base presenter can dispose them.
 */
package com.evvalio.lvying.presenter;

import Jni.VideoUitls;

import VideoHandle.EpText;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.DownloadService;
import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.SampleText;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.db.dao.SampleVideoDao;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.DownloadModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.CreationRespone;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.utils.BitmapUtils;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.JsonStrUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.CreationView;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreationPresenter extends BasePresenter<CreationView>{

    /**
     * Next server page to request for the creation list. It is reset to 1 on refresh and
     * incremented after each page response, so a non-refresh load before any refresh asks for page
     * 0.
     */
    int page;
    CreationModel model;
    UsrModel usrModel;
    CommonModel commonModel;
    DownloadModel downloadModel;
    /**
     * All three context-taking models are built from the view's context, so the view must be able
     * to supply a context at construction time.
     */
    public CreationPresenter(CreationView view) {
        super(view);
        model = new CreationModel(view.getContext());
        usrModel = new UsrModel(view.getContext());
        commonModel = new CommonModel();
        downloadModel = new DownloadModel(view.getContext());
    }

    public boolean delCurrentCreation(long localId){
        return model.delCurrentCreation(localId);
    }

    public AddCreationRequest queryVideoCreationByLocalId(long localId){
        return model.queryCreationByLocalId(localId);
    }

    public List<SampleVideo> queryVideoListByLocalId(long localId){
        return model.queryVideosByLocalId(localId);
    }



    /**
     * Returns true only when the audio path is set and every stored clip has a non-zero duration
     * and at least one of path or replacePath. An empty or null clip list counts as unfinished. A
     * clip that fails the check makes this delete the creation's clips, so the caller must
     * download them again; the creation keeps its localId.
     */
    public boolean isDownloadFinish(AddCreationRequest request){
        if(TextUtils.isEmpty(request.audioPath)){
            return false;
        }
        List<SampleVideo> videoList = model.queryVideosByLocalId(request.localId);
        if(videoList != null && !videoList.isEmpty()){
            for(SampleVideo video : videoList ){
                // Each clip is checked on its own. For example, a clip with duration 0 and a path
                // fails, while a clip with duration 5000 and only replacePath passes. The first
                // failing clip ends the loop.
                if(video.duration  == 0 || (TextUtils.isEmpty(video.path) && TextUtils.isEmpty(video.replacePath))){
                    // Deletes by creation id, so every clip of the creation is dropped, not just
                    // the failing one.
                    model.deleteSampleByLocalId(request.localId);
                    return false;
                }

            }
        }else {
            return false;
        }
        return true;
    }
   /**
    * The audio comes from audioUrl, or from movieUrl only when audioUrl is null (an empty string
    * is still used). On success it saves audioPath and starts the zip download, so one listener
    * and progressTag see progress from both stages in turn.
    */
   public void downloadAudioAndFile(final AddCreationRequest creationRequest, final DownloadService.DownloadResultListener listener, final String progressTag){
       LogUtils2.i("下载---Audio and File");
       final long startTime = System.currentTimeMillis();
       downloadModel.downloadAudio(creationRequest.audioUrl == null ? creationRequest.movieUrl : creationRequest.audioUrl, new DownloadModel.ProgressListener() {
           @Override
           public void onProgress(int progress) {
               if(listener != null){
                   listener.onProgress(progress);
               }
           }
       }, progressTag).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<DownloadModel.DownloadResponse>() {
           @Override
           public void onSubscribe(Disposable d) {
                addDisposable(d);
           }

           @Override
           public void onNext(DownloadModel.DownloadResponse response) {
               long endTime = System.currentTimeMillis();

               // Elapsed time is logged in whole seconds by integer division, so 2500 ms is logged
               // as 2s.
               LogUtils2.i("下载音频是否成功:" + (response != null) + ",耗时:"+(endTime - startTime)/1000 + "s");

               if(response != null){
                   creationRequest.audioPath = response.path;
                   // audioComplete is set before the zip download starts, so it reports only the
                   // audio stage, not the whole download.
                   audioComplete = true;
                   model.update(creationRequest);
                   // zipUrl is passed into downloadFile's movieUrl parameter; the package, not the
                   // movie, is downloaded there.
                   downloadFile(creationRequest.localId,creationRequest.zipUrl, listener, progressTag);
               }else {
                   listener.onDownloadFail("下载失败，请确认网络连接后重试。");
               }
           }

           @Override
           public void onError(Throwable e) {
               LogUtils2.i("下载音频异常:" + e.getMessage());
               listener.onDownloadFail("下载失败，请确认网络连接后重试。");
           }

           @Override
           public void onComplete() {

           }
       });
   }

    /**
     * Writes the four credit strings onto the stored creation, then builds timed text overlays for
     * the first stored clip only. The overlays are saved as JSON in that clip's sampleTextStr.
     * Returns the updated clip, or null when the creation has no clips, in which case only the
     * creation record is changed.
     */
    public SampleVideo  saveCreationInfo(long craetionId,String title,String director,String mainStar,String playactor){
        AddCreationRequest creationRequest = model.queryCreationByLocalId(craetionId);
        creationRequest.title = title;
        creationRequest.director = director;
        creationRequest.mainStar = mainStar;
        creationRequest.playactor = playactor;
        model.update(creationRequest);
        SampleVideo sampleVideo = null;
        List<SampleVideo> sampleVideoLsit = model.queryVideosByLocalId(craetionId);
        Log.e("数据库0",new Gson().toJson(sampleVideoLsit));
        if(sampleVideoLsit != null && !sampleVideoLsit.isEmpty()){
            sampleVideo = sampleVideoLsit.get(0);
            // The replacement clip's duration is used when the clip is marked as replaced. The
            // value is divided by 1000 to give seconds, so 8000 becomes 8.0 and every overlay ends
            // at 7.5.
            float duration = sampleVideo.isResplace ? sampleVideo.replaceDuration : sampleVideo.duration;
            duration = duration / 1000;
            int screenWidth = DisplayUtil.getScreenWidth(view.getContext());
            int padding10 = DisplayUtil.dip2px(view.getContext(),10);
            int padding15 = DisplayUtil.dip2px(view.getContext(),15);
            int padding20 = DisplayUtil.dip2px(view.getContext(),20);
            Paint paint = new Paint();
            // paint and rect are shared by all four overlays; each getTextBounds call overwrites
            // rect, so each x must be computed right after its own measurement.
            Rect rect = new Rect();
            //标题
            SampleText sTitle = new SampleText();
            sTitle.content = title;
            // Start times are staggered at 1, 1.5, 2 and 2.5 seconds for title, director, main
            // star and actors.
            sTitle.startTime = 1;
            sTitle.endTIme = duration - 0.5f;
            sTitle.color = EpText.Color.White.getColor();
            sTitle.size = view.getContext().getResources().getDimensionPixelSize(R.dimen.dp20);
            paint.setTextSize(sTitle.size);
            paint.getTextBounds(title,0,title.length(),rect);
            // The box adds two 10dp and two 15dp paddings horizontally and four 10dp paddings
            // vertically. At density 3, a 200px-wide text gives 200 + 60 + 90 = 350px.
            sTitle.width = rect.width() + padding10 * 2 + padding15 * 2;
            sTitle.height = rect.height() + padding10 * 4;
            sTitle.y = view.getContext().getResources().getDimensionPixelOffset(R.dimen.dp40);
            // Only the measured text width is centred, not the padded box width. On a 1080px
            // screen a 200px text gives x = (1080 - 200) / 2 = 440.
            sTitle.x = (screenWidth - rect.width())/2;

            //导演
            SampleText sDirector = new SampleText();
            sDirector.content = director + " 导演作品";
            sDirector.startTime = 1.5f;
            sDirector.endTIme = duration - 0.5f;
            sDirector.color = EpText.Color.White.getColor();
            sDirector.size = view.getContext().getResources().getDimensionPixelSize(R.dimen.dp15);
            paint.setTextSize(sDirector.size);
            paint.getTextBounds(sDirector.content,0,sDirector.content.length(),rect);
            sDirector.width = rect.width() + padding10 * 2 + padding15 * 2;
            sDirector.height = rect.height() + padding10 * 4;
            // Each line starts at the previous line's y plus its height minus 20dp, so consecutive
            // boxes overlap by 20dp and stack downward from the title.
            sDirector.y = sTitle.y + sTitle.height - padding20;
            sDirector.x = (screenWidth - rect.width())/2;

            //主演
            SampleText sMainStart = new SampleText();
            sMainStart.content = "主演 " + mainStar;
            sMainStart.startTime = 2;
            sMainStart.endTIme = duration - 0.5f;
            sMainStart.color = EpText.Color.White.getColor();
            sMainStart.size = view.getContext().getResources().getDimensionPixelSize(R.dimen.dp15);
            paint.setTextSize(sMainStart.size);
            paint.getTextBounds(sMainStart.content,0,sMainStart.content.length(),rect);
            sMainStart.width = rect.width() + padding10 * 2 + padding15 * 2;
            sMainStart.height = rect.height() + padding10 * 4;
            sMainStart.y = sDirector.y + sDirector.height - padding20;
            sMainStart.x = (screenWidth - rect.width())/2;

            //演员
            SampleText sPlayAc = new SampleText();
            sPlayAc.content = "演员 " + playactor;
            sPlayAc.startTime = 2.5f;
            sPlayAc.endTIme = duration - 0.5f;
            sPlayAc.color = EpText.Color.White.getColor();
            sPlayAc.size = view.getContext().getResources().getDimensionPixelSize(R.dimen.dp15);
            paint.setTextSize(sPlayAc.size);
            paint.getTextBounds(sPlayAc.content,0,sPlayAc.content.length(),rect);
            sPlayAc.width = rect.width() + padding10 * 2 + padding15 * 2;
            sPlayAc.height = rect.height() + padding10 * 4;
            sPlayAc.y = sMainStart.y + sMainStart.height - padding20;
            sPlayAc.x = (screenWidth - rect.width())/2;

            List<SampleText> textList = new ArrayList<>(4);
            textList.add(sTitle);
            textList.add(sDirector);
            textList.add(sMainStart);
            textList.add(sPlayAc);
            // The JSON keeps list order: title, director, main star, actors.
            sampleVideo.sampleTextStr = JsonStrUtils.sample2Json(textList);
            model.updateSample(sampleVideo);

        }
        return sampleVideo;
    }


    /**
     * Saves the draft's details through the model; the view navigates only when the model emits
     * true. A false result or an error produces no feedback.
     */
    public void didGo2CreationActivity(final long localId, String title, String director, String mainStar, String playactor,String labels,String labelIds,String videoPath){
        model.save(localId, title, director, mainStar, playactor, labels, labelIds, videoPath, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if(aBoolean) {
                    view.render2CreationActivity();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Downloads and unzips the clip package. When the emitted list is non-null, it replaces the
     * creation's stored clips and hands the same list to the listener. A null list is only logged;
     * the listener hears neither success nor failure.
     */
    public void downloadFile(final long localId, final String movieUrl, final DownloadService.DownloadResultListener listener, final String progressTag){
        final long startTime = System.currentTimeMillis();
        downloadModel.downloadAndUnZip(movieUrl, new Observer<List<SampleVideo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(List<SampleVideo> videoList) {
                long endTime = System.currentTimeMillis();
                LogUtils2.i("下载视频是否成功:" + (videoList != null) + ",耗时:"+(endTime - startTime)/1000 + "s");
                if(videoList != null){
                    SampleVideoDao dao = new SampleVideoDao(view.getContext());
                    // Clearing old rows first keeps a repeated download from leaving clips from an
                    // earlier attempt beside the new ones.
                    dao.delByCreationId(localId);
                    for(int i =0;i<videoList.size();i++){
                        SampleVideo video = videoList.get(i);
                        video.creationId = localId;
                        // Position follows the order the model returned, so the first clip in the
                        // package gets position 0.
                        video.position = i;
                        dao.add(video);
                    }
                    if(listener != null){
                        listener.onSamples(videoList);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils2.i("视频下载失败---》" + e.getMessage());
                if(listener != null){
                    listener.onDownloadFail("视频包下载失败，请确认网络连接后重试。");
                }
            }

            @Override
            public void onComplete() {

            }
        },
       new DownloadModel.ProgressListener() {
           @Override
           public void onProgress(int progress) {
               if(listener != null){
                   listener.onProgress(progress);
               }
               LogUtils2.d("handle progress = " + progress );
           }
       },progressTag);
    }

    /**
     * Cover URL used when saving a creation. It stays null until didSaveMainUrlSucceed uploads a
     * cover, so saves made before that upload succeeds keep the draft's own cover.
     */
    String img;
    /**
     * 视频合成完成，将标题、图片等信息存储在本地
     * @param localId
     * @param title
     * @param movieUrl
     */
    public void  didCreationSaveSucceed(final long localId,final String title,final String movieUrl,final boolean isShareToCircle) {
        // Runs the local save on an io thread and reports on the main thread. competedView follows
        // a successful save, and showNetErr follows an exception thrown by save.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // img is read when the save runs, so it holds a cover only if
                // didSaveMainUrlSucceed has already finished.
                model.save(localId, title,img,movieUrl,isShareToCircle);
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetErr();
                    }

                    @Override
                    public void onComplete() {
                        view.competedView();
                    }
                });
    }

    /**
     * 上传封面图（未指定时取视频缩略图），成功后更新本地作品的封面地址
     * @param localId
     * @param movieUrl
     * @param mainUrl
     */
    public void  didSaveMainUrlSucceed(final long localId,final String movieUrl,final String mainUrl) {
        LogUtils2.e("正在上传封面！---------");
        // Fetches an upload token, picks the image to send and uploads it. The image is mainUrl
        // when given; otherwise a thumbnail is taken from movieUrl and written to a temp file. On
        // success the returned URL goes into img and the draft's mainPic. Errors are only logged.
        commonModel.getUploadTokenObservable()
                .flatMap(new Function<BaseResponse<QiniuTokenResponse>, ObservableSource<String[]>>() {
                    @Override
                    public ObservableSource<String[]> apply(final BaseResponse<QiniuTokenResponse> qiniuTokenResponseBaseResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<String[]> emitter) throws Exception {
                                // If the token call reports failure, or no thumbnail can be made,
                                // this inner source emits nothing and does not complete, so no
                                // upload is attempted and the view gets no callback.
                                if(qiniuTokenResponseBaseResponse.success){
                                    if(TextUtils.isEmpty(mainUrl)) {
                                        Bitmap bitmap = VideoUitls.getVideoThumbnail(movieUrl);
                                        if (bitmap != null) {
                                            File file = FileUtils.getTempImageFile();
                                            String path = file.getAbsolutePath();
                                            BitmapUtils.write(bitmap, path);
                                            // The two-element array carries the file path and the
                                            // token; the next step reads them as objects[0] and
                                            // objects[1].
                                            emitter.onNext(new String[]{path, qiniuTokenResponseBaseResponse.obj.uptoken});
                                            emitter.onComplete();
                                        }
                                    }else{
                                        emitter.onNext(new String[]{mainUrl, qiniuTokenResponseBaseResponse.obj.uptoken});
                                        emitter.onComplete();
                                    }
                                }
                            }
                        });

                    }
                })
                .flatMap(new Function<String[], ObservableSource<QiniuUploadManager.UploadResult>>() {
                    @Override
                    public ObservableSource<QiniuUploadManager.UploadResult> apply(final String[] objects) throws Exception {
                        return QiniuUploadManager.getInstance().put(objects[0], null, objects[1]);
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QiniuUploadManager.UploadResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(QiniuUploadManager.UploadResult uploadResult) {
                        // A result that is not marked succeeded is ignored, so img keeps its
                        // earlier value.
                        if(uploadResult != null && uploadResult.isSucceed){
                            img = uploadResult.url;
                            AddCreationRequest request = model.queryCreationByLocalId(localId);
                            request.mainPic = img;
                            model.update(request);
                            LogUtils2.e("上传封面成功！----------------");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils2.e("上传封面失败！----------------");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 将创建的标签信息存入数据库
     * @param localId
     * @param tags
     * @param tag_ids
     */
    public void updateCreationLabel(long localId,String tags,String tag_ids){
        // Read, modify and write on the local record; only the two tag fields change.
        AddCreationRequest request = model.queryCreationByLocalId(localId);
        request.tag_ids = tag_ids;
        request.tags = tags;
        model.update(request);
    }

    /**
     * 将样片信息更新到数据库
     * @param sampleVideo
     */
    public void uploadSampe(SampleVideo sampleVideo){
        Log.e("数据库","1");
        model.updateSample(sampleVideo);
    }

    /**
     * Server reply from the last successful submit. It stays null until uploadVideo succeeds and
     * is read through getUploadVideoResult.
     */
    CreationRespone uploadVideoResult;
    /**
     * Set to true by downloadAudioAndFile once the audio is saved; nothing in this presenter
     * resets it.
     */
    public boolean audioComplete = false;
    /**
     * Gets a token, saves the draft locally with img, uploads the draft's videoPath file, stores
     * the uploaded URL as movieUrl and submits the creation. All of this runs on io threads;
     * results reach the view on the main thread. A successful submit keeps the server reply and
     * deletes the local draft.
     */
    public void uploadVideo(final long localId,final String creationDesc,final String movieUrl,final boolean isShareToCircle){
        commonModel.getUploadTokenObservable()
                .flatMap(new Function<BaseResponse<QiniuTokenResponse>, ObservableSource<QiniuUploadManager.UploadResult>>() {
                    @Override
                    public ObservableSource<QiniuUploadManager.UploadResult> apply(final BaseResponse<QiniuTokenResponse> tokenResponseObj) throws Exception {
                        // The local save happens inside the chain, after the token arrives and
                        // before the upload, so the draft already has the description and cover
                        // even if the upload fails.
                        model.save(localId, creationDesc,img,movieUrl,isShareToCircle);
                        AddCreationRequest request = model.queryCreationByLocalId(localId);
                        // A response without obj leaves the token empty, and the upload is still
                        // attempted with it.
                        String uptoken = "";
                        if(tokenResponseObj.obj != null) {
                            LogUtils2.i("------------->上传流程：获取token成功");
                            uptoken = tokenResponseObj.obj.uptoken;
                            commonModel.saveQiniuToken(uptoken);
                        }
                        return QiniuUploadManager.getInstance().put(request.videoPath, null, uptoken);
                    }
                })
                .flatMap(new Function<QiniuUploadManager.UploadResult, ObservableSource<BaseResponse<CreationRespone>>>() {
                    @Override
                    public ObservableSource<BaseResponse<CreationRespone>> apply(final QiniuUploadManager.UploadResult uploadResult) throws Exception {
                        // An upload result not marked succeeded is turned into a synthetic
                        // response with success false and isProgress true, so onNext shows it as
                        // progress. For example, present = 40 leads to renderUploadProgress(40).
                        if(uploadResult.isSucceed) {
                            AddCreationRequest request = model.queryCreationByLocalId(localId);
                            // The local record's movieUrl changes from the local movie to the
                            // uploaded URL before the request is built.
                            request.movieUrl = uploadResult.url;
                            model.update(request);
                            LogUtils2.i("------------->上传流程：开始提交-----》ThreadName" + Thread.currentThread().getName());
                            return model.getAddCreationObservable(request);
                        }else{
                            return Observable.create(new ObservableOnSubscribe<BaseResponse<CreationRespone>>() {
                                @Override
                                public void subscribe(ObservableEmitter<BaseResponse<CreationRespone>> emitter) throws Exception {
                                    BaseResponse<CreationRespone> response = new BaseResponse();
                                    response.success = false;
                                    CreationRespone creationRespone = new CreationRespone();
                                    creationRespone.isProgress = true;
                                    creationRespone.progress = uploadResult.present;
                                    response.obj = creationRespone;
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                }
                            });
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<CreationRespone>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<CreationRespone> response) {
                        // The local draft is deleted only after the server accepts the submit; a
                        // failure keeps it for a retry.
                        if(response.success){
                            LogUtils2.i("------------->上传流程：提交成功");
                            uploadVideoResult = response.obj;
                            view.renderSucceedView();
                            model.delCurrentCreation(localId);
                        }else{
                            if(response.obj != null && response.obj.isProgress){
                                view.renderUploadProgress(response.obj.progress);
                            }else{
                                // A server-side rejection shows the server's msg; progress
                                // responses never reach this branch.
                                ToastUtils.show(response.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils2.i("------------->上传流程：提交失败");
                        view.showUploadFailTips();
                    }

                    @Override
                    public void onComplete() {
                        // This runs after any completion, including one whose last response was a
                        // rejection or a progress update.
                        view.competedView();
                    }
                });
    }

    /**
     * from == 2 loads the paged server list; any other value loads the unpaged order list, which
     * only responds to refresh calls.
     */
    public void didloadCreationListSucceed(int from, final boolean isRefresh){
        if(isRefresh){
            page = 1;
        }
        if(from == 2){
            model.getCreationList(page, new Observer<BaseResponse<BasePageInfo<AddCreationRequest>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(BaseResponse<BasePageInfo<AddCreationRequest>> creationListBaseResponse) {
                    if(creationListBaseResponse.obj != null) {
                        view.renderCreationList(creationListBaseResponse.obj.rows,isRefresh);
                    }
                    // The page advances even when the response has no obj, so an empty reply still
                    // moves to the next page.
                    page++;
                }

                @Override
                public void onError(Throwable e) {
                    view.showNetErr();
                }

                @Override
                public void onComplete() {
                    view.competedView();
                }
            });
        }else{
            if(!isRefresh){
                return;
            }
            model.getOrderList(new Observer<List<AddCreationRequest>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<AddCreationRequest> addCreationRequests) {
                    if(addCreationRequests != null) {
                        view.renderCreationList(addCreationRequests,isRefresh);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    view.showNetErr();
                }

                @Override
                public void onComplete() {
                    view.competedView();
                }
            });
        }
    }

    /**
     * The progress dialog opened here is closed from onComplete or onError. A successful response
     * with success=false closes it without showing anything.
     */
    public void didDelCreationSucceed(final long creationId){
        view.showProgressDialog();
        // A success reuses renderSucceedView, the same view callback that uploadVideo uses after a
        // submit.
        model.delCreation(creationId, new MyObserver<BaseResponse>(this) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable responeThrowable) {
                view.hideProgressDialog();
                ToastUtils.show(R.string.del_creation_fail_tips);
            }

            @Override
            public void onSucceed(BaseResponse creationRespone) {
                if(creationRespone.success){
                    view.renderSucceedView();
                }
            }

            @Override
            public void onComplete() {
                view.hideProgressDialog();
            }
        });
    }


    /**
     * Sends the edited creation to the server behind a progress dialog. The dialog closes in
     * onComplete or onError. A success passes the server's reply to renderSucceedView, while a
     * success=false reply closes the dialog with no message.
     */
    public void didUpdateCreationSucceed(AddCreationRequest creationRequest){
        view.showProgressDialog();
        model.updateCreation(creationRequest, new MyObserver<BaseResponse<CreationRespone>>(this) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable responeThrowable) {
                view.hideProgressDialog();
                ToastUtils.show("修改失败");
            }

            @Override
            public void onSucceed(BaseResponse<CreationRespone> creationRespone) {
                if(creationRespone.success){
                    view.renderSucceedView(creationRespone.obj);
                }
            }

            @Override
            public void onComplete() {
                view.hideProgressDialog();
            }
        });
    }


    /**
     * Returns null until an uploadVideo submit has succeeded in this presenter instance.
     */
    public CreationRespone getUploadVideoResult(){
        return uploadVideoResult;
    }
}
