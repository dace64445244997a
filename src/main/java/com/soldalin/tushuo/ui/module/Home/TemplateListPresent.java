/*
 * Pages templates for the category chosen through setTemplateType. Before any type is set,
 * requestPage returns an error response at once without calling the API.
 */
package com.soldalin.tushuo.ui.module.Home;

import io.reactivex.Observable;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.Template;
import com.soldalin.tushuo.model.TemplateType;
import com.soldalin.tushuo.ui.listgroup.base.BaseListPresent;

public class TemplateListPresent extends BaseListPresent<Template, TemplateListFragment> {

    /**
     * Null until setTemplateType is called; its id and flag select the list requested from the
     * API.
     */
    private TemplateType templateType;

    public void setTemplateType(TemplateType type) {
        this.templateType = type;
    }

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    @Override
    public Observable<Response<ListData<Template>>> requestPage(int page) {
        // -90004: no template type selected
        return templateType == null? Observable.just(new Response<>(-90004, null, null)):
                api.getTemplates(templateType.id, templateType.flag, page);
    }
}
