package com.dordavel.channel.plugin.android;

import android.app.Application;
import android.content.Context;

/**
 * The messenger's entry point. It keeps the application context that the network headers and the
 * clipboard read.
 */
public final class ChannelIO {
    private static Context appContext;

    private ChannelIO() {}

    public static void initialize(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
