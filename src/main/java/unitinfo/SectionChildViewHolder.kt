/*
 * Shows a SectionChild as a title and a value. A long press on the row or on the value reports the
 * item to the listener with position 0. The touch listener swallows the release that ends a long
 * press on the value.
 */
package unitinfo

import adapter.BaseViewHolder
import android.view.MotionEvent
import android.view.View
import app.ui.binding.ItemSectionChildBinding
import app.ui.common.ItemClickListener
import utils.ViewUtils

internal open class SectionChildViewHolder(
        private val binding: ItemSectionChildBinding,
        listener: ItemClickListener<SectionChild>?
) : BaseViewHolder<SectionChild>(binding.root) {

    // Set by a long press on the value, so the following ACTION_UP is consumed
    var expanded = false
    /**
     * Set in bind. A listener that fires before the first bind would throw.
     */
    lateinit var item: SectionChild

    init {
        binding.root.setOnLongClickListener {
            listener?.onItemClick(item, it, 0)
            true
        }

        binding.valueTextView.setOnLongClickListener {
            listener?.onItemClick(item, it, 0)
            expanded = true
            // Returning false leaves the long click unconsumed by this listener.
            false
        }

        binding.valueTextView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Eats the ACTION_UP after a long press, so the TextView does not also handle it
                // as a tap.
                if (event.action == MotionEvent.ACTION_UP && expanded) {
                    expanded = false
                    return true
                } else if (event.action == MotionEvent.ACTION_DOWN) {
                    // Resets on each new touch, so a flag left over from an interrupted gesture
                    // cannot swallow the next tap.
                    expanded = false
                }

                return v.onTouchEvent(event)
            }
        })
    }

    override fun bind(t: SectionChild, position: Int) {
        item = t
        binding.titleTextView.text = t.title
        binding.valueTextView.text = t.value

        if (t.isLinkify) {
            // Linkifies only when isLinkify is set.
            ViewUtils.linkify(binding.valueTextView)
        }
    }
}
