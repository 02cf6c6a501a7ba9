// Stand-in for Yandex MapKit (not served by any registry): only the members the app calls, plain,
// enough to let the code run. Nothing is drawn.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the geometry and style values it is given; only the geometry and the stroke width can be
 * read back.
 */
public class PolylineMapObject extends MapObject {
    private Polyline geometry;
    private int strokeColor;
    private int outlineColor;
    private float outlineWidth;
    private float strokeWidth;
    private List<Integer> strokeColors = new ArrayList<>();
    private final Map<Integer, Integer> palette = new HashMap<>();

    public PolylineMapObject(Polyline geometry) { this.geometry = geometry; }

    public Polyline getGeometry() { return geometry; }

    public void setGeometry(Polyline geometry) { this.geometry = geometry; }

    public void setStrokeColor(int color) { this.strokeColor = color; }

    public void setOutlineColor(int color) { this.outlineColor = color; }

    public void setOutlineWidth(float width) { this.outlineWidth = width; }

    public float getStrokeWidth() { return strokeWidth; }

    public void setStrokeWidth(float width) { this.strokeWidth = width; }

    public void setStrokeColors(List<Integer> colors) { this.strokeColors = colors; }

    public void setPaletteColor(int index, int color) { palette.put(index, color); }
}
