/*
 * initView builds the horizontal type row, finds or adds the list fragment, and wraps
 * llTemplateType in a LoadingView; initData then shows loading and asks the presenter for types.
 * The presenter answers with showTemplateTypes or showTypesError. Which type is selected lives in
 * each TemplateType's isSelect flag in the shared types list, which the row reads on bind.
 * selectType rewrites every flag, redraws the row and hands the type to the fragment.
 * loadingHelper and listFragment are set in initView, and the later callbacks use them.
 */
package com.soldalin.tushuo.ui.module.Home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.model.TemplateType;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.listgroup.CommonAdapter;
import com.soldalin.tushuo.ui.listgroup.holder.ViewHolder;
import com.soldalin.tushuo.ui.loading.LoadingView;
import com.soldalin.tushuo.ui.loading.RetryListener;
import com.soldalin.tushuo.ui.titlebar.TitleBarConfig;
import com.soldalin.tushuo.ui.titlebar.TitleBarImageStringString;
import com.soldalin.tushuo.util.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

/**
 * A row of template types over a TemplateListFragment; the selected type filters the list. The
 * type whose id is the tId it was opened with starts selected, else the first one.
 */
@RequiresPresenter(TemplateTypePresent.class)
public class TemplateTypeActivity extends BaseActivity<TemplateTypePresent> {

    /**
     * Read from the launch bundle in handleIntent. It is compared as text against each type's id.
     */
    private int tId;
    private String name;

    private final List<TemplateType> types = new ArrayList<>();
    /**
     * Built over the types list, which is refilled in place; selectType notifies it after changing
     * flags.
     */
    private RecyclerView.Adapter typeAdapter;
    private LoadingView loadingHelper;
    private TemplateListFragment listFragment;

    /**
     * The keys must match the ones read in handleIntent.
     */
    public static Bundle createArguments(int tId, String name) {
        return BundleBuilder.of("tId", tId).putString("name", name).build();
    }

    @Override
    public void handleIntent(Bundle bundle) {
        tId = bundle.getInt("tId");
        name = bundle.getString("name");
    }

    @Override
    protected void initTitleBar(TitleBarConfig config) {
        config.setStyle(TitleBarImageStringString.create())
                .setTitle(name);
    }

    @Override
    protected View getActivityContentView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_template_type, parent, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        RecyclerView typesView = findViewById(R.id.rvTemplateTypes);
        typesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new CommonAdapter<TemplateType>(this, R.layout.item_template_type, types) {
            @Override
            protected void convertItem(ViewHolder holder, TemplateType item, int position) {
                holder.setText(R.id.tvTemplateTypeName, item.name);
                holder.getView(R.id.tvTemplateTypeName).setSelected(item.isSelect);
                // The listener is set on every bind, so a recycled row selects the item it now
                // shows.
                holder.itemView.setOnClickListener(v -> selectType(item));
            }
        };
        typesView.setAdapter(typeAdapter);

        // After recreation the fragment manager already holds the fragment in flTemplateList, so
        // it is reused instead of a second one being added.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flTemplateList);
        if (fragment instanceof TemplateListFragment) {
            listFragment = (TemplateListFragment) fragment;
        } else {
            listFragment = new TemplateListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.flTemplateList, listFragment).commit();
        }

        // Through RetryListener, both error and empty taps land here: loading is shown again and
        // the types are reloaded.
        loadingHelper = new LoadingView(findViewById(R.id.llTemplateType), new RetryListener() {
            @Override
            public void onRetry() {
                loadingHelper.showLoading();
                getPresenter().loadTemplateTypes();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadingHelper.showLoading();
        getPresenter().loadTemplateTypes();
    }

    @Override
    protected void setListener() {
    }

    public void showTemplateTypes(List<TemplateType> list) {
        types.clear();
        // A null list counts as empty and shows the empty state.
        if (list != null) {
            types.addAll(list);
        }
        if (types.isEmpty()) {
            loadingHelper.showEmpty();
            return;
        }
        loadingHelper.showContent();
        // Used when no type matches tId.
        TemplateType selected = types.get(0);
        for (TemplateType type : types) {
            // Example: tId 12 matches id "12" but not "012".
            if (String.valueOf(tId).equals(type.id)) {
                selected = type;
                break;
            }
        }
        // Selecting also filters the fragment, so the list first loads with the matched type.
        selectType(selected);
    }

    public void showTypesError(ApiException error) {
        loadingHelper.showError(error);
    }

    private void selectType(TemplateType type) {
        for (TemplateType item : types) {
            // Compared by identity, so only the passed instance is marked; a type that is not in
            // the list leaves every flag false.
            item.isSelect = item == type;
        }
        // The whole row is redrawn because the old and new selected items can be anywhere in it.
        typeAdapter.notifyDataSetChanged();
        listFragment.filterTemplates(type);
    }
}
