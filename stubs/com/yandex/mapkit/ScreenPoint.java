// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit;

public class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
