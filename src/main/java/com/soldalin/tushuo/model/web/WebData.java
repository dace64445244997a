/*
 * Configuration for one web page screen: where its url comes from, its title bar and share
 * options, and how the final url is built. Instances come from newInstance or from Gson, and every
 * setter returns this so calls can be chained. getUrl resolves the stored url by its From source.
 * Http urls get the public query parameters, plus token and openid when the session is logged in
 * and the url is on the app's own server. Asset paths get the asset prefix. getChildWebData makes
 * a page for a nested link by cloning this one and resetting the fields that belong to a single
 * page.
 */
package com.soldalin.tushuo.model.web;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.di.DataModule;
import com.soldalin.tushuo.manager.UserSession;
import com.soldalin.tushuo.model.UserInfo;

import java.io.Serializable;
import java.util.regex.Pattern;

public class WebData implements Serializable,Cloneable {

    private static final long serialVersionUID = 8635419584993668683L;
    @SerializedName("title")
    private String title = "";
    @SerializedName("rightData")
    private WebData rightData;
    @SerializedName("rightText")
    private String rightText;
    /**右边按钮*/
    @SerializedName("rightImageStyle")
    private int rightImageStyle;
    @SerializedName("url")
    private String url;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("shareInfo")
    private ShareInfo shareInfo;
    /**
     * 是否需要公共参数
     */
    @SerializedName("needPublicParams")
    private boolean needPublicParams = true;
    /**
     * 隐藏标题栏，默认否
     */
    @SerializedName("hindTitleBar")
    private boolean hindTitleBar = false;

    @SerializedName("showClose")
    private boolean showClose = false;

    @SerializedName("fullscreen")
    private boolean fullscreen = false;

    /**
     * 是否使用系统webview
     */
    @SerializedName("useSystemWebView")
    private boolean useSystemWebView = false;

    /**
     * 页面来源
     */
    @SerializedName("from")
    private int from;
    /**
     * 显示分享
     */
    @SerializedName("showShare")
    private boolean showShare;

    /**
     * 子界面是否还有下一级
     */
    @SerializedName("launchChildOtherPage")
    private boolean launchChildOtherPage;

    /**
     * 需要默认分享（没有分享信息使用默认分享）
     */
    @SerializedName("needDefaultShare")
    private boolean needDefaultShare;

    /**
     *点击返回按钮直接关闭
     */
    @SerializedName("isClickBackFinish")
    private boolean isClickBackFinish;

	/**
	 * 禁用JavaScript
	 */
	@SerializedName("isJavaScriptBan")
	private boolean isJavaScriptBan;

    /** 是否是新闻分享 */
    @SerializedName("isNewsShare")
    private boolean isNewsShare;
    @SerializedName("locationHref")
    private boolean locationHref;

    @SerializedName("productID")
    private String productID;

    /**
     * Private, so callers go through newInstance. Routing url through setUrl means that after this
     * constructor url is never null or empty.
     */
    private WebData(String url, int from) {
        this.from = from;
        setUrl(url);
    }

    /**
     * Source of the url: a web address, a literal content string, or a path under the app's
     * assets. The int value is what the from field stores.
     */
    public enum From {
        URL(0),STRING(1),ASSERT(2);
        private int value;
        From(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static From get(int value){
            // Any value other than 0 or 1 maps to ASSERT, so an unknown code is treated as an
            // asset.
            return value == URL.getValue() ? URL : value == STRING.getValue() ? STRING: ASSERT;
        }

        public boolean isFrom(int value) {
            return getValue() == value;
        }
    }

    public static WebData newInstance(String url) {
        return newInstance(url, From.URL);
    }

    public static WebData newInstance(String url, From from) {
        return new WebData(url, from.getValue());
    }
	
	/*
	 * init
	 */
    public WebData setTitle(int id) {
        // Resolves the string resource id through AppContext, then stores it the same way as the
        // String overload.
        return setTitle(AppContext.getFormattedString(id));
    }

    public WebData setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebData setUrl(String url) {

        if (url != null && url.startsWith("www.")) {
            url =  "http://" + url;
        } else if (TextUtils.isEmpty(url)) {
            url = "http://www.album-site.example/";
        }
        this.url = url;
        return this;
    }

