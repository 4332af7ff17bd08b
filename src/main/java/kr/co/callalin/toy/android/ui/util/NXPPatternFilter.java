/*
 * Rejects any inserted chunk of text that the pattern does not match in full; deletions always
 * pass.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that drops typed or pasted text the regular expression does not match whole.
 */
public class NXPPatternFilter implements InputFilter {
    private final Pattern pattern;

    public NXPPatternFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null keeps the edit and "" drops it. Only the chunk is tested, so with [0-9]*
        // pasting "12a" drops all three characters.
        if (start == end || pattern.matcher(source.subSequence(start, end)).matches()) {
            return null;
        }
        return "";
    }
}
