package com.soldalin.tushuo;

/**
 * Scene settings the render views fall back to.
 */
public class BackendConfig {

    /**
     * The scene played when a view gets no production data: one empty page of 3 seconds, with its
     * segment durations in seconds under "time" as in ExportData.
     */
    public static String backendConfig = "{\"time\":[3]}";
}
