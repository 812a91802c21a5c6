package org.litepal;

import android.app.Application;

/**
 * Stand-in for LitePal's application class: it hands the application to LitePal.
 */
public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
