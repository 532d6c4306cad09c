/*
 * SoLoader's test mode is switched on before super.onCreate(), so it holds for everything the app
 * sets up there.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The app as Robolectric starts it: the image library's native code is built for devices, so it loads none. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