    public WebData setShareInfo(ShareInfo shareInfo) {
        // Also turns showShare on, even when shareInfo is null, so a caller that wants sharing
        // hidden must call setShowShare(false) afterwards.
        this.shareInfo = shareInfo;
        this.showShare = true;
        return this;
    }

    public WebData setNeedPublicParams(boolean needPublicParams) {
        this.needPublicParams = needPublicParams;
        return this;
    }

    public WebData setShowShare(boolean showShare) {
        this.showShare = showShare;
        return this;
    }


    public WebData setLaunchChildOtherPage(boolean launchChildOtherPage) {
        this.launchChildOtherPage = launchChildOtherPage;
        return this;
    }

    public WebData setNeedDefaultShare(boolean needDefaultShare) {
        this.needDefaultShare = needDefaultShare;
        return this;
    }

    public WebData setClickBackFinish(boolean clickBackFinish) {
        isClickBackFinish = clickBackFinish;
        return this;
    }

	public WebData setJavaScriptBan(boolean isJavaScriptBan){
		this.isJavaScriptBan = isJavaScriptBan;
		return this;
	}
    public WebData setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public WebData setNewsShare(boolean newsShare) {
        isNewsShare = newsShare;
        return this;
    }

    public WebData setLocationHref(boolean locationHref) {
        this.locationHref = locationHref;
        return this;
    }

    public WebData setRightData(WebData rightData) {
        this.rightData = rightData;
        return this;
    }

    public WebData setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public WebData setUseSystemWebView(boolean useSystemWebView){
        this.useSystemWebView = useSystemWebView;
        return this;
    }

    /**
     * 产品id
     * @param productID
     * @return
     */
    public WebData setProductID(String productID) {
        this.productID = productID;
        return this;
    }

    /**
     * 封面url
     * @param coverUrl
     * @return
     */
    public WebData setCoverUrl(String coverUrl){
        this.coverUrl = coverUrl;
        return this;
    }

	
	/*
	 * get
	 */

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getProductID() {
        return productID;
    }

    public boolean isUseSystemWebView(){
        return useSystemWebView;
    }

    public String getRightText(){
        return rightText;
    }

    public WebData getRightData() {
        return rightData;
    }

    public boolean isLocationHref() {
        return locationHref;
    }

    public boolean isNewsShare() {
        return isNewsShare;
    }

    public boolean isShowClose() {
        return showClose;
    }

	public boolean isJavaScriptBan(){
		return isJavaScriptBan;
	}

    public boolean isClickBackFinish() {
        return isClickBackFinish;
    }

    public boolean isNeedDefaultShare() {
        return needDefaultShare;
    }

    public boolean isLaunchChildOtherPage() {
        return launchChildOtherPage;
    }

    public boolean isShowShare() {
        return showShare;
    }


    public String getTitle() {
        return title;
    }

    public String getOriginalUrl() {
        return url;
    }

