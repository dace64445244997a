package com.soldalin.tushuo.model.event;

/**
 * web数据需要刷新
 */
public class RefreshWebData {

}
