/*
 * Drives the phone app's screens with PhoneApplication as the application: the companion screen,
 * the settings screen reached from its toolbar, the shop pending intent, the store link and the
 * upgrade notification. The shop cannot open in the test environment, so a toast with the
 * shop-unavailable text is taken as proof that the code tried to open it. Licensing is set through
 * TestBillingStore, whose owned-products set is static and outlives each test, so it must be
 * cleared after use.
 */
package com.jalnetra.wearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestBillingStore;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.phone.marketing.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class PhoneActivityTest {
	private final PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();

	private PhoneActivity startPhone(Intent intent) {
		PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
		// Lets work the activity posted during setup finish before the test inspects it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void assertShopOpened() {
		// Here the only visible sign of an attempt to open the shop is the unavailable toast.
		assertEquals(app.getString(R.string.link_shop_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companionScreenShowsInstallStatusAndNoOtherApps() {
		PhoneActivity activity = startPhone(null);
		assertEquals(app.getString(R.string.link_status_not_installed, app.getString(R.string.app_name)),
				((TextView) activity.findViewById(R.id.appStatusText)).getText().toString());
		// The banner of other apps is expected to stay empty.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.appBanner)).getChildCount());
	}

	/** Opens the settings from the companion screen and picks 1 for "Page 1: days a row" (7). */
	private void changeSettingThroughTheScreens() {
		PhoneActivity phone = startPhone(null);
		Menu menu = ((Toolbar) phone.findViewById(R.id.appToolbar)).getMenu();
		// The first toolbar item opens the settings. Robolectric records the started intent
		// without launching it, so the settings activity is built from that intent by hand.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class,
				shadowOf(phone).getNextStartedActivity()).setup().get();
		((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
	}

	private String firstSetting() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("calendar1_days", null);
	}

	@Test
	public void unlicensedSettingsChangeIsRefusedAndOpensTheShop() {
		changeSettingThroughTheScreens();
		// Without a licence the change is refused, so the stored value stays 7 instead of the
		// picked 1.
		assertEquals("7", firstSetting());
		assertShopOpened();
	}

	@Test
	public void licensedSettingsChangeIsKept() {
		// Owning the full-version product allows the change. Clearing in finally keeps the static
		// store from leaking into other tests even if the steps throw.
		TestBillingStore.own(InAppShop.FULL_VERSION);
		try {
			changeSettingThroughTheScreens();
		} finally {
			TestBillingStore.clear();
		}
		assertEquals("1", firstSetting());
		// No toast means the shop was not opened.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopPendingIntentOpensTheShop() throws Exception {
		// Sending the pending intent only records the activity start. The test then starts
		// PhoneActivity with that intent to see the shop open.
		PhoneActivity.getShowShopPendingIntent(app, "notification").send();
		Intent intent = shadowOf(app).getNextStartedActivity();
		startPhone(intent);
		assertShopOpened();
	}

	@Test
	public void playStoreShowAppOpensTheStorePage() {
		PhoneActivity activity = startPhone(null);
		PlayStore.showApp(activity, JalnetraWearApps.ALL_APPS[0], "banner");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The store page must be a view intent naming this app's package, with more query
		// parameters after it.
		assertTrue(intent.getDataString(), intent.getDataString().startsWith(
				"https://play.google.com/store/apps/details?id=com.jalnetra.wearcalendar&"));
	}

	@Test
	public void whatsNewNotificationAppearsOnceAfterAnUpgradeAndOpensTheApp() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A stored version of 0 makes the app look freshly upgraded, so onCreate posts the
		// notification once.
		app.getSharedPreferences("WhatsNewNotification", Context.MODE_PRIVATE).edit().putLong("version", 0).commit();
		app.onCreate();
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(29453);
		assertNotNull(notification);

		manager.cancelAll();
		// The second onCreate finds the version already recorded and posts nothing.
		app.onCreate();
		assertEquals(0, shadowOf(manager).size());

		// The notification's tap intent is expected to open PhoneActivity.
		notification.contentIntent.send();
		assertEquals(PhoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
