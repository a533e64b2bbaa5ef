/*
 * Holds process-wide objects: an analytics tracker created on first use, and the data store and
 * post manager built in onCreate. Until the platform has called onCreate, both getters return
 * null.
 */
package com.sytario.android.lang.ebbc.system;

import android.app.Application;

import com.sytario.android.lang.download.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sytario.android.lang.forum.store.DatabaseProvider;

public class LangApplication extends Application {
    private DatabaseProvider dataStore;

    private Tracker tracker;

    /**
     * synchronized so that concurrent first calls create only one tracker; later calls return the
     * cached one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /** Access to post backend */
    private PostManager postManager = null;

    public PostManager getPostManager() {
        return postManager;
    }

    /** Access to data layer */
    public DatabaseProvider getDataStore() {
        return dataStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataStore = new DatabaseProvider(getApplicationContext());
        // PostManager keeps this application and reaches the data store through it when it runs
        // tasks.
        postManager = new PostManager(this);
    }
}
