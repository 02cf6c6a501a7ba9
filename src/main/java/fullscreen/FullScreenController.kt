package fullscreen

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/**
 * A screen that covers the whole display (video, pictures): the screen beneath is blocked while
 * it is up.
 */
abstract class FullScreenController : Controller {
    constructor() : super()
    constructor(args: Bundle?) : super(args)
}
