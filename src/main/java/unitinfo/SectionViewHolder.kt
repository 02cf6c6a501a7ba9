/*
 * A non-expanding Section row that shows the name and value. It uses the same long-press and touch
 * handling as SectionChildViewHolder. Long presses report the Section to the listener with
 * position 0.
 */
package unitinfo

import adapter.BaseExpandableViewHolder
import android.view.MotionEvent
import android.view.View
import app.ui.binding.ItemSectionBinding
import app.ui.common.ItemClickListener

internal class SectionViewHolder(
        private val binding: ItemSectionBinding,
        listener: ItemClickListener<Section>?
) : BaseExpandableViewHolder<Section, SectionChild>(binding.root) {

    // Set by a long press on the value, so the following ACTION_UP is consumed
    var expanded = false
    /**
     * Set in bind. Listeners fire only after the first bind; before that the access would throw.
     */
    private lateinit var item: Section

    init {
        // Returning true consumes the long press on the content view.
        getContentView().setOnLongClickListener {
            listener?.onItemClick(item, it, 0)
            true
        }

        binding.valueTextView.setOnLongClickListener {
            listener?.onItemClick(item, it, 0)
            expanded = true
            // Returning false leaves the value's long click unconsumed here. The flag is set so
            // the next ACTION_UP is swallowed.
            false
        }

        binding.valueTextView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP && expanded) {
                    expanded = false
                    return true
                } else if (event.action == MotionEvent.ACTION_DOWN) {
                    // A fresh ACTION_DOWN clears any leftover flag before the event is passed on.
                    expanded = false
                }

                return v.onTouchEvent(event)
            }
        })
    }

    override fun bind(parent: Section, position: Int) {
        item = parent
        binding.titleTextView.text = parent.name
        // bind sets only text and leaves the expansion state untouched.
        binding.valueTextView.text = parent.value
    }
}
