package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.util.Pair;

import com.jalnetra.wearlibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Matches what the user said (the recognizer's variants, best first) against the screen's
 * commands. A command's words are a string resource, alternatives separated by "|".
 */
public class VoiceCommands {

    /**
     * The items whose text the user said: the first variant that names any item decides; an item
     * said exactly wins over items that only appear within what was said. Each pair holds the
     * item's text and the item.
     */
    public static <T> List<Pair<String, T>> getActionCommands(Context context, List<String> variants, List<Pair<String, T>> items) {
        for (String variant : variants) {
            String said = normalize(variant);
            List<Pair<String, T>> exact = new ArrayList<Pair<String, T>>();
            List<Pair<String, T>> within = new ArrayList<Pair<String, T>>();
            for (Pair<String, T> item : items) {
                String text = normalize(item.first);
                if (text.length() == 0)
                    continue;
                if (text.equals(said))
                    exact.add(item);
                else if ((" " + said + " ").contains(" " + text + " "))
                    within.add(item);
            }
            if (!exact.isEmpty())
                return exact;
            if (!within.isEmpty())
                return within;
        }
        return new ArrayList<Pair<String, T>>();
    }

    public static String getCancelActivityCommand(Context context, List<String> variants) {
        return findCommand(context, R.string.voice_command_cancel, variants);
    }

    public static String getCancelSearchCommand(Context context, List<String> variants) {
        return findCommand(context, R.string.voice_command_cancel_search, variants);
    }

    public static String getOpenCommand(Context context, List<String> variants) {
        return findCommand(context, R.string.voice_command_open, variants);
    }

    /**
     * "I said ..." corrects a search: the pair holds the variant as said and the words after the
     * command; null when no variant starts with the command.
     */
    public static Pair<String, String> getISaidCommand(Context context, List<String> variants) {
        for (String variant : variants) {
            String said = normalize(variant);
            for (String command : context.getString(R.string.voice_command_i_said).split("\\|")) {
                command = normalize(command);
                if (said.startsWith(command + " "))
                    return new Pair<String, String>(variant, said.substring(command.length() + 1).trim());
            }
        }
        return null;
    }

    /** The variant that is one of the command's phrasings, or null. */
    private static String findCommand(Context context, int commandRes, List<String> variants) {
        for (String variant : variants)
            for (String command : context.getString(commandRes).split("\\|"))
                if (normalize(command).equals(normalize(variant)))
                    return variant;
        return null;
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.getDefault()).replaceAll("\\s+", " ");
    }
}
