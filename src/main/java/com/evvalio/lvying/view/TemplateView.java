/*
 * Callbacks a template screen implements so loaded data can be handed to it: template pages,
 * categories, single template details, ads, city data and upload progress. It also takes requests
 * to open template editing, either by template id or from a prepared creation request. getContext
 * lets the caller reach the screen's Context.
 */
package com.evvalio.lvying.view;

import android.content.Context;

import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.net.request.AddCreationRequest;

import java.util.List;
import java.util.Map;

public interface TemplateView extends BaseView {
    void renderTemplate(List<Template> list, boolean isRefresh);

    void renderTemplateCate(List<TemplateCategory> list);

    void renderTemplateInfo(Template template);

    void go2EditTemplate(long templetId);

    void go2EditTemplate(AddCreationRequest addCreationRequest);

    void renderUpdateVideoProgress(long progress);

    /**
     * Same as the two-argument form, plus the query's typeIds, isQueryLocation and type.
     */
    void renderTemplate(List<Template> list, boolean isRefresh, Map<String, Object> extraData);

    void renderAdList(List<AdInfo> adInfoList);

    void renderCity(String pid);

    void addCityDatas(List<CityBean> list);

    Context getContext();
}
