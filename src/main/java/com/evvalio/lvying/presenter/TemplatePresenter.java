/*
 * Drives the template screens. It loads category, city, ad and paged template lists, template
 * details, and the results of scanned or free orders, and hands them to TemplateView. Three
 * counters keep paging separate: page for the five-argument list and both searches, pageIndex for
 * the six-argument list, and categoryPageIndex for the seven- and eight-argument lists. Each
 * resets to 1 on a first load and rises by one after every rendered page. Scan and free-order
 * replies are saved as local drafts by addInitVideoCreateion before the editor opens, refused
 * replies go through the onFailResponse override, and a 500 ms timer drives video progress.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.BasePageInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.db.dao.CreationDao;
import com.evvalio.lvying.model.AdModel;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.CreationModel;
import com.evvalio.lvying.model.LocationModel;
import com.evvalio.lvying.model.OrderModel;
import com.evvalio.lvying.model.TemplateModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.TemplateView;
import com.evvalio.lvying.view.WxLoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TemplatePresenter extends BasePresenter<TemplateView> {

    /**
     * Same view passed to the constructor; onFailResponse takes the login screen's context from
     * it.
     */
    TemplateView templateView;
    TemplateModel model;
    OrderModel orderModel;
    CreationModel creationModel;

    /**
     * 添加推荐的模板到草稿箱
     */
    public AddCreationRequest addInitVideoCreateion(Template template)
    {
        // Stamps createTime with the current local time in this pattern, one formatter per call.
        SimpleDateFormat format  =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        AddCreationRequest request = new AddCreationRequest();
        request.videoPath = template.previewVideo;
        request.title = template.name;
        request.orderNo= template.orderNo ;
        request.zipUrl= template.zipUrl;
        request.audioUrl = template.audioUrl;
        request.mainPic = template.mainPic;
        request.display = "1";
        request.createTime  = format.format(new Date());
        // The current user's name is credited as main star, director and actor of the new draft.
        UserInfo userInfo =new UsrModel(view.getContext()).getCurrentUserInfo();
        request.mainStar=userInfo.name;
        request.director=userInfo.name;
        request.playactor=userInfo.name;
        // After add, the record is read back with queryNewOne. Callers take localId from that
        // returned object, not from the request built here.
        CreationDao dao = new CreationDao(this.view.getContext());
        dao.add(request);

        return dao.queryNewOne();
    }

    /**
     * The listener is registered before location starts, so the first result reaches it. It
     * removes itself after one callback, so each call renders the city once.
     */
    public void didGetLocationDataSucceed()
    {
        LocationModel.getInstance().addLocationListener(listener);
        LocationModel.getInstance().startLocation();
    }


    /**
     * One shared instance; because it unregisters itself, each call to didGetLocationDataSucceed
     * adds it back for the next result.
     */
    LocationModel.LocationListener listener = new LocationModel.LocationListener() {

        @Override
        public void onLocationCallback(LocationModel.LocationData locationData) {
            view.renderCity(locationData.city);
            LocationModel.getInstance().removeLocationListener(this);
        }
    };

    /**
     * 获取模板分类列表
     */
    public void getCategoryList(String type)
    {
        // type is passed as the last argument to getTemplateCateList. A successful reply is
        // rendered as is, even with a null obj; an unsuccessful one is replaced below, and only a
        // transport error shows the network error.
        model.getTemplateCateList(new Observer<BaseResponse<List<TemplateCategory>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<List<TemplateCategory>> templtes) {
                if (templtes.success)
                {
                    view.renderTemplateCate(templtes.obj);
                }else
                {
                    // fall back to a built-in category list
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<TemplateCategory>>>(){}.getType();
                    // The literal holds four categories with success set, so the view still gets a
                    // list when the server refuses.
                    BaseResponse<List<TemplateCategory>> mockObj = gson.fromJson("{\"success\":true,\"code\":9999,\"msg\":\"\",\"obj\":[{\"status\":0,\"createTime\":\"2017-10-20 19:24:26\",\"id\":1,\"updateTime\":\"2017-10-20 19:24:26\",\"deleteFlag\":0,\"name\":\"景区\",\"seq\":1},{\"status\":0,\"createTime\":\"2017-10-20 19:28:10\",\"id\":2,\"updateTime\":\"2017-10-20 19:28:11\",\"deleteFlag\":0,\"name\":\"旅行社线路\",\"seq\":2},{\"status\":0,\"createTime\":\"2017-10-20 19:24:49\",\"id\":7,\"updateTime\":\"2017-10-20 19:24:49\",\"deleteFlag\":0,\"name\":\"自驾游\",\"seq\":4},{\"status\":0,\"createTime\":\"2017-10-20 19:24:35\",\"id\":13,\"updateTime\":\"2017-10-20 19:24:36\",\"deleteFlag\":0,\"name\":\"酒店\",\"seq\":9}]} ",type);
                    view.renderTemplateCate(mockObj.obj);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showNetErr();
            }

            @Override
            public void onComplete() {

            }
        },type);
    }

    private CommonModel commonModel;

    /**
     * Every model is built here. CreationModel takes the view's context, so the view must supply
     * one at construction.
     */
    public TemplatePresenter(TemplateView view) {
        super(view);
        this.templateView = view;
        model = new TemplateModel();
        orderModel = new OrderModel();
        creationModel = new CreationModel(view.getContext());
        adModel=new AdModel();
        commonModel = new CommonModel();
    }

    public void didGetTemplateCateListSucceed() {
        // Categories are requested with the fixed type SceneryClassifyType. A city request also
        // starts, and its list is rendered only on success with data; city errors are silent.
        getCategoryList("SceneryClassifyType");

        commonModel.getAllCity(new Observer<BaseResponse<ArrayList<CityBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ArrayList<CityBean>> baseResponse) {
                if (baseResponse.success&&baseResponse.obj!=null)
                {
                    view.addCityDatas(baseResponse.obj);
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
     * Next page for the five-argument didGetTemplateList and both searchTemplateList overloads.
     * Because they share it, switching between them without a first load continues the other's
     * count.
     */
    int page;

    /**
     * 加载模板列表
     */
    public void didGetTemplateList(final long appId, final boolean isFirstLoad, String cityName, String lat, String lng, final String typeId) {
        if (isFirstLoad) {
            pageIndex = 1;
        }
        model.getTemplateList(appId, cityName, pageIndex, lat, lng, typeId, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> response) {
                // A null reply or null obj renders nothing and leaves pageIndex unchanged, so the
                // next call asks for the same page.
                if (response == null || response.obj == null) {
                    return;
                }
                Map<String, Object> extraData = new HashMap<String, Object>();
                extraData.put("typeIds", typeId);
                // Either coordinate is enough: lat "30.2" with an empty lng gives "1", and both
                // empty gives "0".
                if (!StringUtils.isEmpty(lat) || !StringUtils.isEmpty(lng)) {
                    extraData.put("isQueryLocation", "1");
                } else {
                    extraData.put("isQueryLocation", "0");
                }
                view.renderTemplate(response.obj.rows, isFirstLoad, extraData);
                pageIndex++;
            }

            @Override
            public void onComplete() {
                view.competedView();
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }
        });
    }

    /**
     * Separate counter for the six-argument overload, so its paging is independent of page and
     * categoryPageIndex.
     */
    private int pageIndex =1;
    public void didGetTemplateList(final long appId, final boolean isFirstLoad, String cityName, String lat, String lng, final String typeId,final String cId) {
        // Passes an empty type, so this overload shares categoryPageIndex with the eight-argument one.
        didGetTemplateList(appId, isFirstLoad, cityName, lat, lng, typeId, cId,"");
    }
    private int categoryPageIndex =1;
    /**
     * Same flow as the six-argument overload, but it pages with categoryPageIndex and also puts
     * categoryIds and type into extraData.
     */
    public void didGetTemplateList(final long appId, final boolean isFirstLoad, String cityName, String lat, String lng, final String typeId,final String cId,String type) {
        if (isFirstLoad) {
            categoryPageIndex = 1;
        }
        model.getTemplateList(appId, cityName, categoryPageIndex, lat, lng, typeId,cId, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> response) {
                if (response == null || response.obj == null) {
                    return;
                }
                Map<String, Object> extraData = new HashMap<String, Object>();
                extraData.put("typeIds", typeId);
                extraData.put("categoryIds", cId);
                if (!StringUtils.isEmpty(lat) || !StringUtils.isEmpty(lng)) {
                    extraData.put("isQueryLocation", "1");
                } else {
                    extraData.put("isQueryLocation", "0");
                }
                extraData.put("type",type);
                view.renderTemplate(response.obj.rows, isFirstLoad, extraData);
                categoryPageIndex++;
            }

            @Override
            public void onComplete() {
                view.competedView();
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }
        });
    }

    /**
     * Renders without extraData and pages with the shared page field.
     */
    public void didGetTemplateList(final long appId, final boolean isFirstLoad, String cityName, String lat, String lng) {
        if (isFirstLoad) {
            page = 1;
        }
        model.getTemplateList(appId, cityName, page, lat, lng, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> response) {
                if (response == null || response.obj == null) {
                    return;
                }

                view.renderTemplate(response.obj.rows, isFirstLoad);
                page++;
            }

            @Override
            public void onComplete() {
                view.competedView();
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }
        });
    }

    /**
     * proIds and cityId arrive as null from the two-argument overload and are passed on unchanged.
     */
    public void searchTemplateList(boolean isFirstLoad, String key, String proIds, String cityId) {
        if (isFirstLoad) {
            page = 1;
        }
        model.templateListSearch(key, proIds, cityId, page, new MyObserver<BaseResponse<BasePageInfo<Template>>>(this) {
            @Override
            public void onSucceed(BaseResponse<BasePageInfo<Template>> response) {
                if (response == null || response.obj == null) {
                    return;
                }
                view.renderTemplate(response.obj.rows, isFirstLoad);
                page++;
            }

            @Override
            public void onComplete() {
                view.competedView();
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }
        });
    }

    public void searchTemplateList(boolean isFirstLoad, String key) {
        searchTemplateList(isFirstLoad, key, null, null);
    }


    /**
     * Handle of the running progress timer. Each new timer replaces it, and it is disposed when
     * polling stops.
     */
    Disposable disposable;

    /**
     * Renders response.obj without checking the success flag.
     */
    public void didLoadTemplateInfoSucceed(final long appId) {
        model.getTemplateInfo(appId, new MyObserver<BaseResponse<Template>>(this) {
            @Override
            public void onSucceed(BaseResponse<Template> response) {
                view.renderTemplateInfo(response.obj);
            }

            @Override
            public void onComplete() {
                view.competedView();
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.showNetErr();
            }
        });
    }

    /**
     * Last state given to didVideoProgressUpdate.
     */
    int state;

    /**
     * Only code "0000" is handled here: a Template obj is rendered as template info, and a reply
     * with neither msg nor obj shows a login prompt and opens WxLoginActivity. Every other reply
     * with that code, and every other code, goes to BasePresenter's handling.
     */
    @Override
    public void onFailResponse(BaseResponse baseResponse) {
        if ("0000".equals(baseResponse.code)) {
            if (baseResponse.obj instanceof Template) {
                view.renderTemplateInfo((Template) baseResponse.obj);
            } else {
                if (baseResponse.msg == null && baseResponse.obj == null) {
                    ToastUtils.show("请登录后操作！");
                    WxLoginActivity.go2Activity(templateView.getContext());
                } else {
                    super.onFailResponse(baseResponse);
                }
            }
        } else {
            super.onFailResponse(baseResponse);
        }
    }

    public void didVideoProgressUpdate(int state) {
        this.state = state;
        // states 3 and 2 poll the progress every 500 ms, any other state stops polling
        if (state == 3 || state == 2) {
            // interval emits 0, 1, 2 and so on, starting 500 ms after subscribing, and that tick
            // count is what renderUpdateVideoProgress gets. After 1.5 s the view has received 0, 1
            // and 2.
            Observable.interval(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())//事件处理的线程
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Also registered through addDisposable with the presenter's other
                            // subscriptions.
                            addDisposable(d);
                            // Only the newest timer runs: one from an earlier call in state 2 or
                            // 3 is stopped here.
                            if (disposable != null) disposable.dispose();
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long value) {
                            view.renderUpdateVideoProgress(value);
                        }


                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else if (disposable != null && !disposable.isDisposed()) {
            // Only a live timer is disposed here. The field keeps the disposed handle, and
            // disposing it again from the next timer's onSubscribe has no effect in RxJava.
            disposable.dispose();
        }
    }

    public void didGetScanTemplate(String strData) {
        // Null or empty input returns without any request.
        if (TextUtils.isEmpty(strData)) {
            return;
        }

        // split drops trailing empty strings. So "a#&b#&c" sends "b" and "#&xyz" sends "xyz",
        // while "abc#&" splits to one element and sends "abc".
        if (strData.contains("#&")) {
            String[] datas = strData.split("#&");
            if (datas.length > 1) {
                strData = datas[1];
            } else {
                strData = datas[0];
            }
        }

        orderModel.getScanTemplate(strData, new MyObserver<BaseResponse<Template>>(this) {
            @Override
            public void onSucceed(BaseResponse<Template> response) {
                if (response.success && response.obj != null) {
                    view.renderTemplateInfo(response.obj);
                } else {
                    // Qualified with TemplatePresenter.this so the presenter's override handles
                    // the refusal, including the login redirect.
                    TemplatePresenter.this.onFailResponse(response);
                }
                // Reached after both branches; onError also calls competedView, while onComplete
                // does nothing.
                view.competedView();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                view.competedView();
            }
        });
    }

    public void didGetScanOrder(String strData) {
        orderModel.getScanOrder(strData, new Consumer<BaseResponse<Template>>() {
            @Override
            public void accept(BaseResponse<Template> orderBaseResponse) throws Exception {
                // A null reply is ignored and a refused one goes to onFailResponse. Otherwise the
                // draft is saved before rendering, and the editor opens with its localId. Errors
                // are swallowed.
                if (orderBaseResponse != null && !orderBaseResponse.success) {
                    onFailResponse(orderBaseResponse);
                } else if (orderBaseResponse != null) {
                    AddCreationRequest request = addInitVideoCreateion(orderBaseResponse.obj);
                    view.renderTemplateInfo(orderBaseResponse.obj);
                    if (request != null) {
                        view.go2EditTemplate(request.localId);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * 获取 免费模板的创建ID进行，模板视频
     */
    public void didGetFreeTemplateSucceed(long id) {
        // Unlike didGetScanOrder, success is not checked. Any non-null reply is saved as a draft,
        // rendered, and opens the editor with the draft's localId. Errors are silent and
        // competedView is not called.
        orderModel.getFreeOrder(id, new MyObserver<BaseResponse<Template>>(this) {
            @Override
            public void onSucceed(BaseResponse<Template> response) {
                if (response != null) {
                    AddCreationRequest request = addInitVideoCreateion(response.obj);
                    view.renderTemplateInfo(response.obj);
                    if (request != null) {
                        view.go2EditTemplate(request.localId);
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {

            }
        });
    }

    AdModel adModel;

    public void didLoadAdSucceed() {
        // The obj of any non-null reply is rendered without a success check; errors are silent.
        adModel.getAdList(new MyObserver<BaseResponse<List<AdInfo>>>(this) {
            @Override
            public void onSucceed(BaseResponse<List<AdInfo>> response) {
                if (response != null) {
                    view.renderAdList(response.obj);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {

            }
        });
    }
}
