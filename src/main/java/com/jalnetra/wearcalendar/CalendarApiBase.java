/*
 * Keeps a map from account name to GoogleCalendarProvider and persists only the set of account
 * names, so the map survives restarts. The constructor restores the map through loadProviders, and
 * providers whose accounts need signing in again are left out. onAuthorizedAccount and signOut
 * change the map, then call saveProviders to write it back, and signOut also runs the reload hook.
 * The nested Serializable classes carry events, reminders, recurrence rules, add, update and
 * delete requests, and query selectors, with no logic of their own.
 */
package com.jalnetra.wearcalendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.PersistantData;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.RT;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The providers map is reached from Google callbacks (onAuthorizedAccount) as well as from
 * callers, and no access here is synchronized.
 */
@ClassMetadata(clazz = 1824218746764356892L, container = 1824218746764356892L, user = true)
public class CalendarApiBase {

	public static class LocationMapSelector implements Serializable {
		@FieldMetadata(field = 2106676896314946240L)
		public String location;
	}

	public static class AllowedReminderMethodsSelector implements Serializable {
		@FieldMetadata(field = -4473325006350675912L)
		public String accountName;
	}

	public static class DeleteSingleEventAction implements Serializable {
		@FieldMetadata(field = -1553468561504759732L)
		public CalendarEvent event;
	}

	public static class DeleteAction implements Serializable {
		@FieldMetadata(field = -1076912133046098305L)
		public CalendarEvent event;
	}

	/**
	 * Carries the event being changed together with every replacement value, so the receiver gets
	 * the full new state rather than a diff.
	 */
	public static class UpdateAction implements Serializable {

		@FieldMetadata(field = -740356957197889416L)
		public long start;
		@FieldMetadata(field = 2328385295227598841L)
		public long end;
		@FieldMetadata(field = 520484413923611247L)
		public String text;
		@FieldMetadata(field = 3004617952096500355L)
		public boolean allDay;
		@FieldMetadata(field = -1302263865290313744L)
		public CalendarEvent event;
		@FieldMetadata(field = -3236151378246154199L)
		public ArrayList<Reminder> reminders;
		@FieldMetadata(field = -608257408006415160L)
		public Recurrence recurrence;
		@FieldMetadata(field = 2211645233558349504L)
		public String accountName;
	}

	public static class AddAction implements Serializable {
		@FieldMetadata(field = 1711945759755533300L)
		public long start;
		@FieldMetadata(field = -974373820063818661L)
		public long end;
		@FieldMetadata(field = -2853735030009595295L)
		public String text;
		@FieldMetadata(field = 2661656762119283241L)
		public boolean allDay;
		@FieldMetadata(field = 1691290502532901215L)
		public ArrayList<Reminder> reminders;
		@FieldMetadata(field = -400110210058403412L)
		public Recurrence recurrence;
		@FieldMetadata(field = 241507730437675608L)
		public String accountName;
	}

	public static class CalendarEvent implements Serializable {
		@FieldMetadata(field = 354090457375475348L)
		public long end;

		@FieldMetadata(field = -960905040461870760L)
		public long id;

		@FieldMetadata(field = 4416966605492641645L)
		public String accountName;

		@FieldMetadata(field = 4444260656251776796L)
		public String accountType;

		@FieldMetadata(field = 3024278153423420097L)
		public String title;

		@FieldMetadata(field = 2996891537262895419L)
		public long start;

		@FieldMetadata(field = -508553744626759104L)
		public String location;

		@FieldMetadata(field = -2568032792167809785L)
		public String description;

		@FieldMetadata(field = 1711117832693845577L)
		public boolean canEdit;

		@FieldMetadata(field = -2331805353364481624L)
		public boolean canDelete;

		@FieldMetadata(field = -2523837098285743212L)
		public boolean allDay;

		@FieldMetadata(field = -2987229393491834880L)
		public ArrayList<Reminder> reminders;

		@FieldMetadata(field = 3669593189622135349L)
		public Recurrence recurrence;

		@FieldMetadata(field = 4410927051213132096L)
		public int eventColor;
	}

	/**
	 * Every rule part is held as a String, count included, so any parsing or validation happens
	 * wherever these are read.
	 */
	public static class Recurrence implements Serializable {
		@FieldMetadata(field = -2325207080802886093L)
		public String until;
		@FieldMetadata(field = 3057728448246939160L)
		public String byday;
		@FieldMetadata(field = -3054319890699958128L)
		public String count;
		@FieldMetadata(field = 1703202568106141739L)
		public String frequency;
	}

