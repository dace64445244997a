/*
 * Groups covers; the list starts empty, so callers can add without a null check.
 */
package com.soldalin.tushuo.model;

import java.util.ArrayList;
import java.util.List;

public class TuShuoCoverComponent {

    public List<TuShuoCover> mTuShuoCovers = new ArrayList<>();
}
