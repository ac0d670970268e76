/*
 * Shows the calendar accounts as a preference list with an extra entry for adding an account.
 * onCreate asks CalendarApi for the account names, and its callback refills accountPreferences,
 * the same list getPreferences gives the base class, and then calls refreshList. Tapping an
 * account stores its key in accountToBeRemoved and opens a confirmation screen. When that screen
 * returns RESULT_OK under REQUEST_CODE_REMOVE_ACCOUNT, onActivityResult signs the stored account
 * out and reloads. Each method reports entry and thrown exceptions to RT when the matching static
 * toggle is set, then rethrows the exception unchanged.
 */
package com.jalnetra.wearcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.jalnetra.wearlibrary.wear.activities.ConfirmActivity;
import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.util.ArrayList;
import java.util.List;

@ClassMetadata(user = true, clazz = 231421017910484800L, container = 231421017910484800L)
public class AccountsActivity extends WearPreferencesActivityBase {

	/**
	 * When true, each method passes its id and arguments to RT.onEnter on entry.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;

	/**
	 * When true, each catch block hands the exception to RT.onThrow before rethrowing it.
	 */
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	/**
	 * Lets onActivityResult tell the confirmation screen's answer apart from other results.
	 */
	@FieldMetadata(field = -580468762104718560L)
	private static final int REQUEST_CODE_REMOVE_ACCOUNT = 4010;

	/**
	 * Account name from the last tapped row, kept across the confirmation screen so
	 * onActivityResult knows which account to sign out; null until a row is tapped.
	 */
	@FieldMetadata(field = -1340623698236924049L)
	private String accountToBeRemoved;

	/**
	 * Created lazily in getPreferences; the account callback calls clear() on it, so it must
	 * already exist when account data arrives.
	 */
	@FieldMetadata(field = -2109821008742799873L)
	private List<Preference> accountPreferences;

	@MethodMetadata(method = 1722791298612010221L)
	public AccountsActivity() {
		super();
		if ($ON_ENTER_TOGGLE) {
			RT.onEnter(4805344205084177988L, null);
		}
	}

	static {
		RT.onClassInit(AccountsActivity.class);
	}

