// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.Layer;
import com.yandex.mapkit.layers.LayerOptions;
import com.yandex.mapkit.logo.Logo;
import java.util.ArrayList;
import java.util.List;

public class Map {
    private final Logo logo = new Logo();
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 3f, 0f, 0f);
    private boolean nightModeEnabled;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    public Logo getLogo() { return logo; }

    public MapObjectCollection getMapObjects() { return mapObjects; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    /** The camera that shows the geometry's box: its centre, at the zoom where the box fits. */
    public CameraPosition cameraPosition(Geometry geometry) {
        BoundingBox box = geometry.getBoundingBox();
        double lat = (box.getSouthWest().getLatitude() + box.getNorthEast().getLatitude()) / 2;
        double lon = (box.getSouthWest().getLongitude() + box.getNorthEast().getLongitude()) / 2;
        double span = Math.max(box.getNorthEast().getLatitude() - box.getSouthWest().getLatitude(),
                box.getNorthEast().getLongitude() - box.getSouthWest().getLongitude());
        float zoom = span <= 0 ? 16f : (float) Math.min(16, Math.max(0, Math.log(360 / span) / Math.log(2)));
        return new CameraPosition(new Point(lat, lon), zoom, 0f, 0f);
    }

    public void move(CameraPosition position) {
        move(position, null, null);
    }

    /**
     * Applies the camera at once; the animation is ignored and the callback is never called,
     * unlike MapKit, which can animate the move and reports its end to the callback.
     */
    public void move(CameraPosition position, Animation animation, Object callback) {
        cameraPosition = position;
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true);
        }
    }

    /**
     * A square region of 180/2^zoom degrees around the target that ignores the view's size and
     * tilt, unlike MapKit, whose region follows the view's corners.
     */
    public VisibleRegion getVisibleRegion() {
        Point c = cameraPosition.getTarget();
        double half = 180 / Math.pow(2, cameraPosition.getZoom());
        return new VisibleRegion(new Point(c.getLatitude() + half, c.getLongitude() - half),
                new Point(c.getLatitude() + half, c.getLongitude() + half),
                new Point(c.getLatitude() - half, c.getLongitude() - half),
                new Point(c.getLatitude() - half, c.getLongitude() + half));
    }

    /**
     * Listeners are held strongly here, unlike MapKit's weak references, so a listener nothing
     * else holds keeps hearing camera moves in this stub.
     */
    public void addCameraListener(CameraListener listener) { cameraListeners.add(listener); }

    public void removeCameraListener(CameraListener listener) { cameraListeners.remove(listener); }

    public void addInputListener(InputListener listener) { inputListeners.add(listener); }

    public void removeInputListener(InputListener listener) { inputListeners.remove(listener); }

    public Layer addTileLayer(String layerId, LayerOptions options, CreateTileDataSource createTileDataSource) {
        createTileDataSource.createTileDataSource(new TileDataSourceBuilder());
        return new Layer();
    }

    public void setNightModeEnabled(boolean enabled) { nightModeEnabled = enabled; }

    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
}
