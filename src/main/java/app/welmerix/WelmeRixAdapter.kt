/*
 * Shows units as list rows. onCreateViewHolder inflates a row and hands every holder the same
 * click listener, and bind fills in the name, the icon and the count of enabled cameras. Item
 * changes reach positionListener through onItemsChanged, and the owner replaces that listener.
 */
package app.welmerix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.VideoUnitItemBinding
import ch.twotrack.twotrackgpstracking.R
import model.Unit as UnitInfoView
import tl.Bindable
import app.ui.common.ItemClickListener
import tl.BaseListAdapter
import utils.ViewUtils

class WelmeRixAdapter(
    private val onItemClickListener: ItemClickListener<in UnitInfoView>,
) :
    BaseListAdapter<WelmeRixAdapter.UnitViewHolder, UnitInfoView>() {
    /**
     * Starts as a no-op, so onItemsChanged is safe to call before an owner assigns a listener.
     */
    var positionListener: (Int) -> Unit = {}

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UnitViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        // Passes false for attachToParent because the RecyclerView attaches the row itself.
        val itemBinding = VideoUnitItemBinding.inflate(layoutInflater, viewGroup,
            false)
        return UnitViewHolder(itemBinding, onItemClickListener)
    }

    override fun onItemsChanged(position: Int) {
        positionListener(position)
    }

    class UnitViewHolder(
        private val itemBinding: VideoUnitItemBinding,
        private val clickListener: ItemClickListener<in UnitInfoView>?
    ) :
        RecyclerView.ViewHolder(itemBinding.root),
        Bindable<UnitInfoView> {

        /**
         * Set by bind and read on click, so a click needs bind to have run first.
         */
        private var unit: UnitInfoView? = null

        init {
            itemBinding.root.setOnClickListener { view: View -> onItemClicked(view) }
        }

        private fun onItemClicked(view: View) {
            if (clickListener != null) {
                // Always passes 0 as the position, not the adapter position, and the fragment's
                // listener acts only on position 0.
                clickListener.onItemClick(unit!!, view, 0)
            }
        }

        override fun bind(unit: UnitInfoView, position: Int) {
            this.unit = unit
            itemBinding.unitName.text = unit.name
            itemBinding.unitIcon.loadIcon(unit.iconUrl, R.drawable.ic_car_default,
                ViewUtils.getDimensionPixelSize(itemBinding.root.context,
                    R.dimen.default_video_unit_list_item_image_size))

            // A missing videoSettings or a null count both show "0". With 3 cameras enabled, the
            // row shows "3".
            val cameraCount: String = unit.videoSettings?.getEnabledCount()?.toString() ?: "0"
            itemBinding.cameraCount.text = cameraCount
        }
    }
}
