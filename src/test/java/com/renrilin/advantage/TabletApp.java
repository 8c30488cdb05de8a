package com.renrilin.advantage;

/**
 * The app as the wall tablet starts it, for tests that name it in @Config: TestMyApp with -Dtablet, so the
 * companion service app is installed before MyApp looks for it.
 */
public class TabletApp extends TestMyApp {
    @Override
    public void onCreate() {
        System.setProperty("tablet", "true");
        try {
            super.onCreate();
        } finally {
            System.clearProperty("tablet");
        }
    }
}
