// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.geo.Projection;
import com.yandex.mapkit.images.DefaultImageUrlProvider;
import com.yandex.mapkit.layers.TileFormat;
import com.yandex.mapkit.tiles.UrlProvider;

public class TileDataSourceBuilder {
    private TileFormat tileFormat;
    private UrlProvider urlProvider;
    private Projection projection;
    private DefaultImageUrlProvider imageUrlProvider;

    public void setTileFormat(TileFormat tileFormat) { this.tileFormat = tileFormat; }

    public void setTileUrlProvider(UrlProvider urlProvider) { this.urlProvider = urlProvider; }

    public void setProjection(Projection projection) { this.projection = projection; }

    public void setImageUrlProvider(DefaultImageUrlProvider imageUrlProvider) { this.imageUrlProvider = imageUrlProvider; }
}
