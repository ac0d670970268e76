/*
 * Opens the Google Play listing of a promoted app and logs the click to analytics first. The store
 * URL carries a referrer whose parameters name the link type, the caller-supplied source and this
 * app's own package. The intent is pinned to the Play Store app when one is installed that can
 * handle it; otherwise it stays implicit.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalnetra.wearlibrary.phone.features.Analytics;

import java.util.List;

public class PlayStore {

    public static void showApp(Context ctx, JalnetraWearApps.App app, String utm_source) {

        Analytics.logEvent(ctx, "CrossPromo", "CrossPromoClicked: "+utm_source+" "+app.packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The referrer value is percent-encoded so it travels as a single id-page parameter; with
        // source "menu" it decodes to utm_source=inapplink&utm_medium=menu&utm_campaign=<this
        // package>.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+app.packageName+"&referrer=utm_source%3Dinapplink%26utm_medium%3D"+utm_source+"%26utm_campaign%3D"+ctx.getPackageName()));
        // NEW_TASK lets the launch work from a non-Activity context, and NO_HISTORY keeps the
        // store screen out of the back stack after the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName = getPlayStoreComponentName(ctx, intent);
        // A null component leaves the intent implicit, so Android resolves it to any handler such
        // as a browser.
        intent.setComponent(componentName);
        ctx.startActivity(intent);
    }

    private static ComponentName getPlayStoreComponentName(Context context, Intent serviceIntent) {
        PackageManager pm = context.getPackageManager();
        // Only activities that can handle this exact VIEW intent are listed, so a match here is
        // known to accept the store URL.
        List<ResolveInfo> serviceInfos = pm.queryIntentActivities(serviceIntent, 0);
        for (ResolveInfo info : serviceInfos) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                return new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            }
        }
        // Reached when no installed store activity handles the URL, including an empty result
        // list.
        return null;
    }

}