	public static class Reminder implements Serializable {
		@FieldMetadata(field = -4832267560299671040L)
		public int reminderMinutes;
		@FieldMetadata(field = -822434528901379976L)
		public int reminderMethod;
	}

	public static class AccountsSelector implements Serializable {
	}

	public static class AccountsDataSelector implements Serializable {
		@FieldMetadata(field = -2113279800583419960L)
		public String accountName;
		@FieldMetadata(field = -1629039151212249840L)
		public boolean isSelectCalendar;
	}

	public static class MonthEventsDataSelector implements Serializable {
		@FieldMetadata(field = -2937334658637488400L)
		public int year;
		@FieldMetadata(field = -3041160567260236959L)
		public int month;
	}

	@FieldMetadata(field = 1289986678743332696L)
	protected Map<String, GoogleCalendarProvider> providers;
	@FieldMetadata(field = 2546792263596535155L)
	private Context context;

	static {
		RT.onClassInit(CalendarApiBase.class);
	}

	@MethodMetadata(method = 6648429666298024756L)
	public CalendarApiBase(Context context) {
		// The map must exist before loadProviders runs, because the load callback puts entries
		// straight into it.
		providers = new HashMap<>();
		this.context = context;

		loadProviders(context);
	}

	// Hook for subclasses; does nothing here.
	@MethodMetadata(method = -9628224894795800L)
	protected void reload() {
	}

	@MethodMetadata(method = 6481970671446896832L)
	public boolean isCalendarEnabled(String account) {
		// Accounts never written to these preferences count as enabled, because the default is
		// true.
		SharedPreferences prefs = context.getSharedPreferences("Calendars", Context.MODE_PRIVATE);
		return prefs.getBoolean(account, true);
	}

	@MethodMetadata(method = -5183199817693693344L)
	public void saveProviders() {
		PersistantData.save(context, "Calendars", new PersistantData.SaveCallback() {
			@Override
			public void save(ObjectOutputStream stream) throws IOException {
				// The layout is an int count followed by one UTF string per account key. For
				// example, two accounts write 2, then "a", then "b". Provider state is not written
				// and is rebuilt on load.
				stream.writeInt(providers.size());
				Iterator<Entry<String, GoogleCalendarProvider>> iter = providers.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, GoogleCalendarProvider> entry = iter.next();
					stream.writeUTF(entry.getKey());
				}
			}
		});
	}

	@MethodMetadata(method = -615750524712989904L)
	private void loadProviders(final Context context) {
		PersistantData.load(context, "Calendars", new PersistantData.LoadCallback() {
			@Override
			public void load(ObjectInputStream stream) throws IOException {
				// Reads in the same order saveProviders writes: the count first, then exactly that
				// many account names.
				int count = stream.readInt();
				for (int i = 0; i < count; i++) {
					String account = stream.readUTF();
					// Passing the outer instance lets the provider call back into this object,
					// such as onAuthorizedAccount.
					GoogleCalendarProvider provider = new GoogleCalendarProvider(context, CalendarApiBase.this, account);
					// A dropped account is not removed from storage here. It stays saved until the
					// next saveProviders call rewrites the list without it.
					if (!provider.checkReSignInRequired()) {
						providers.put(account, provider);
					}
				}
			}
		});
	}


	@MethodMetadata(method = 7028032827841901785L)
	public void onAuthorizedAccount(final GoogleCalendarProvider provider) {
		// If the account is already present, nothing happens: the existing provider is kept and
		// nothing is saved.
		if (!providers.containsKey(provider.getAccount())) {
			providers.put(provider.getAccount(), provider);
			saveProviders();
		}
	}

	@MethodMetadata(method = 295811893962466608L)
	public void signOut(final String accountName) {
		// An account name that is not in the map leaves everything unchanged, with no save and no
		// reload.
		GoogleCalendarProvider provider = providers.get(accountName);
		if (provider != null) {
			// The provider is shut down before it is removed, so it is stopped while still
			// reachable. Then the shorter list is saved and subclasses reload.
			provider.shutdown(true);
			providers.remove(accountName);
			saveProviders();
			reload();
		}
	}

}
