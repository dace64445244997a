/*
 * A display row whose type, TIME or TEMPLATE, marks it as a time label or as a production entry.
 */
package com.soldalin.tushuo.model;

public class ProductionComponent {

    public static final int TIME = 0; //展示时间类型
    public static final int TEMPLATE = 1; //展示模板类型

    public Production production;

    //显示的时间
    public String time;


    //显示的类型
    public int type;
}
