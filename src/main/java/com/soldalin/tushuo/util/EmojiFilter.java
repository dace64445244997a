/*
 * Rejects inserted text in editable fields when that text is exactly one of a fixed set of Unicode
 * code points. The static block fills the set once when the class loads, and filter checks each
 * inserted chunk against it.
 */
package com.soldalin.tushuo.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilter implements InputFilter {

    private static Set<String> emojiSet = null;
    private static Set<Object> extraSet = null;

    // code points that the filter rejects as input
    static {
        emojiSet = new HashSet<>();
        extraSet = new HashSet<>();

        // Ranges include both ends and may overlap, and the set keeps one copy of each code point.
        // Example: this first range alone adds 128591 - 128513 + 1 = 79 entries.
        addEmojiRange(emojiSet, 128513, 128591);
        addEmojiRange(emojiSet, 9986, 10160);
        addEmojiRange(emojiSet, 128640, 128704);
        addEmoji(emojiSet, 9410);
        addEmojiRange(emojiSet, 127344, 127569);
        addEmojiRange(emojiSet, 128512, 128566);
        addEmojiRange(emojiSet, 128641, 128709);
        addEmojiRange(emojiSet, 127757, 128359);
        addEmoji(emojiSet, 126980);
        addEmoji(emojiSet, 127183);
        addEmojiRange(emojiSet, 127744, 127757);
        addEmojiRange(emojiSet, 128507, 128511);

        addEmoji(emojiSet, 169);
        addEmoji(emojiSet, 174);
        addEmoji(emojiSet, 35);
        addEmoji(emojiSet, 8252);
        addEmoji(emojiSet, 8265);
        addEmoji(emojiSet, 8419);
        addEmoji(emojiSet, 8482);
        addEmoji(emojiSet, 8505);
        addEmojiRange(emojiSet, 8596, 8601);
        addEmojiRange(emojiSet, 8617, 8618);
        addEmojiRange(emojiSet, 8986, 8987);
        addEmojiRange(emojiSet, 9193, 9196);
        addEmoji(emojiSet, 9200);
        addEmoji(emojiSet, 9203);
        addEmojiRange(emojiSet, 9642, 9643);
        addEmojiRange(emojiSet, 9723, 9726);
        addEmojiRange(emojiSet, 9728, 9982);
        addEmojiRange(emojiSet, 10548, 10549);
        addEmojiRange(emojiSet, 11013, 11015);
        addEmojiRange(emojiSet, 11035, 11036);
        addEmoji(emojiSet, 11088);
        addEmoji(emojiSet, 11093);
        addEmoji(emojiSet, 12336);
        addEmoji(emojiSet, 12349);
        addEmoji(emojiSet, 12951);
        addEmoji(emojiSet, 12953);
    }


    private static void addEmojiRange(Set<String> set, int startEmoji, int endEmoji) {
        if (set == null) {
            return;
        }

        for (int i = startEmoji; i <= endEmoji; i++) {
            // Builds a string from one code point; values above 65535 become a two-char surrogate
            // pair. Entries always go into emojiSet, and the set argument is only checked for
            // null.
            emojiSet.add(new String(new int[]{i}, 0, 1));
        }
    }

    private static void addEmoji(Set<String> set, int emoji) {
        if (set == null) {
            return;
        }
        emojiSet.add(new String(new int[]{emoji}, 0, 1));
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The whole inserted text must equal one set entry. Returning "" drops the text, while
        // returning source keeps it. Text holding more than one code point never matches, so it
        // passes through.
        return emojiSet.contains(source.toString()) ? "" : source;
    }
}