	@MethodMetadata(method = 2684692980250670857L)
	public static void showAccounts(Activity context) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(2925058217892356887L, null, context);
			}
			// Starts the screen, then reports the launch to RT.
			$startActivity0(context, new Intent(context,
					AccountsActivity.class));
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, 2925058217892356887L, null, context);
			}
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = 358922642446871200L)
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Registers this activity and its build and endpoint settings with RT before any other
			// step runs.
			RT.onContext(this, 1614865704116L, "calendarWearRelease", "45e26aea",
					true, false,
					"https://probes.probelytics.com/project/YOUR_PROJECT_ID/audience/dev/current.probes",
					"https://probes.probelytics.com/project/YOUR_PROJECT_ID/audience/public/current.probes",
					"https://ingest.probelytics.com/api/report/v1alpha1/data/project/YOUR_PROJECT_ID");
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(-275692192097831376L, this, savedInstanceState);
			}

			super.onCreate(savedInstanceState);

			// The account names come back through the callback below, which rebuilds the list the
			// base class shows.
			CalendarApi.getInstance().queryAccounts(
					new PhoneData.PhoneDataCallback<ArrayList<String>>() {

						@Override
						@MethodMetadata(method = 1443231171342802323L)
						public Context getContext() {
							try {
								if ($ON_ENTER_TOGGLE) {
									RT.onEnter(6002066177450696025L, this);
								}
								return AccountsActivity.this;
							} catch (Throwable e) {
								if ($ON_THROW_TOGGLE) {
									RT.onThrow(e, 6002066177450696025L, this);
								}
								throw e;
							}
						}

						@Override
						@MethodMetadata(method = -4255632911900906280L)
						public void onDataReceived(
								ArrayList<String> accounts) {
							try {
								if ($ON_ENTER_TOGGLE) {
									RT.onEnter(661068033276937632L, this,
											accounts);
								}

								// A null result leaves the current list and screen as they are.
								if (accounts != null) {
									// Clearing also drops the add-account row, and only
									// addAddAccountPreference adds it back.
									accountPreferences.clear();

									for (int i = 0; i < accounts.size(); i++) {
										Preference preference = new Preference(
												AccountsActivity.this);
										preference
												.setIcon(R.drawable.action_account);
										preference
														.setTitle(accounts
																.get(i));
										// The key is the account name, later read back as
										// accountToBeRemoved.
										preference
										 .setKey(accounts.get(i));
										// Inserting at index 0 reverses the order: for accounts
										// [a, b], the list is [a] after i=0 and [b, a] after i=1.
										accountPreferences.add(0, preference);
									}

									refreshList();
								}
							} catch (Throwable e) {
								if ($ON_THROW_TOGGLE) {
									RT.onThrow(e, 661068033276937632L, this,
											accounts);
								}
								throw e;
							}
						}
					});
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, -275692192097831376L, this, savedInstanceState);
			}
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = -5084214266628798223L)
	protected List<Preference> getPreferences() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(2396303093396515059L, this);
			}

			// Lazy creation means the first call defines the list that later callbacks refill.
			if (accountPreferences == null) {
				accountPreferences = new ArrayList<>();
			}

			// Appended after any account rows, unless a row with that key already exists.
			addAddAccountPreference();
			return accountPreferences;
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, 2396303093396515059L, this);
			}
			throw e;
		}
	}

	@MethodMetadata(method = 1188158456050870731L)
	private void addAddAccountPreference() {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(1931264295197001273L, this);
			}

			// Looking up the key first keeps repeated getPreferences calls from adding duplicate
			// add-account rows.
			if (findPreference("add_account") == null) {
				Preference preference = new Preference(this);
				preference.setKey("add_account");
				preference.setTitle(R.string.add_account);
				preference.setIcon(R.drawable.action_add);
				accountPreferences.add(preference);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, 1931264295197001273L, this);
			}
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = -3258203897618922127L)
	protected void onPreferenceClick(Preference preference) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(-4964817014665075229L, this, preference);
			}

			// Any key other than add_account is treated as an account name to remove.
			if ("add_account".equals(preference.getKey())) {
				CalendarApi.getInstance().signIn(this);
			} else {
				accountToBeRemoved = preference.getKey();

				// The user's answer returns through onActivityResult with
				// REQUEST_CODE_REMOVE_ACCOUNT.
				ConfirmActivity.show(this,
						REQUEST_CODE_REMOVE_ACCOUNT,
						R.string.accounts_remove_account,
						R.string.accounts_remove_account_question);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, -4964817014665075229L, this, preference);
			}
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = -1751288085088532496L)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if ($ON_ENTER_TOGGLE) {
				RT.onEnter(2697818681360687296L, this, requestCode, resultCode,
						data);
			}
			// RT sees every result, including ones this activity ignores.
			RT.onActivityResult(this, requestCode, resultCode, data);

			super.onActivityResult(requestCode, resultCode, data);

			// A cancelled or unrelated result leaves the account signed in.
			if (requestCode == REQUEST_CODE_REMOVE_ACCOUNT
					&& resultCode == Activity.RESULT_OK) {
				CalendarApi.getInstance().signOut(accountToBeRemoved);

				// Reloads only after signOut, so the reload no longer includes the removed
				// account.
				CalendarApi.getInstance().reload();
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) {
				RT.onThrow(e, 2697818681360687296L, this, requestCode,
						resultCode, data);
			}
			throw e;
		}
	}

	/**
	 * Casts the target to Activity, so a non-Activity argument throws ClassCastException before RT
	 * is notified.
	 */
	private static void $startActivity0(Object target, Intent intent) {
		((Activity) target).startActivity(intent);
		RT.on_startActivity(target, intent);
	}
}
