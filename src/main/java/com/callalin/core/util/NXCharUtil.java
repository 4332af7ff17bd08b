/*
 * Char-array helpers for passwords. They cover JSON escaping that clears its working buffer,
 * copying an Editable's text into a new array, and a null-or-empty check.
 */
package com.callalin.core.util;

import android.text.Editable;

/**
 * Helpers for passwords kept as char arrays, so that no String copy of them is made.
 */
public class NXCharUtil {

    /**
     * Escapes the characters that may not stand as they are inside a JSON string.
     */
    public static char[] escape(char[] source) {
        StringBuilder builder = new StringBuilder(source.length);
        for (char c : source) {
            // Example: the chars a, quote, newline become a, backslash, quote, backslash, n, so
            // three chars turn into five.
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    // Any other control char below 0x20 becomes a six-char unicode escape, so char
                    // 1 gives backslash u0001. Everything else, non-ASCII included, is copied as
                    // it is.
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        // The caller owns the returned array; this method clears only its own builder.
        char[] escaped = new char[builder.length()];
        builder.getChars(0, builder.length(), escaped, 0);
        // The builder's own buffer is overwritten so the password does not stay in memory.
        for (int i = 0; i < builder.length(); i++) {
            builder.setCharAt(i, '\0');
        }
        return escaped;
    }

    public static char[] getChars(Editable editable) {
        char[] chars = new char[editable.length()];
        // The copy is separate from the Editable, so clearing one leaves the other as it is. An
        // empty Editable gives a zero-length array.
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }

    public static boolean isNullOrEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }
}
