package com.soldalin.tushuo.ui.module.video.export;

import com.soldalin.tushuo.model.ExportData;

/**
 * 视频渲染及导出控制类接口
 */
public interface IExportController {
    /**
     * 编码器准备工作
     * @param exportData 导出数据
     * @param uri 导出的路径
     */
    void prepareEncoder(ExportData exportData, String uri, OnCocosRenderListener listener);

    /**
     * 是否已经开始编码
     */
    boolean isStart();

    /**
     * 开始编码
     */
    void start();
    /**
     * 编码结束
     */
    void end();
}
