/*
 * Builds view intents for the app's store page or for a publisher search. When the store app is
 * installed, each intent is pinned to it so the link opens there rather than in whatever handler
 * the system picks. isInstalled supports both builders by scanning the installed applications.
 */
package com.sytario.android.lang.ebbc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

/**
 * Utility for creating intents to open the app or a publisher in the Play Store
 */
public class PlayStoreIntents {
    
    public static Intent buildRateIntent(Context context) {
        String appPackage = context.getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, playStoreUri(appPackage));
        // Without the store app the package stays unset, so the system resolves the web address,
        // for example in a browser.
        if (isInstalled(context, "com.android.vending")) {
            shareIntent.setPackage("com.android.vending");
        }
        return shareIntent;
    } 
    
    public static Uri playStoreUri(String appPackage) {
        // A null package yields a null Uri, so the intent carries no data.
        if (appPackage == null) {
            return null;
        }
        return Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage);
    }
    
    public static boolean isInstalled(Context context, String pckg) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> installedApps = pm
                .getInstalledApplications(0);
        // Linear scan over every installed application, stopping at the first exact package name
        // match.
        for (ApplicationInfo app : installedApps) {
            if (app.packageName.equals(pckg)) {
                return true;
            }
        }
        return false;
    }

    public static Intent buildPublisherIntent(Context context, String publisher) {
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, publisherSearchUri(publisher));
        if (isInstalled(context, "com.android.vending")) {
            shareIntent.setPackage("com.android.vending");
        }
        return shareIntent;
    }
    private static Uri publisherSearchUri(String publisher) {
        if (publisher == null) {
            return null;
        }
        return Uri.parse("http://play.google.com/store/search?q=pub:"+publisher);
    }
    
}
