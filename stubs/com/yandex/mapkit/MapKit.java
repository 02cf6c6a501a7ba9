// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit;

import com.yandex.mapkit.mapview.MapWindow;
import com.yandex.mapkit.traffic.TrafficLayer;

public class MapKit {
    public void onStart() {}

    public void onStop() {}

    public TrafficLayer createTrafficLayer(MapWindow mapWindow) { return new TrafficLayer(); }
}
