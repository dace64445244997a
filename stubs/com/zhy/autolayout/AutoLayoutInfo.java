// Stand-in for AutoLayout (com.zhy.autolayout, not served by any registry): the sizes a child of
// an Auto*Layout gives in px in its layout XML (size, margins, padding, text size), read when
// its layout params are made and set scaled to the screen (see AutoUtils) before each measure.
// Sizes in dp, sp or match/wrap are left alone.
package com.zhy.autolayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.Arrays;

final class AutoLayoutInfo {

    /** Layout params of the Auto*Layouts, which carry the child's info. */
    interface Params {
        AutoLayoutInfo getAutoLayoutInfo();
    }

    // Sorted, as obtainStyledAttributes needs; the general padding and margin ids come before
    // the one-side ones, so a one-side value wins.
    private static final int[] ATTRS = {
            android.R.attr.textSize,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.layout_width,
            android.R.attr.layout_height,
            android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom,
    };

    static {
        Arrays.sort(ATTRS);
    }

    private final SparseIntArray designPx = new SparseIntArray();

    static AutoLayoutInfo from(Context context, AttributeSet attrs) {
        AutoLayoutInfo info = new AutoLayoutInfo();
        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        for (int i = 0; i < ATTRS.length; i++) {
            TypedValue value = array.peekValue(i);
            if (value != null && value.type == TypedValue.TYPE_DIMENSION
                    && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                info.designPx.put(ATTRS[i], (int) TypedValue.complexToFloat(value.data));
            }
        }
        array.recycle();
        return info;
    }

    /** Scales the children of an Auto*Layout before it measures them (not in a layout editor). */
    static void adjustChildren(ViewGroup parent) {
        if (parent.isInEditMode()) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof Params) {
                ((Params) lp).getAutoLayoutInfo().fillAttrs(child, lp);
            }
        }
    }

    private void fillAttrs(View view, ViewGroup.LayoutParams lp) {
        ViewGroup.MarginLayoutParams margins =
                lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : null;
        for (int i = 0; i < designPx.size(); i++) {
            int px = designPx.valueAt(i);
            // Horizontal values here always scale by width and vertical values and text size by
            // height. The library also lets a layout pick the base for each attribute with
            // layout_auto_basewidth and layout_auto_baseheight, which this stub never reads.
            int w = AutoUtils.scaleWidth(px);
            int h = AutoUtils.scaleHeight(px);
            switch (designPx.keyAt(i)) {
                case android.R.attr.textSize:
                    if (view instanceof TextView) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
                    }
                    break;
                case android.R.attr.padding:
                    view.setPadding(w, h, w, h);
                    break;
                case android.R.attr.paddingLeft:
                    view.setPadding(w, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                    break;
                case android.R.attr.paddingTop:
                    view.setPadding(view.getPaddingLeft(), h, view.getPaddingRight(), view.getPaddingBottom());
                    break;
                case android.R.attr.paddingRight:
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), w, view.getPaddingBottom());
                    break;
                case android.R.attr.paddingBottom:
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), h);
                    break;
                case android.R.attr.layout_width:
                    lp.width = w;
                    break;
                case android.R.attr.layout_height:
                    lp.height = h;
                    break;
                case android.R.attr.layout_margin:
                    if (margins != null) {
                        margins.setMargins(w, h, w, h);
                    }
                    break;
                case android.R.attr.layout_marginLeft:
                    if (margins != null) {
                        margins.leftMargin = w;
                    }
                    break;
                case android.R.attr.layout_marginTop:
                    if (margins != null) {
                        margins.topMargin = h;
                    }
                    break;
                case android.R.attr.layout_marginRight:
                    if (margins != null) {
                        margins.rightMargin = w;
                    }
                    break;
                case android.R.attr.layout_marginBottom:
                    if (margins != null) {
                        margins.bottomMargin = h;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
