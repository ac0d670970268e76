/*
 * Shows the Preference objects from getPreferences in a ListActivityLayout, reading and writing
 * their values in getPrefs() rather than through the preference framework. Check boxes are flipped
 * and committed directly, list preferences make a round trip through ListPreferenceActivity and
 * are stored in onActivityResult, and each change ends in refreshList, which asks the subclass for
 * its preferences again. Defaults and icons come from private Preference fields read by
 * reflection.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the subclass's preferences, stored in getPrefs(): a check box toggles, a list
 * preference opens ListPreferenceActivity, any other goes to onPreferenceClick. An unstored value
 * shows the preference's default.
 */
public abstract class WearPreferencesActivityBase extends WearActivityBase {
    /**
     * Request code for ListPreferenceActivity; only results with this code and RESULT_OK are
     * stored.
     */
    private static final int REQUEST_LIST_PREFERENCE = 0xFFC5;
    /**
     * Created in onCreate and needed by refreshList, so a subclass must not call refreshList
     * before super.onCreate.
     */
    private ListActivityLayout layout;
    /**
     * The last list from getPreferences, searched by findPreference; null before the first
     * refresh.
     */
    private List<Preference> preferences;

    /**
     * Called on every refreshList, so it may build a new list from the current state each time.
     */
    protected abstract List<Preference> getPreferences();

    /**
     * Reached only for preferences that are neither check boxes nor list preferences.
     */
    protected void onPreferenceClick(Preference preference) {
    }

    /** The preferences file; null: the app's default preferences. */
    protected String getPreferencesFile() {
        return null;
    }

    public SharedPreferences getPrefs() {
        String file = getPreferencesFile();
        // The same file is chosen on every call, so reads and writes always meet in one place.
        return file == null ? PreferenceManager.getDefaultSharedPreferences(this) : getSharedPreferences(file, MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is drawn on the preferences background color.
        layout = new ListActivityLayout(this) {
            @Override
            protected int getActivityBackgroundColor() {
                return getResources().getColor(R.color.prefs_background);
            }
        };
        setContentView(layout);
        layout.setListAdapter(new WearListViewAdpater<Preference>() {
            @Override
            public CharSequence getText(Preference preference) {
                // The label combines the title with the summary computed from the stored value.
                return makePreferencesLabel(preference.getTitle(), getSummary(preference));
            }

            @Override
            public int getBulletIcon(Preference preference) {
                return getIconResource(preference);
            }

            @Override
            public int getBulletColor(Preference preference) {
                return getResources().getColor(R.color.prefs_foreground);
            }

            @Override
            public boolean isBulletFilled(Preference preference) {
                // Preferences that are not check boxes always get a filled bullet; check boxes are
                // filled only when on.
                return !(preference instanceof CheckBoxPreference) || isChecked((CheckBoxPreference) preference);
            }
        });
        layout.setOnItemClickListener(new WearListView.OnItemClickListener<Preference>() {
            @Override
            public void onItemClick(Preference preference) {
                if (preference instanceof CheckBoxPreference) {
                    // The new state comes from the stored value or default, not from the object;
                    // the object is then set too so both agree.
                    boolean checked = !isChecked((CheckBoxPreference) preference);
                    ((CheckBoxPreference) preference).setChecked(checked);
                    // commit writes synchronously, so the refresh that follows reads the new
                    // value.
                    getPrefs().edit().putBoolean(preference.getKey(), checked).commit();
                    refreshList();
                } else if (preference instanceof ListPreference) {
                    ListPreference list = (ListPreference) preference;
                    // Passes the key, the current value, the values and labels as strings and the
                    // icon; the key comes back in the result to name the preference to store.
                    ListPreferenceActivity.show(WearPreferencesActivityBase.this, REQUEST_LIST_PREFERENCE, list.getKey(),
                            getValue(list), toStrings(list.getEntryValues()), toStrings(list.getEntries()),
                            getIconResource(list));
                } else {
                    onPreferenceClick(preference);
                }
            }

            @Override
            public void onItemLongClick(Preference preference) {
            }

            @Override
            public void onTopEmptyRegionClick() {
            }

            @Override
            public void onTopEmptyRegionLongClick() {
            }
        });
        refreshList();
    }

    /** Reads getPreferences() again and shows it. */
    protected void refreshList() {
        preferences = getPreferences();
        layout.setListItems(new ArrayList<Preference>(preferences));
    }

    /** The shown preference with the key, or null. */
    protected Preference findPreference(String key) {
        // Returns null before the first refresh; key must not be null, since equals is called on
        // it.
        if (preferences != null)
            for (Preference preference : preferences)
                if (key.equals(preference.getKey()))
                    return preference;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or unrelated result stores nothing.
        if (requestCode == REQUEST_LIST_PREFERENCE && resultCode == RESULT_OK) {
            // The value is stored under the key that ListPreferenceActivity returns, so the result
            // is matched to its preference by key.
            getPrefs().edit().putString(data.getStringExtra(ListPreferenceActivity.EXTRA_PREF_NAME),
                    data.getStringExtra(ListPreferenceActivity.EXTRA_PREF_VALUE)).commit();
            refreshList();
        }
    }

    private boolean isChecked(CheckBoxPreference preference) {
        // The default from XML or setDefaultValue is read by reflection; when it is not a Boolean,
        // the object's own checked state is the fallback.
        Object defaultValue = getField(preference, "mDefaultValue");
        return getPrefs().getBoolean(preference.getKey(),
                defaultValue instanceof Boolean ? (Boolean) defaultValue : preference.isChecked());
    }

    private String getValue(ListPreference preference) {
        Object defaultValue = getField(preference, "mDefaultValue");
        // The default's string form is the fallback when it exists, otherwise the object's current
        // value.
        return getPrefs().getString(preference.getKey(), defaultValue != null ? defaultValue.toString() : preference.getValue());
    }

    private CharSequence getSummary(Preference preference) {
        if (preference instanceof CheckBoxPreference)
            return getString(isChecked((CheckBoxPreference) preference) ? R.string.on : R.string.off);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            // For example, a stored value "b" with entry values a, b, c gives index 1 and entry 1
            // as the summary; a value outside the entry values gives no summary.
            int index = list.findIndexOfValue(getValue(list));
            return index >= 0 ? list.getEntries()[index] : null;
        }
        return preference.getSummary();
    }

    private int getIconResource(Preference preference) {
        Object icon = getField(preference, "mIconResId");
        // 0 stands for no icon, also when the field cannot be read.
        return icon == null ? 0 : (Integer) icon;
    }

    /**
     * The list preference must have its entries and entry values set, since each element is
     * converted with toString.
     */
    private static String[] toStrings(CharSequence[] texts) {
        String[] strings = new String[texts.length];
        for (int i = 0; i < texts.length; i++)
            strings[i] = texts[i].toString();
        return strings;
    }

    /** Preference keeps its default value and icon resource without a getter. */
    private static Object getField(Preference preference, String name) {
        try {
            // Looks only at fields declared by Preference itself; any failure, such as a missing
            // field, yields null.
            Field field = Preference.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(preference);
        } catch (Exception e) {
            return null;
        }
    }
}
