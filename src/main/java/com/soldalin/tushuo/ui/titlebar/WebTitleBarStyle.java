/*
 * Adds to TitleBarStyle the updates a web page makes after bind: setting the title, applying a
 * WebTitleBarConfig and revealing the close button.
 */
package com.soldalin.tushuo.ui.titlebar;

import com.soldalin.tushuo.model.web.WebTitleBarConfig;

public interface WebTitleBarStyle extends TitleBarStyle {
    void setTitle(String title);
    void applyConfig(WebTitleBarConfig config);
    void showCloseButton();
}
