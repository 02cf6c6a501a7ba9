// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.layers;

public class Layer {
    private boolean valid = true;
    private final DataSourceLayer dataSourceLayer = new DataSourceLayer();

    public boolean isValid() { return valid; }

    public DataSourceLayer dataSourceLayer() { return dataSourceLayer; }

    public void remove() { valid = false; }
}
