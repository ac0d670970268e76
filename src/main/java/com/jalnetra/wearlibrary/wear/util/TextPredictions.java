package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Word completions for the keyboard. Each language's words come from res/raw/predictions_LANG,
 * one word a line, most frequent first; a language without such a list gets no predictions.
 * The word is the run of letters (and apostrophes) around the end of the last change.
 */
public class TextPredictions {
    private static final Map<String, List<String>> words = new HashMap<>();

    private static boolean isWordChar(char c) {
        return Character.isLetter(c) || c == '\'';
    }

    public static int getWordStart(String language, CharSequence s, int start, int count) {
        int i = Math.min(start + count, s.length());
        while (i > 0 && isWordChar(s.charAt(i - 1)))
            i--;
        return i;
    }

    public static int getWordEnd(String language, CharSequence s, int start, int count) {
        int i = Math.min(start + count, s.length());
        while (i < s.length() && isWordChar(s.charAt(i)))
            i++;
        return i;
    }

    public static boolean wordEndsWithSpace(String language, CharSequence s, int start, int count) {
        int end = getWordEnd(language, s, start, count);
        return end < s.length() && Character.isWhitespace(s.charAt(end));
    }

    /**
     * Up to max words of the language's list that begin with the word being typed, ignoring case,
     * the typed word itself left out. A capital first letter is kept in the results.
     */
    public static List<String> getPredictions(Context context, String language, CharSequence s, int start, int count, int max) {
        List<String> result = new ArrayList<>();
        String word = s.subSequence(getWordStart(language, s, start, count), getWordEnd(language, s, start, count)).toString();
        if (word.isEmpty())
            return result;
        Locale locale = new Locale(language);
        String prefix = word.toLowerCase(locale);
        boolean capital = Character.isUpperCase(word.charAt(0));
        for (String candidate : getWords(context, language)) {
            if (result.size() >= max)
                break;
            if (candidate.length() > prefix.length() && candidate.toLowerCase(locale).startsWith(prefix))
                result.add(capital ? candidate.substring(0, 1).toUpperCase(locale) + candidate.substring(1) : candidate);
        }
        return result;
    }

    private static synchronized List<String> getWords(Context context, String language) {
        List<String> list = words.get(language);
        if (list == null) {
            list = new ArrayList<>();
            int resId = context.getResources().getIdentifier("predictions_" + language, "raw", context.getPackageName());
            if (resId != 0) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null)
                        if (!line.trim().isEmpty())
                            list.add(line.trim());
                } catch (IOException e) {
                    list.clear();
                }
            }
            words.put(language, list);
        }
        return list;
    }
}
