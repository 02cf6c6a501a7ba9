/*
 * Shows the units of a map cluster in a list and reports the user's choice to its target
 * controller before popping itself. The first constructor puts the units into args, so the Bundle
 * constructor, which Conductor uses when it restores the controller, can read them back.
 * onCreateView wires the binding and the RecyclerView, and onAttach fills the adapter and the
 * count text. The select button and back both report a null id; a row tap reports that unit's id
 * and name.
 */
package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.UnitClusterBinding
import app.ui.binding.UnitItemBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import units.UnitItem
import tl.dimenPx

class UnitClusterFragment<T> : Controller where T : Controller, T : UnitClusterFragment.UnitSelectionListener {

    private val adapter = UnitsAdapter()
    private var clusterUnits: Array<UnitItem> = emptyArray()

    private lateinit var binding: UnitClusterBinding

    constructor(units: Array<UnitItem>, listener: T) : super() {
        args.putParcelableArray(UNITS_EXTRA, units)
        clusterUnits = units
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        // Without UnitItem's class loader, the Parcelable array could not be unmarshalled from the
        // restored Bundle.
        args.classLoader = UnitItem::class.java.classLoader
        // Entries that are not UnitItem are dropped, and a missing array gives an empty one.
        clusterUnits = args.getParcelableArray(UNITS_EXTRA)?.filterIsInstance<UnitItem>()?.toTypedArray() ?: emptyArray()
    }

    /**
     * After a restore, the bound on T no longer applies, so the as? cast skips a target that does
     * not implement UnitSelectionListener.
     */
    private fun notifySelected() {
        (targetController as? UnitSelectionListener)?.unitSelected(null)
        router.popController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        binding = UnitClusterBinding.inflate(inflater, container, false)
        binding.selectButton.setOnClickListener { notifySelected() }
        binding.unitsRecycler.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = this@UnitClusterFragment.adapter
        }
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // An empty list closes this controller at once.
        if (clusterUnits.isEmpty()) {
            router.popController(this)
        } else {
            adapter.setUnits(clusterUnits)
            // With no resources, the format string is empty, so the count text becomes empty too.
            binding.countText.text = String.format(resources?.getString(R.string.units_in_group) ?: "", clusterUnits.size)
        }
    }

    override fun handleBack(): Boolean {
        (targetController as? UnitSelectionListener)?.unitSelected(null)
        // The target receives null before the router handles back as usual.
        return super.handleBack()
    }

    interface UnitSelectionListener {
        fun unitSelected(id: Long?, name: String = "")
    }

    companion object {

        private const val UNITS_EXTRA = "clusterUnits"
    }

    inner class UnitsAdapter : RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {

        private var units: Array<UnitItem> = emptyArray()

        fun setUnits(units: Array<UnitItem>) {
            this.units = units
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder =
            UnitViewHolder(UnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
            holder.bind(units[position])
        }

        override fun getItemCount(): Int = units.size

        inner class UnitViewHolder(private val binding: UnitItemBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * bind sets this before the row is shown, and the click handler reads it to report the
             * unit.
             */
            lateinit var item: UnitItem

            init {
                binding.root.setOnClickListener { onItemClick(it) }
            }

            private fun onItemClick(view: View) {
                (targetController as? UnitSelectionListener)?.unitSelected(item.id, item.name)
                router.popController(this@UnitClusterFragment)
            }

            fun bind(item: UnitItem) {
                this.item = item
                binding.nameText.text = item.name
                binding.iconView.loadIcon(item.iconUrl, R.drawable.ic_car_default, binding.root.context.dimenPx(R.dimen.default_list_item_image_size))
            }
        }
    }
}
