package com.jalnetra.wearcalendar;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * One account signed in on the watch through Google sign-in.
 */
public class GoogleCalendarProvider {

	private Context context;
	private String account;

	public GoogleCalendarProvider(Context context, CalendarApiBase api, String account) {
		this.context = context;
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	// true when the sign-in grant for the account no longer holds
	public boolean checkReSignInRequired() {
		return !GoogleSignIn.isGranted(context, account);
	}

	public void shutdown(boolean revoke) {
		if (revoke) {
			GoogleSignIn.revokeAccess(context, account);
		}
	}
}
