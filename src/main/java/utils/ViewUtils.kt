/*
 * Stateless helpers for the app's views: visibility and enabled toggles, keyboard hiding, resource
 * and colour lookups, dp-to-pixel conversion, a power check, a maps link, and bitmaps drawn for
 * map markers and labels. Each helper works only on the views, context or values passed in. The dp
 * helpers read the system display density rather than a context's. The maps and keyboard helpers
 * return quietly when given a null activity.
 */
package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.text.util.Linkify
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DimenRes
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import java.text.NumberFormat
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.core.content.ContextCompat

/**
 * View helpers shared by the screens.
 */
object ViewUtils {

    fun hideKeyboard(activity: Activity?) {
        // A null activity is ignored, so callers need no null check of their own.
        if (activity == null) return
        // With no focused view, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * True while the device is plugged in (AC, USB or wireless), from the sticky battery broadcast.
     */
    fun isPowerConnected(context: Context): Boolean {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast registers
        // nothing and only returns the last battery intent; a null intent counts as not plugged
        // in.
        val battery: Intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return false
        // Unplugged reports 0, which is also the default when the extra is absent, so both cases
        // end in false.
        val plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        // Any plug type other than these three yields false.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
            plugged == BatteryManager.BATTERY_PLUGGED_USB ||
            plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
    }

    /**
     * The configuration whose screen height a composable sizes itself against.
     */
    @Composable
    fun screenHeightSource(): Configuration = LocalConfiguration.current

    fun hide(view: View) {
        // GONE, unlike INVISIBLE, also frees the view's layout space.
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun setVisible(visible: Boolean, vararg views: View) {
        for (view in views) {
            // One flag drives every view passed; for example, setVisible(false, a, b) hides both
            // with GONE.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setEnabledViews(enabled: Boolean, vararg views: View) {
        for (view in views) {
            // Each view gets the same flag, and with no views passed nothing happens.
            view.isEnabled = enabled
        }
    }

    /**
     * Converts the dimension for the context's density and rounds it to whole pixels.
     */
    fun getDimensionPixelSize(context: Context, @DimenRes dimenRes: Int): Int =
        context.resources.getDimensionPixelSize(dimenRes)

    /**
     * The app's text-button look: primary-coloured label on a transparent background.
     */
    fun styleButton(button: Button) {
        // The transparent background leaves only the coloured label visible.
        button.setBackgroundColor(Color.TRANSPARENT)
        button.setTextColor(ContextCompat.getColor(button.context, R.color.button_text))
        // The label shows in capitals whatever case its string has.
        button.isAllCaps = true
    }

    /**
     * Opens an outside maps app at the point (geo: link).
     */
    fun openMaps(activity: MainActivity?, latitude: Double, longitude: Double, zoom: Int) {
        activity ?: return
        // The coordinates appear twice: the first pair centres the map at zoom z and the q pair
        // asks for a marker there, so 47.38, 8.55, 15 gives geo:47.38,8.55?z=15&q=47.38,8.55.
        val uri = Uri.parse("geo:$latitude,$longitude?z=$zoom&q=$latitude,$longitude")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // When no app handles geo: links, the activity shows a message instead of crashing.
            activity.showError(activity.getString(R.string.no_maps_app))
        }
    }

    /**
     * The number with the locale's digit grouping.
     */
    fun formatNumber(value: Int): String = NumberFormat.getIntegerInstance().format(value)

    fun watchTextChanges(editText: EditText, onChanged: (String) -> Unit) {
        // Every call adds one more listener and none is removed here, so calling it twice on one
        // field runs both callbacks.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs after each change with the whole current text; a null Editable is passed on
                // as an empty string.
                onChanged(s?.toString() ?: "")
            }
        })
    }

    /**
     * Makes web addresses, e-mail addresses and phone numbers in the text clickable.
     */
    fun linkify(textView: TextView) {
        // Links are added to the text present now, so this must be called after the text is set.
        Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /**
     * Performs the same lookup as getColor.
     */
    fun color(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /**
     * Draws a drawable resource (bitmap or vector) into a bitmap of its intrinsic size.
     */
    fun bitmapOf(context: Context, @DrawableRes drawableRes: Int): Bitmap {
        // A resource that yields no drawable fails here with a NullPointerException.
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!
        // Drawables without a size, such as plain colours, report -1, and createBitmap rejects
        // sizes below 1, so both sides are raised to 1.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds must be set before draw, or the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Unlike dpToPx, this keeps the fraction: 10 dp at density 2.625 gives 26.25.
     */
    fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    /**
     * Width of a map line in dp, from its width in the map's line units (0.9 gives 3 dp).
     */
    fun toStrokeWidth(value: Float): Float = value / 0.3f

    /**
     * A text label in textColor with a 2 dp outline in outlineColor, for names under map markers.
     */
    fun createLabel(text: String, density: Float, textColor: Int, outlineColor: Int = android.graphics.Color.WHITE): Bitmap {
        val textPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            // The text is 12 dp high, for example 24 px at density 2.
            textSize = 12f * density
            color = textColor
            style = android.graphics.Paint.Style.FILL
        }
        // Copying textPaint keeps its size and anti-aliasing, so both passes trace the same
        // glyphs.
        val outlinePaint = android.graphics.Paint(textPaint).apply {
            color = outlineColor
            style = android.graphics.Paint.Style.STROKE
            // The stroke is centred on the glyph edges, so only half of it, 1 dp, reaches past the
            // filled text.
            strokeWidth = 2f * density
        }
        val bounds = android.graphics.Rect()
        // The bounds are measured from the baseline, so top is negative for the part above it.
        textPaint.getTextBounds(text, 0, text.length, bounds)
        // The padding of 2 dp plus 1 px covers the outward half of the stroke; at density 2 it is
        // 4 + 1 = 5 px, making the bitmap the text bounds plus 10 px in each direction.
        val padding = (2f * density).toInt() + 1
        val width = Math.max(1, bounds.width() + padding * 2)
        val height = Math.max(1, bounds.height() + padding * 2)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Subtracting left and top shifts the measured box to start at the padding; with top = -17
        // and padding 5, the baseline lands at y = 22.
        val x = padding.toFloat() - bounds.left
        val y = padding.toFloat() - bounds.top
        // The outline is drawn first so the fill drawn next covers its inner half, leaving the
        // stroke as a rim only.
        canvas.drawText(text, x, y, outlinePaint)
        canvas.drawText(text, x, y, textPaint)
        return bitmap
    }
}
