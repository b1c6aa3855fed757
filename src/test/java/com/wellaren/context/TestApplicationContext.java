package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric runs it (by this name it takes the place of ApplicationContext). The JVM
 * has no folder of Android native libraries, so the image library is told to load none.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
