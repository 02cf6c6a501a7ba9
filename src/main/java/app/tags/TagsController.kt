/*
 * A Conductor dialog that lists a row for "all tags" followed by one row per NotificationType
 * value. The row matching the tag it was opened with is shown bold. Tapping a row sends its tag to
 * the target controller and closes the dialog: the "all tags" row sends an empty string, and the
 * others send the type's type string. The mode and selected tag travel in the argument Bundle so
 * that the Bundle constructor can rebuild the dialog.
 */
package app.tags

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.notifications.getNotificationTypeName
import app.ui.binding.TagsBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.NotificationType

/**
 * Dialog listing the event tags, "all tags" first; the chosen one goes to the listener (the
 * target controller) as its type name, "all tags" as an empty string.
 */
class TagsController(args: Bundle) : Controller(args) {

    interface Listener {
        fun filterByTag(tag: String)
    }

    /** What the tags filter; it names the dialog. */
    enum class Mode {
        MODE_FILES
    }

    private val selectedTag: String? = args.getString(KEY_SELECTED_TAG)

    constructor(listener: Listener, mode: Mode, selectedTag: String?) : this(Bundle().apply {
        putString(KEY_MODE, mode.name)
        putString(KEY_SELECTED_TAG, selectedTag)
    }) {
        // A listener that is not a Controller is never set as the target, and taps then only close
        // the dialog.
        if (listener is Controller) setTargetController(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = TagsBinding.inflate(inflater, container, false)
        val context = binding.root.context
        binding.closeButton.setOnClickListener { router.popController(this) }
        addTag(binding, context.getString(R.string.all_tags), "")
        // The rows follow the declaration order of NotificationType, and each label comes from
        // getNotificationTypeName.
        NotificationType.values().forEach { addTag(binding, context.getNotificationTypeName(it), it.type) }
        return binding.root
    }

    private fun addTag(binding: TagsBinding, label: String, tag: String) {
        val context = binding.root.context
        // 12dp is converted to pixels for the current screen density before it is used as the
        // vertical padding.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        binding.tagsContainer.addView(TextView(context).apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(context.getColor(R.color.text_default))
            setPadding(0, padding, 0, padding)
            // The current choice is marked bold.
            if (tag == (selectedTag ?: "")) setTypeface(typeface, android.graphics.Typeface.BOLD)
            setOnClickListener {
                (targetController as? Listener)?.filterByTag(tag)
                // The outer label is needed because inside apply, this refers to the TextView.
                router.popController(this@TagsController)
            }
        })
    }

    companion object {
        private const val KEY_MODE = "TagsController.mode"
        private const val KEY_SELECTED_TAG = "TagsController.selectedTag"
    }
}