    public boolean isHindTitleBar() {
        return hindTitleBar;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getRightImageRes() {
        // Style 0 picks the blue share icon, and any other value picks the more icon.
        return rightImageStyle == 0 ? R.drawable.ic_title_share_blue_new :
                R.drawable.ic_title_more;
    }

    private final static String ASSET = "file:///android_asset/";

    public String getUrl() {

        // Http urls from a URL source are rebuilt on each call and the result is not stored, so
        // the stored url never picks up the public parameters.
        if(isHttpUrl()){
            return getUrlParams(url , needPublicParams);
        }else if (isFromAsset() && !url.startsWith(ASSET)){
            // The prefix is stored back into url, and the startsWith check keeps repeated calls
            // from adding it twice. Content strings and non-http URL sources are returned
            // unchanged.
            url = ASSET + url;
        }
        return url;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }



    public boolean isNeedPublicParams() {
        return needPublicParams;
    }

    public boolean isHttpUrl(){
        return From.URL.isFrom(from) && url.startsWith("http");
    }

    public boolean isFromAsset() {
        return From.ASSERT.isFrom(from);
    }

    public boolean isFromString(){
        return From.STRING.isFrom(from);
    }

    /**
     * Normalizes the url the same way setUrl does and splits off the hash route. When the url is
     * http and needPublicParams is true, it appends the app's public parameters and then puts the
     * hash route back at the end.
     */
    public static String getUrlParams(String url, boolean needPublicParams) {

        if (url != null && url.startsWith("www.")) {
            url =  "http://" + url;
        } else if (TextUtils.isEmpty(url)) {
            url = "http://www.album-site.example/";
        }
        StringBuilder hashRoute = null;
        // Only the text between the first and second "#" is kept as the route. The fragment is
        // removed before the http check, so a url that skips the parameters comes back without its
        // "#" part.
        if(url.contains("#")){
            String[] hashs = url.split("#");
            url = hashs[0];
            if(hashs.length > 1){
                hashRoute = new StringBuilder("#").append(hashs[1]);
            }
        }
        if (url.startsWith("http") && needPublicParams) {
        /*============================ 组装链接 -- 临时类 ==============================================*/

            // 获取系统的公共参数
            StringBuilder tempStr = new StringBuilder();
            tempStr.append(url);
            // 如果已经有 参数了 不需要再组装参数
            if (!url.contains("&app_appver=")) {
                // The separator is "?" when the url has no query, "&" when it has one, and nothing
                // when it already ends with "?". An "&" always follows it, ahead of app_sys.
                tempStr.append(url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?").append("&")
                        .append("app_sys").append("=").append("1").append("&")
                        .append("app_apiver").append("=").append("1").append("&")
                        // 添加版本号
                        .append("app_appver").append("=").append("3").append("&")
                        // 添加修改号
                        .append("app_fixver").append("=").append("3.0");
            }

            // Token and openid go only to the app's own server, as judged by isOwnHost, and only
            // for a logged-in session. Each one is skipped if the url already contains it after an
            // "&".
            if (UserSession.getInstance().isLoggedIn() && isOwnHost(url)) {
                // 重新 拼接字符串 token ,open_id（只给本应用服务器）
                UserInfo userInfo = UserSession.getInstance().getUserInfo();
                if (!url.contains("&token=")) {
                    tempStr.append("&token=").append(userInfo.token);
                }
                if (!url.contains("&openid=")) {
                    tempStr.append("&openid=").append(userInfo.openId);
                }
            }
            // 追加bug号
            tempStr.append("&bugver=").append("3");
            if(hashRoute != null){
                // 追加hash路由
                tempStr.append(hashRoute);
            }
            url = tempStr.toString();
        }
        return url;
    }


    public boolean isRightTextMode() {
        // Needs both a nested rightData and a non-empty rightText, and gives false if either is
        // missing.
        return rightData != null && !TextUtils.isEmpty(rightText);
    }


    /**
     * 根据URL获取主机名称
     * @param url
     * @return
     */
    public static String getHost(String url){
        // Matches a scheme (http, ftp or https), then a host name or dotted IPv4 address, then an
        // optional port.
        String regex ="((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,5})?)";
        Pattern pattern = Pattern.compile(regex);
        boolean isMatcher = pattern.matcher(url).matches();
        if(!isMatcher){
            String[] strs = url.split(regex);
            if(strs.length > 1){
                url = url.substring(0,url.length() - strs[1].length());
            }else {
                url = strs[0];
            }
        }
        return url;
    }

    /**
     * Whether url is on the app's own server (the API's scheme, host and port), the one that gets the session.
     */
    public static boolean isOwnHost(String url) {
        // The base url is parsed again on every call. A null url parses as an empty string with no
        // scheme, so it matches only a base url that also lacks a scheme.
        Uri api = Uri.parse(new DataModule().provideBaseUrl());
        Uri page = Uri.parse(url == null ? "" : url);
        return TextUtils.equals(api.getScheme(), page.getScheme()) && TextUtils.equals(api.getAuthority(), page.getAuthority());
    }

    @Override
    public WebData clone() {
        WebData webData = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares rightData and shareInfo
            // with this instance. Because the class is Cloneable, the catch does not run in
            // practice.
            webData = (WebData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return webData;
    }

    /**
     * 子页面 样式删掉部分属性
     * @param newUrl
     * @return
     */
    public WebData getChildWebData(String newUrl){
        // Starts from a clone so the child keeps the parent's display options, such as the title
        // bar and fullscreen flags.
        WebData webData = clone();
        webData.setLaunchChildOtherPage(false);
        webData.setUrl(newUrl);
        // setShareInfo turns showShare on, so setShowShare(false) must come after it. The child
        // title then becomes null rather than the empty default.
        webData.setShareInfo(null);
        webData.setShowShare(false);
        webData.setTitle(null);
        webData.setLocationHref(false);
        return webData;
    }
}
