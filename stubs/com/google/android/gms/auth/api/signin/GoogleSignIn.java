// Stand-in for Google sign-in (Google Play services), which is not rebuilt here: signing in grants
// the next account of type com.google from Android's AccountManager that holds no grant yet (no
// such account left: sign-in fails); grants are remembered until revoked.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {

	public static final String ACCOUNT_TYPE = "com.google";

	private static SharedPreferences grants(Context context) {
		return context.getSharedPreferences("google_sign_in_grants", Context.MODE_PRIVATE);
	}

	/** Grants an account not signed in yet; null when there is none left. */
	public static Account signIn(Context context) {
		for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
			if (!isGranted(context, account.name)) {
				grants(context).edit().putBoolean(account.name, true).commit();
				return account;
			}
		}
		return null;
	}

	/** True while the grant holds and the account is still on the device. */
	public static boolean isGranted(Context context, String accountName) {
		if (!grants(context).getBoolean(accountName, false)) {
			return false;
		}
		for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return true;
			}
		}
		return false;
	}

	public static void revokeAccess(Context context, String accountName) {
		grants(context).edit().remove(accountName).commit();
	}
}
