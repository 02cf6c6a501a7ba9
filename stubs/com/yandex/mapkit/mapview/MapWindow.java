// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.mapview;

import android.view.View;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.VisibleRegion;

public class MapWindow {
    private final View view;
    private final Map map = new Map();
    private ScreenRect focusRect;

    public MapWindow(View view) { this.view = view; }

    public Map getMap() { return map; }

    public int width() { return view.getWidth(); }

    public int height() { return view.getHeight(); }

    /**
     * The rect is only stored and the projections here ignore it, whereas MapKit places the camera
     * target at the focus rect's centre.
     */
    public void setFocusRect(ScreenRect focusRect) { this.focusRect = focusRect; }

    /** Plain equirectangular projection of the visible region onto the view. */
    public ScreenPoint worldToScreen(Point point) {
        VisibleRegion region = map.getVisibleRegion();
        double w = region.getTopRight().getLongitude() - region.getTopLeft().getLongitude();
        double h = region.getTopLeft().getLatitude() - region.getBottomLeft().getLatitude();
        float x = (float) ((point.getLongitude() - region.getTopLeft().getLongitude()) / w * width());
        float y = (float) ((region.getTopLeft().getLatitude() - point.getLatitude()) / h * height());
        return new ScreenPoint(x, y);
    }

    public Point screenToWorld(ScreenPoint screenPoint) {
        if (width() == 0 || height() == 0) return null;
        VisibleRegion region = map.getVisibleRegion();
        double w = region.getTopRight().getLongitude() - region.getTopLeft().getLongitude();
        double h = region.getTopLeft().getLatitude() - region.getBottomLeft().getLatitude();
        return new Point(region.getTopLeft().getLatitude() - screenPoint.getY() / height() * h,
                region.getTopLeft().getLongitude() + screenPoint.getX() / width() * w);
    }
}
