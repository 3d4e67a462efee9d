/*
 * Manages video creations both on the server, through CreationApi, and in the local database,
 * through CreationDao and SampleVideoDao. Network calls run on the io scheduler and report on the
 * main thread. Local reads and writes either run directly on the caller's thread or are wrapped in
 * Observables with the same scheduling. The same AddCreationRequest type serves as the locally
 * stored record and as the source of the addCreation form. The eight-argument save and update hold
 * the CreationModel class lock around their writes.
 */
package com.evvalio.lvying.model;

import android.content.Context;
import android.text.TextUtils;

import com.evvalio.lvying.app.Constants;
import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.OrderListBean;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.bean.TagBean;
import com.evvalio.lvying.bean.TagListBean;
import com.evvalio.lvying.db.dao.CreationDao;
import com.evvalio.lvying.db.dao.SampleVideoDao;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.CreationApi;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.CreationRespone;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreationModel extends BaseModel {
    CreationApi api = LvyingNetClient.getInstance().obtainClient()
            .create(CreationApi.class);
    CreationDao dao;
    SampleVideoDao sampleVideoDao;
    Context context;
    public CreationModel(Context context){
        dao = new CreationDao(context);
        sampleVideoDao = new SampleVideoDao(context);
        this.context = context;
    }

    public void saveCreationToDb(AddCreationRequest creation){
        dao.add(creation);
    }

    public AddCreationRequest queryCreationByLocalId(long localId){
        return dao.queryByLocalId(localId);
    }

    /**
     * Local ids key both tables: the creation's localId is the creation id by which SampleVideoDao
     * queries and deletes samples.
     */
    public List<SampleVideo> queryVideosByLocalId(long localId){
        return sampleVideoDao.querySampleByCreationId(localId);
    }

    public void deleteSampleByLocalId(long localId){
        sampleVideoDao.delByCreationId(localId);
    }

    /**
     * Builds the form with getAddCreationObservable, then sends it on the io scheduler and reports
     * the result on the main thread.
     */
    public void addCreation(AddCreationRequest creation, MyObserver<BaseResponse<CreationRespone>> observer) {
        getAddCreationObservable(creation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends only the id, under the key "id". The local database is not touched, so a matching
     * local record stays until delCurrentCreation removes it.
     */
    public void delCreation(long creationId, MyObserver<BaseResponse> observer) {
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("id", creationId);
        api.delCreation(parmas)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only id and display are sent, so other edits to the creation are not pushed by this call.
     * display holds "1" or "0" as the save methods set it.
     */
    public void updateCreation(AddCreationRequest creation, MyObserver<BaseResponse<CreationRespone>> observer) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", creation.id);
        params.put("display", creation.display);
        api.updateCreation(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void updateSample(SampleVideo s) {
        sampleVideoDao.updateByCreationId(s);
    }

    /**
     * Builds the form fields from the creation without subscribing. mainPic is left out when it is
     * empty, other fields are copied as they are, and any null values are dropped just before the
     * request is built.
     */
    public Observable<BaseResponse<CreationRespone>> getAddCreationObservable(AddCreationRequest creation){
        HashMap<String, String> params = new HashMap<>();
        params.put("description", creation.description);
        params.put("director", creation.director);
        params.put("display", creation.display);
        if(!TextUtils.isEmpty(creation.mainPic)){
            params.put("mainPic", creation.mainPic);
        }
        params.put("mainStar", creation.mainStar);
        params.put("movieUrl", creation.movieUrl);
        params.put("orderNo", creation.orderNo);
        params.put("playactor", creation.playactor);
        // tags and tag_ids are chosen together. When tags is empty, the default tag "旅影" with id
        // "1" is sent instead, so the form always carries a tag.
        if(!TextUtils.isEmpty(creation.tags)){
            params.put("tags", creation.tags);
            params.put("tag_ids", creation.tag_ids);
        }else{
            params.put("tags", "旅影");
            params.put("tag_ids", "1");
        }
        params.put("title", creation.title);
        // Retrofit rejects a null @FieldMap value, so fields the creation lacks are left out.
        params.values().removeAll(java.util.Collections.singleton(null));
        return api.addCreation(params);
    }

    /**
     * 保存成旅影
     */
    public void save(final long localId, final String audioUrl, final String orderNo, final String title, final String director, final String mainStar, final String playactor, final String zipUrl, Observer<Boolean> observer){
        // Runs the load-modify-write on the io scheduler. An exception thrown by the DAO inside
        // subscribe reaches the observer's onError instead of the emitted true.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                AddCreationRequest c;
                // localId 0 means a new record; any other value loads the stored one. The listed
                // fields overwrite it before dao.add writes it back, and display is always set to
                // "1". Read and write hold the lock that update takes, so the audio path that a
                // download saves meanwhile is not written over.
                synchronized (CreationModel.class) {
                    if(localId != 0){
                        c = dao.queryByLocalId(localId);
                    }else{
                        c = new AddCreationRequest();
                    }
                    c.title = title;
                    c.display = "1";
                    c.director = director;
                    c.mainStar = mainStar;
                    c.playactor = playactor;
                    c.orderNo = orderNo;
                    c.zipUrl = zipUrl;
                    c.audioUrl = audioUrl;
                    dao.add(c);
                }
                // One item is emitted and onComplete is not called, so observers should act in
                // onNext rather than wait for completion.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 更新本地作品的描述、封面、视频路径和展示状态
     */
    public void save(long localId, String descript, String picurl, String zipurl, boolean isDisplay){
        // Unlike the eight-argument save, this one runs synchronously on the caller's thread
        // without the class lock. The record for localId must already exist, since c is
        // dereferenced right away.
        AddCreationRequest c = dao.queryByLocalId(localId);
        // Without an uploaded cover the draft keeps the cover it has (the template's).
        if (!TextUtils.isEmpty(picurl)) c.mainPic = picurl;
        c.description = descript;
        // The zipurl argument is stored as videoPath, while the other save stores its zipUrl
        // argument in the zipUrl field.
        c.videoPath = zipurl;
        // For example, isDisplay false stores "0", which updateCreation later sends as display.
        c.display = isDisplay ? "1" : "0";
        dao.add(c);
    }

    /**
     * Takes the same class lock as the eight-argument save, so a whole-record write from here and
     * a load-modify-write there cannot interleave.
     */
    public void update(AddCreationRequest c){
        synchronized (CreationModel.class) {
            dao.add(c);
        }
    }

    /**
     * Returns the DAO's result for deleting the local record. Sample videos for the same id are
     * removed separately by deleteSampleByLocalId.
     */
    public boolean delCurrentCreation(long localId){
        return dao.delByLocalId(localId);
    }

    /**
     * Passing null lets the other overload create the parameter map.
     */
    public void getCreationList(int page, Observer<BaseResponse<BasePageInfo<AddCreationRequest>>> observer){
        getCreationList(page, null, observer);
    }

    /**
     * current and size are written into the given map, overwriting any values the caller put under
     * those keys and changing the caller's own map. page is sent unchanged and size is
     * Constants.NUMBER.PAGE_SIZE.
     */
    public void getCreationList(int page, Map<String, Object> params,  Observer<BaseResponse<BasePageInfo<AddCreationRequest>>> observer){
        if(params == null){
            params = new HashMap<>();
        }
        params.put("current", page);
        params.put("size", Constants.NUMBER.PAGE_SIZE);
        api.getCreationList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void getOrderList(Observer<List<AddCreationRequest>> observer){
        // Emits the locally stored list, newest first, whenever the server answers, even
        // when success is false; a network error counts as such an answer, so drafts show offline.
        api.getOrderList().subscribeOn(Schedulers.io())
                .onErrorReturnItem(new BaseResponse<BasePageInfo<OrderListBean>>()).flatMap(new Function<BaseResponse<BasePageInfo<OrderListBean>>, ObservableSource<List<AddCreationRequest>>>() {
            @Override
            public ObservableSource<List<AddCreationRequest>> apply(final BaseResponse<BasePageInfo<OrderListBean>> basePageInfoBaseResponse) throws Exception {
                return Observable.create(new ObservableOnSubscribe<List<AddCreationRequest>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<AddCreationRequest>> e) throws Exception {
                        if(basePageInfoBaseResponse.success && basePageInfoBaseResponse.obj != null){
                            List<OrderListBean> arr = basePageInfoBaseResponse.obj.rows;
                            //TODO /本地数据处理
                        }
                        e.onNext(dao.queryListByCreateTimeDesc());
                        e.onComplete();
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * A size of 1000 asks for up to 1000 tags in one page, and page still selects which page is
     * returned.
     */
    public void getTagList(int page, Observer<BaseResponse<TagListBean>> observer){
        HashMap<String, Object> params = new HashMap<>();
        params.put("current", page);
        params.put("size", 1000);
        api.getTagList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void addTag(String tag, Observer<BaseResponse<TagBean>> observer){
        api.addTag(tag).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Runs the same local query as getOrderList without contacting the server, emitting the list
     * once and then completing.
     */
    public void getCreationListFromLocal(Observer<List<AddCreationRequest>> observer) {
        Observable.create(new ObservableOnSubscribe<List<AddCreationRequest>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AddCreationRequest>> e) throws Exception {
                e.onNext(dao.queryListByCreateTimeDesc());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Null or empty input does nothing. Each creation is written with dao.add in list order, on
     * the caller's thread and outside the class lock.
     */
    public void updateCreationList(List<AddCreationRequest> creations) {
        if (creations == null || creations.size() <= 0) {
            return;
        }
        for (int i = 0; i < creations.size(); i++) {
            AddCreationRequest creation = creations.get(i);
            dao.add(creation);
        }
    }

}
