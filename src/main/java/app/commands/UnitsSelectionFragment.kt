/*
 * Shows the AppUnits given to the constructor in a RecyclerView and closes on any tap. The list
 * reaches the adapter in onAttach, after onCreateView has created the adapter, and it is set again
 * on every attach. The list is never written to args, so a controller rebuilt from a Bundle has no
 * units and pops itself on its first attach instead.
 */
package app.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NotSupportedUnitItemBinding
import app.ui.binding.NotSupportedUnitsBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.AppUnit
import com.bluelinelabs.conductor.Controller
import tl.dimenPx

/**
 * Read-only list of units passed in at construction. Every button and every row tap runs the same
 * router.popController(this) call.
 */
class UnitsSelectionFragment : Controller {

    /**
     * Starts empty; setUnits replaces the whole list and redraws every row through
     * notifyDataSetChanged.
     */
    inner class UnitsAdapter() : RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {

        inner class UnitViewHolder(private val itemBinding: NotSupportedUnitItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

            init {
                // The listener is set once per holder and ignores which item is bound, so a
                // recycled row keeps the same listener.
                val listener = View.OnClickListener { onItemClick(it) }
                itemBinding.root.setOnClickListener(listener)
            }

            private fun onItemClick(v: View) {
                router.popController(this@UnitsSelectionFragment)
            }

            fun bind(item: AppUnit) {
                itemBinding.title.text = item.name
                // Passes iconUrl, the default car drawable and the list image size from
                // R.dimen.default_list_item_image_size to loadIcon.
                itemBinding.image.loadIcon(item.iconUrl, R.drawable.ic_car_default, itemBinding.root.context.dimenPx(R.dimen.default_list_item_image_size))
            }
        }

        private var items: List<AppUnit> = emptyList()

        override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            val binding = NotSupportedUnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UnitViewHolder(binding)
        }

        fun setUnits(units: List<AppUnit>) {
            items = units
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

    }

    private lateinit var binding: NotSupportedUnitsBinding
    private lateinit var unitsAdapter: UnitsAdapter
    private var units: List<AppUnit> = emptyList()
    /**
     * True only for a controller built from a Bundle.
     */
    private var closeOnAttach = false

    constructor(notSupportedUnits: List<AppUnit>) : super() {
        units = notSupportedUnits
    }

    constructor(args: Bundle) : super(args) {
        // Restored without its units, so the screen closes itself once it is attached (the
        // router is not set while the controller is constructed)
        closeOnAttach = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = NotSupportedUnitsBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        unitsAdapter = UnitsAdapter()
        // Tells RecyclerView that adapter changes cannot change its own size.
        binding.unitsList.setHasFixedSize(true)
        binding.unitsList.layoutManager = LinearLayoutManager(binding.root.context)
        binding.unitsList.adapter = unitsAdapter
        binding.okButton.setOnClickListener { onDoneClick(it) }
        return binding.root
    }

    private fun onCloseClick(view: View) {
        router.popController(this)
    }

    private fun onDoneClick(view: View) {
        router.popController(this)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        if (closeOnAttach) {
            router.popController(this)
            return
        }
        // Runs only after onCreateView, which assigned unitsAdapter; the return above skips this
        // for a restored controller.
        unitsAdapter.setUnits(units)

    }

}
