/*
 * Starts the phone-side services once when the app process is created, in a fixed sequence: crash
 * reporting, GCM with a callback that ignores the notification data it gets, analytics, the in-app
 * shop and the what's-new notification (both given PhoneActivity pending intents), the watch
 * connection, CalendarApi, and last the default values from app_preferences.
 */
package com.jalnetra.wearcalendar;

import android.app.Application;

import com.jalnetra.common.gcm.GcmService;
import com.jalnetra.common.gcm.ShowNotificationActionCallback;
import com.jalnetra.common.gcm.ShowNotificationActionData;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ApplicationSettings;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;
import com.jalnetra.wearlibrary.phone.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewNotification;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;

public class PhoneApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		WearCrashReportingPhone.init(this);

		GcmService.init(this, new ShowNotificationActionCallback() {
			@Override
			public void dataReceived(ShowNotificationActionData showNotificationActionData) {
			}
		});

		GoogleAnalyticsService.init(this, "UA-00000000-0");

		InAppShop.init(this, R.mipmap.ic_launcher_wear, R.string.app_name, PhoneActivity.getShowShopPendingIntent(this, "notification"));

		WhatsNewNotification.init(this, 29453, R.mipmap.ic_launcher_wear, R.string.app_name, PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(this));

		Connection.addApi(this);

		// Builds the CalendarApi singleton, whose constructor registers the phone-side handlers;
		// getInstance returns null until then.
		CalendarApi.init(this);

		Connection.get(this, ApplicationSettings.class).setDefaultValues(R.xml.app_preferences);
	}


}
