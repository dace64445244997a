/*
 * Plain holder for a mini-program message result: transaction, error code and texts.
 */
package com.soldalin.tushuo.model.event;

/**
 * 小程序发送消息结果
 */
public class MiniProgramEvent {
    public String transaction;
    public String openId;
    public int errCode;
    public String errStr;
    public String extMsg;
}
