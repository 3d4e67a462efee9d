/*
 * Shows the act_search_qijing layout and implements the TemplateView callbacks with empty bodies,
 * so the cities, templates, ads and progress values passed to them are dropped. getContext returns
 * null rather than the activity.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.os.Bundle;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.AdInfo;
import com.evvalio.lvying.bean.CityBean;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.bean.TemplateCategory;
import com.evvalio.lvying.net.request.AddCreationRequest;

import java.util.List;
import java.util.Map;

public class SearchQiJingActivity extends BaseActivity implements TemplateView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_qijing);
    }

    @Override
    public void addCityDatas(List<CityBean> cityBeans) {

    }

    @Override
    public void go2EditTemplate(long id) {

    }

    @Override
    public void go2EditTemplate(AddCreationRequest addCreationRequest) {

    }

    @Override
    public void renderAdList(List<AdInfo> adInfos) {

    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh) {

    }

    @Override
    public void renderTemplate(List<Template> templates, boolean isRefresh, Map<String, Object> extraData) {

    }

    @Override
    public void renderTemplateCate(List<TemplateCategory> templateCategories) {

    }

    @Override
    public void renderTemplateInfo(Template template) {

    }

    @Override
    public void renderUpdateVideoProgress(long progress) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void renderCity(String city) {

    }

    /**
     * Returns false, while the search and password screens return true.
     */
    @Override
    public boolean canBack() {
        return false;
    }

}
