/*
 * Collects words and numbers and joins them into one space-separated string.
 */
package com.soldalin.tushuo.util;

import java.util.ArrayList;

public class SpaceSeparatedList extends ArrayList<String> {

    public SpaceSeparatedList appendWord(String word) {
        this.add(word);
        return this;
    }

    public SpaceSeparatedList appendNumber(float number) {
        // Float concatenation keeps the decimal part, so 2 becomes "2.0".
        this.add(number + "");
        return this;
    }

    @Override
    public String toString() {
        // Each item gets a leading space, so ["a", "2.0"] gives " a 2.0" and an empty list gives
        // "".
        StringBuilder sb = new StringBuilder();
        for (String str : this) {
            sb.append(" ").append(str);
        }
        return sb.toString();
    }
}
