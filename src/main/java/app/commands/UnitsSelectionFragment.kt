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
import m6.d_2
import utils.getDimenPx

/**
 * Read-only list of units passed in at construction. Every button and every row tap runs the same
 * q4().N(this) call.
 */
class UnitsSelectionFragment : d_2 {

    inner class UnitsAdapter() : RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {

        inner class UnitViewHolder(private val itemBinding: NotSupportedUnitItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

            init {
                val listener = View.OnClickListener { onItemClick(it) }
                itemBinding.root.setOnClickListener(listener)
            }

            /**
             * A row tap behaves exactly like the close and OK buttons.
             */
            private fun onItemClick(v: View) {
                q4().N(this@UnitsSelectionFragment)
            }

            fun bind(item: AppUnit) {
                itemBinding.title.text = item.name
                itemBinding.image.load(item.iconUrl, R.drawable.ic_car_default, getDimenPx(itemBinding.root.context, R.dimen.default_list_item_image_size))
            }
        }

        /**
         * Stays empty until setUnits is called, so the list first shows nothing.
         */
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
            // The whole list is rebound because the replaced list gives no per-item changes.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

    }

    private lateinit var binding: NotSupportedUnitsBinding
    private lateinit var unitsAdapter: UnitsAdapter
    /**
     * Stays empty when the screen is rebuilt from a Bundle.
     */
    private var units: List<AppUnit> = emptyList()

    constructor(notSupportedUnits: List<AppUnit>) : super() {
        units = notSupportedUnits
    }

    constructor(args: Bundle) : super(args) {
        // Restored without its units, so the screen closes itself
        q4().N(this)
    }

    override fun M4(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = NotSupportedUnitsBinding.inflate(inflater, container, false)
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        unitsAdapter = UnitsAdapter()
        // Changes to the adapter's contents do not resize the list view itself.
        binding.unitsList.setHasFixedSize(true)
        binding.unitsList.layoutManager = LinearLayoutManager(binding.root.context)
        binding.unitsList.adapter = unitsAdapter
        binding.okButton.setOnClickListener { onDoneClick(it) }
        return binding.root
    }

    private fun onCloseClick(view: View) {
        q4().N(this)
    }

    private fun onDoneClick(view: View) {
        q4().N(this)
    }

    override fun E4(view: View) {
        super.E4(view)
        // unitsAdapter is created in M4; reaching this before M4 throws, because it is a lateinit
        // property.
        unitsAdapter.setUnits(units)

    }

}
