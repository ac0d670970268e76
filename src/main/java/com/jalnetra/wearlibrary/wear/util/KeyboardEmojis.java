/*
 * Holds the emoji board as three fixed lists of 10, 9 and 8 keys, given as UTF-16 escapes; some
 * keys are one char and some a surrogate pair, so a key's length is not always one.
 */
package com.jalnetra.wearlibrary.wear.util;

import java.util.Arrays;
import java.util.List;

/**
 * The three rows of the keyboard's emoji board, one emoji a key.
 */
public class KeyboardEmojis {
    /**
     * Arrays.asList lists are fixed-size: adding or removing throws.
     */
    public static final List<String> ROW_1 = Arrays.asList(
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE09", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21");
    public static final List<String> ROW_2 = Arrays.asList(
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\uD83D\uDCAA", "\u2764", "\uD83D\uDC94", "\uD83C\uDF89");
    public static final List<String> ROW_3 = Arrays.asList(
            "\uD83D\uDE97", "\u2615", "\uD83C\uDF7A", "\uD83C\uDF82", "\u2600",
            "\uD83C\uDF19", "\u2B50", "\uD83D\uDD25");
}
