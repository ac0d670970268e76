package com.jalnetra.wearcalendar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;

/**
 * The phone app's start: the companion screen with the install status on the watch, and a toolbar
 * action that opens the settings.
 */
public class PhoneActivity extends CompanionAppActivityBase {

	private static final String EXTRA_SHOW_SHOP = "showShop";
	private static final int INSTALL_TIME = 0;

	public static PendingIntent getShowShopPendingIntent(Context context, String source) {
		Intent intent = new Intent(context, PhoneActivity.class).putExtra(EXTRA_SHOW_SHOP, source);
		return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent getPackageUpgradedNotificationClickedPendingIntent(Context context) {
		return PendingIntent.getActivity(context, 2, new Intent(context, PhoneActivity.class), PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContent(R.string.app_name, R.mipmap.ic_launcher_wear, INSTALL_TIME);

		String shopSource = getIntent().getStringExtra(EXTRA_SHOW_SHOP);
		if (bundle == null && shopSource != null) {
			showShop(shopSource);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AppSettingsActivity.show(PhoneActivity.this);
				return true;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
}
