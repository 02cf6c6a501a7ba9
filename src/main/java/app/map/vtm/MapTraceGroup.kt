package app.map.vtm

import org.oscim.layers.PathLayer

/**
 * The path layers drawn for one unit trace, kept so they can be taken off the map together.
 */
class MapTraceGroup(val overlays: List<PathLayer>)
