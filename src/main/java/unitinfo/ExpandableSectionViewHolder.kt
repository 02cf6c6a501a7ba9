/*
 * Binds a Section header row that can expand. bind shows the name and styles the row from the
 * holder's current state, then a posted task applies and clears any pending state stored on the
 * Section. updateExpansion restyles the row for each state and reports animated toggles to
 * onToggle.
 */
package unitinfo

import adapter.BaseExpandableViewHolder
import app.ui.binding.ItemSectionParentBinding
import ch.twotrack.twotrackgpstracking.R
import utils.ViewUtils

class ExpandableSectionViewHolder(
        private val binding: ItemSectionParentBinding,
        private val onToggle: ((Section, Boolean) -> Unit)?
) : BaseExpandableViewHolder<Section, SectionChild>(binding.root) {

    /**
     * Last bound section. It is null until the first bind, and no toggle is reported while it is
     * null.
     */
    private var item: Section? = null

    override fun updateExpansion(expanded: Boolean, animate: Boolean) =
        with(itemView) {
            // Both branches set the same background color. Only the arrow image and the title
            // color change.
            if (expanded) {
                with(binding) {
                    arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
                    backgroundView.setBackgroundColor(ViewUtils.getColor(context, R.color.background_row))
                    titleTextView.setTextColor(ViewUtils.getColor(context, R.color.text_primary))
                }
            } else {
                with(binding) {
                    arrowImageView.setImageResource(R.drawable.arrow_collapsed)
                    backgroundView.setBackgroundColor(ViewUtils.getColor(context, R.color.background_row))
                    titleTextView.setTextColor(ViewUtils.getColor(context, R.color.text_default))
                }
            }

            if (animate) {
                item?.also { onToggle?.invoke(it, expanded) }
            }
        }

    override fun bind(parent: Section, position: Int) {
        item = parent

        binding.titleTextView.text = parent.name

        // Applies a pending expansion state once, then clears it
        getContentView().post {
            with(this@ExpandableSectionViewHolder) {
                parent.isExpanded?.let {
                    if (it) expand(false) else collapse(false)
                    // Resetting to null stops later rebinds of the same Section from applying the
                    // state again.
                    parent.isExpanded = null
                }
            }
        }

        // This runs before the posted block above, so the row is first styled from the holder's
        // current state.
        applyExpansion(isExpanded())
    }
}
