package com.soldalin.tushuo.model.event;

/**
 * 刷新weblogin view 事件
 */
public class RefreshLoginViewEvent {

}
