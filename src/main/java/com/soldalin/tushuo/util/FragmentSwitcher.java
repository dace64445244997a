/*
 * Keeps a fixed set of BaseFragment pages in one container and shows one at a time by hiding the
 * others. setupFragments must run first. On a fresh start it creates every page through the
 * FragmentFactory and adds them all hidden, tagged "TAG:0", "TAG:1" and so on; after a restore it
 * finds them again by those tags. switchTo then swaps visibility and records the shown page in
 * currentFragment, and the OnTabSelectedListener is told at setup which index is active. release
 * drops every held reference.
 */
package com.soldalin.tushuo.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.soldalin.tushuo.ui.base.BaseFragment;

import java.util.List;

/**
 * Fragment的切换器,用于处理FragmentManager的切换的操作
 */

public class FragmentSwitcher {

    /**
     * Indexed by tab position; slot i holds the fragment tagged "TAG:" + i.
     */
    private BaseFragment[] fragments;
    private FragmentManager fragmentManager;
    /**
     * The page shown by the last switchTo; it stays null until the first switchTo.
     */
    private Fragment currentFragment;
    private OnTabSelectedListener tabListener;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * 设置Fragment切换。
     * 如果有保存的实例,则从FragmentManager中按TAG重新查找之前的Fragment。
     *
     * @param containerId 容器ID
     * @param savedState  判断是否保存实例
     */
    public void setupFragments(int containerId, Bundle savedState, int count, FragmentFactory factory) {
        // count fixes the array size, so every index later passed to switchTo must be below count.
        fragments = new BaseFragment[count];
        if (savedState == null) {
            try {
                // 初始化所有的Fragment
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (int index = 0; index < count; index++) {
                    fragments[index] = factory.createFragment(index);
                    transaction.add(containerId, fragments[index], "TAG:" + index).hide(fragments[index]);
                }
                // commitAllowingStateLoss lets setup run even after the host's state has been
                // saved, but that change is then lost if the state is restored.
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener must be set before this call to hear that index 0 is the starting tab;
            // an exception above is only logged and does not stop this notice.
            if (tabListener != null) {
                tabListener.onTabSelected(0);
            }
        } else {
            // 重新查找Fragment
            for (int index = 0; index < count; index++) {
                // The tags follow the "TAG:" + index scheme used when adding, so each slot gets
                // back the fragment that the FragmentManager restored for that index.
                fragments[index] = findFragmentByTag("TAG:" + index);
                // 通知正在显示的Fragment
                if (!fragments[index].isHidden()) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(index);
                    }
                }
            }
        }
    }

    /**
     * 根据TAG查找存在的Fragment
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseFragment> T findFragmentByTag(String tag) {
        // Scans every fragment the manager holds in order; the first one whose tag equals the
        // given tag is returned, and null comes back when none matches.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.getTag().equals(tag)) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    /**
     * 显示Fragment
     *
     * @param index 序号
     */
    public void switchTo(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Pages start hidden after setupFragments, so the first call only needs to show its
        // target.
        if (currentFragment == null) {
            currentFragment = fragments[index];
            transaction.show(fragments[index]);
        } else {
            // Selecting the page that is already shown adds no operations, so an empty transaction
            // is committed.
            if (fragments[index] != currentFragment) {
                transaction.hide(currentFragment).show(fragments[index]);
            }
        }
        currentFragment = fragments[index];
        transaction.commitAllowingStateLoss();
    }

    /**
     * Nulls every field so no FragmentManager, fragment or listener is kept alive; this should be
     * the last call made on the switcher.
     */
    public void release() {
        fragmentManager = null;
        currentFragment = null;
        fragments = null;
        tabListener = null;
    }

    /**
     * 工厂模式，用于创建某个实例
     */
    public interface FragmentFactory {
        BaseFragment createFragment(int position);
    }

    /**
     * Tab切换
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /**
     * 设置Tab切换监听
     *
     * @param tabListener 监听者
     */
    public void setOnTabSelectedListener(OnTabSelectedListener tabListener) {
        this.tabListener = tabListener;
    }
}
