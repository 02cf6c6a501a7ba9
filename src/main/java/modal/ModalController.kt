package modal

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/**
 * A screen shown over the current one (a dialog-like card): the screen beneath keeps its state
 * while it is up.
 */
abstract class ModalController : Controller {
    constructor() : super()
    constructor(args: Bundle?) : super(args)
}
