/*
 * A local photo with a path, a name and a long time value; equals identifies photos by path,
 * ignoring case.
 */
package com.soldalin.tushuo.model;

/**
 * 本地照片
 */
public class PhotoInfo {
    public String name, path;
    public long time;

    public PhotoInfo(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEquals = false;
        try {
            // An argument of another type falls back to Object identity through the catch; this
            // object's path and the argument must both be non-null.
            isEquals = (path.equalsIgnoreCase(((PhotoInfo) object).path));
        } catch (ClassCastException e) {
            e.printStackTrace();
            isEquals = super.equals(object);
        }

        return isEquals;
    }

    @Override
    public String toString() {
        return "PhotoInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", time=" + time +
                '}';
    }
}
