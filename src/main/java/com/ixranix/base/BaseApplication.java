package com.ixranix.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixranix.utils.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * Application class that installs MultiDex and caches one Analytics tracker per name.
 */
public class BaseApplication extends Application{

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();


    @Override
    public void onCreate() {
        super.onCreate();

        //Preloads the AsyncTask class
        try {
            // Loads the class on the main thread so its static handler binds to the main looper.
            // Any failure is ignored because this is only a preload.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // The accessory grid and the gallery show their images through the image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }


    /**
     * Synchronized so that concurrent callers share one lazily created tracker per name instead of
     * creating two.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if(trackerId == TrackerName.APP_TRACKER)
                tracker = analytics.newTracker(R.xml.app_tracker);
            else if(trackerId == TrackerName.GLOBAL_TRACKER)
                tracker = analytics.newTracker(R.xml.app_tracker);
            else
                tracker = analytics.newTracker(R.xml.app_tracker);

            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    // Internal tracker name enumeration to differentiate between trackers when using multiple trackers
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded.
        MultiDex.install(this);
    }

}
