// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.geometry;

public class Geometry {
    private final BoundingBox boundingBox;

    private Geometry(BoundingBox boundingBox) { this.boundingBox = boundingBox; }

    public static Geometry fromBoundingBox(BoundingBox boundingBox) { return new Geometry(boundingBox); }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
