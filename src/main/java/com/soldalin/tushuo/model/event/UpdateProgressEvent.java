package com.soldalin.tushuo.model.event;

/**
 * 刷新更新进度
 */
public class UpdateProgressEvent {

}
