package com.jalnetra.wearlibrary.wear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * "Save" and "Save all" share a first word, so one utterance can name both of them.
     */
    private final List<Pair<String, Integer>> items = Arrays.asList(
            new Pair<String, Integer>("Save", 0), new Pair<String, Integer>("Save all", 1), new Pair<String, Integer>("Delete", 2));

    /**
     * Reads back the integer of each returned pair in list order, so results compare as plain
     * lists.
     */
    private static Integer[] matched(List<Pair<String, Integer>> pairs) {
        Integer[] result = new Integer[pairs.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = pairs.get(i).second;
        return result;
    }

    @Test
    public void actionsMatchExactlyBeforeWithinAndByTheFirstVariantThatNamesOne() {
        // Case and extra spaces are ignored, and an exact match of "Save all" returns only that
        // item.
        assertEquals(Arrays.asList(1), Arrays.asList(matched(VoiceCommands.getActionCommands(context, Arrays.asList(" save  ALL"), items))));
        // A longer phrase that contains both texts returns both items, in the items' order.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(matched(VoiceCommands.getActionCommands(context, Arrays.asList("please save all of it"), items))));
        // "sieve" names nothing, "delete" does, and the later "save" is never used.
        assertEquals(Arrays.asList(2), Arrays.asList(matched(VoiceCommands.getActionCommands(context, Arrays.asList("sieve", "delete", "save"), items))));
        // a word that only begins an item's text names nothing
        assertEquals(0, VoiceCommands.getActionCommands(context, Arrays.asList("del", "saved"), items).size());
    }

    @Test
    public void commandsAreWholePhrasesAndISaidCarriesTheRest() {
        // "closed" only begins with the command, so the next variant wins and is returned as
        // spoken.
        assertEquals("Close", VoiceCommands.getCancelActivityCommand(context, Arrays.asList("closed", "Close")));
        assertNull(VoiceCommands.getCancelActivityCommand(context, Arrays.asList("close it")));
        assertEquals("clear search", VoiceCommands.getCancelSearchCommand(context, Arrays.asList("clear search")));
        assertEquals("open", VoiceCommands.getOpenCommand(context, Arrays.asList("open")));

        // The bare phrase has nothing after it and is skipped; first is the variant as spoken,
        // second its lowercased rest without the spaces around it.
        Pair<String, String> said = VoiceCommands.getISaidCommand(context, Arrays.asList("I said", "I said  Red Apple"));
        assertEquals("I said  Red Apple", said.first);
        assertEquals("red apple", said.second);
        assertNull(VoiceCommands.getISaidCommand(context, Arrays.asList("i saidx apple")));
    }
}
