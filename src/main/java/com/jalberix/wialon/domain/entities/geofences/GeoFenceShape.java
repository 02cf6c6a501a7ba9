package com.jalberix.wialon.domain.entities.geofences;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape part of a geofence's details: its type (1 line, 2 polygon, 3 circle), its points,
 * the width or radius ({@code wParam}) and its icon.
 */
public abstract class GeoFenceShape {
    private List<GeoFencePoint> points = new ArrayList<>();
    private Long wParam;
    private Integer type;
    private String icon;

    public List<GeoFencePoint> getPoints() { return points; }

    public void setPoints(List<GeoFencePoint> points) { this.points = points; }

    public Long getWParam() { return wParam; }

    public void setWParam(Long wParam) { this.wParam = wParam; }

    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }
}
