// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.map;

public class MapObject {
    private Object userData;
    private float zIndex;
    private boolean visible = true;

    public Object getUserData() { return userData; }

    public void setUserData(Object userData) { this.userData = userData; }

    public float getZIndex() { return zIndex; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }
}
