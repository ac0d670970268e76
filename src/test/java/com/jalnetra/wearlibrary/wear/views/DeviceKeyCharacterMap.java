package com.jalnetra.wearlibrary.wear.views;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

/**
 * Test-only: makes the host's key character map answer as a device's does, with no events (null)
 * for text that has a character no key produces, where the host's gives events of key code 0.
 */
@Implements(KeyCharacterMap.class)
public class DeviceKeyCharacterMap extends ShadowKeyCharacterMap {
    @Implementation
    protected static KeyEvent[] nativeGetEvents(long ptr, char[] chars) {
        KeyEvent[] events = ShadowKeyCharacterMap.nativeGetEvents(ptr, chars);
        for (KeyEvent event : events)
            if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)
                return null;
        return events;
    }
}
