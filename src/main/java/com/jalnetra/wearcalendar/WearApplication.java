/*
 * Sets up crash reporting, the Connection API and CalendarApi once per process, before activities
 * call CalendarApi.getInstance().
 */
package com.jalnetra.wearcalendar;

import android.app.Application;

import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.util.WearCrashReporting;

public class WearApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		WearCrashReporting.init(this);
		Connection.addApi(this);

		CalendarApi.init(this);
	}
}
