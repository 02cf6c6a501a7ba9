package app.map.vtm

import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * An empty layer that holds a slot in the map's layer list, so the layers above keep their
 * indexes while a base or overlay layer is absent.
 */
class UserLocationLayer(map: Map?) : Layer(map)
