/*
 * Stand-in for the Probelytics telemetry runtime: the probes the instrumented classes call.
 * Each does nothing and contacts nothing.
 */
package com.probelytics.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class RT {

	private RT() {
	}

	public static void onClassInit(Class<?> clazz) {
	}

	public static void onContext(Context context, long projectId, String build, String hash, boolean release,
			boolean debug, String devProbesUrl, String publicProbesUrl, String ingestUrl) {
	}

	public static void onEnter(long method, Object self, Object... args) {
	}

	public static void onThrow(Throwable e, long method, Object self, Object... args) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void on_startActivity(Object target, Intent intent) {
	}
}
