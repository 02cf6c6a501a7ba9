// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.traffic;

public class TrafficLayer {
    private boolean trafficVisible;

    public void setTrafficVisible(boolean visible) { trafficVisible = visible; }

    public boolean isTrafficVisible() { return trafficVisible; }
}
