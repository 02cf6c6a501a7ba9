// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.geometry.geo;

public final class Projections {
    private static final Projection SPHERICAL_MERCATOR = new Projection();

    private Projections() {}

    public static Projection getSphericalMercator() { return SPHERICAL_MERCATOR; }
}
