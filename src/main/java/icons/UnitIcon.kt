/*
 * Wraps the view-based IconImageView in Compose: the factory builds it once, optionally clipped to
 * an oval, and each update asks it to load the URL at the pixel size of sizeDp, with the car
 * drawable as placeholder.
 */
package icons

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import com.jalberix.wialon.presentation.support.views.IconImageView
import ch.twotrack.twotrackgpstracking.R

/**
 * A unit's icon from [url], [sizeDp] square, with the default car icon until it is loaded;
 * [rounded] clips it to a circle.
 */
@Composable
fun UnitIcon(url: String, sizeDp: Int, rounded: Boolean = false) {
    // The dp size is turned into whole pixels for the current screen density.
    val sizePx = with(LocalDensity.current) { sizeDp.dp.roundToPx() }
    AndroidView(
        factory = { context ->
            IconImageView(context).apply {
                if (rounded) {
                    outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            // The oval follows the view's current bounds, so a square size gives a
                            // circle.
                            outline.setOval(0, 0, view.width, view.height)
                        }
                    }
                    clipToOutline = true
                }
            }
        },
        update = { view -> view.loadIcon(url, R.drawable.ic_car_default, sizePx) },
        modifier = Modifier.size(sizeDp.dp),
    )
}
