package app.promo

import androidx.recyclerview.widget.RecyclerView
import app.databinding.PromoUnitCardBinding

/**
 * The promo row at the top of the unit and group lists; each button goes to the listener.
 */
class PromoUnitCardViewHolder(
    binding: PromoUnitCardBinding,
    listener: PromoUnitCardListener
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.skipButton.setOnClickListener { listener.onPositiveClick() }
        binding.hideButton.setOnClickListener { listener.onNegativeClick() }
        binding.configureButton.setOnClickListener { listener.onCloseClick() }
    }
}
