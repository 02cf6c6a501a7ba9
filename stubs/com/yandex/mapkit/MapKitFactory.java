// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static final MapKit INSTANCE = new MapKit();
    private static String apiKey;

    private MapKitFactory() {}

    public static void setApiKey(String key) { apiKey = key; }

    public static void initialize(Context context) {}

    public static MapKit getInstance() { return INSTANCE; }
}
