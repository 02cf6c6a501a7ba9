/*
 * A Robolectric test that inflates the `TitleSubtitleBinding` layout into a parent in a plain
 * `AppCompatActivity` and checks that the binding's title view is the one in the tree. The plain
 * `Application` in `@Config` runs the test without the app's own application class. The theme is
 * set before `setup` so that the activity and the inflation use `AppTheme`.
 */
package app.ui.binding

import android.app.Application
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import ch.twotrack.twotrackgpstracking.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TitleSubtitleBindingTest {

    @Test
    fun inflatesTheAppLayoutThroughItsBinding() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val parent = FrameLayout(activity)

        // With `attachToParent` true, the inflated root is added to `parent`, which gives the
        // single child checked below.
        val binding = TitleSubtitleBinding.inflate(activity.layoutInflater, parent, true)

        assertEquals(1, parent.childCount)
        assertEquals(R.id.titleTextView, binding.titleTextView.id)
        binding.titleTextView.text = "Unit 1"
        // The text set through the binding is found by id in the parent, so the binding holds the
        // inflated view, not a copy.
        assertEquals("Unit 1", (parent.findViewById<android.widget.TextView>(R.id.titleTextView)).text.toString())
    }
}
