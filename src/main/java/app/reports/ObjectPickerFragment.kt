/*
 * A screen that lists items of one type (units, groups, geofences or geofence groups), lets the
 * user filter them with a search query and hands the tapped item back to the target controller.
 * The constructors keep the preselected item, template and type in both fields and args, so the
 * Bundle constructor can rebuild the same screen. A new view state or a reload request asks the
 * presenter for items. showItems then fills the adapter and switches between the progress bar, the
 * list and the empty text. A tap notifies the SelectionListener and pops this controller from the
 * router.
 */
package app.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.ViewStateScreen
import app.ui.binding.ObjectPickerBinding
import app.ui.binding.ObjectPickerItemBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.support.views.SearchView
import model.GeoFence2
import com.bluelinelabs.conductor.Controller
import tl.BaseListAdapter
import tl.Bindable
import tl.dimenPx
import tl.hide
import tl.setGone
import tl.setVisible
import tl.setVisibleOrGone

/**
 * T must be both a Controller and a SelectionListener, so the listener given to the constructor
 * can become the target controller and later receive the picked item.
 */
class ObjectPickerFragment<T> : ViewStateScreen<ItemsView, ItemsPresenter, DateStateHandler>, ItemsView
        where T : Controller, T : ObjectPickerFragment.SelectionListener {
    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null
    // Kept as the enum constant's name so it fits into the args Bundle as a string. It defaults to
    // UNITS.
    private var itemType: String = ItemType.UNITS.name
    private lateinit var binding: ObjectPickerBinding

    override fun createPresenter(): ItemsPresenter
        = component.provideItemsPresenter()

    // The size of the last full list received in showItems. It is sent to the presenter when the
    // search field gains focus.
    private var itemCount = 0

    private val adapter = ItemsAdapter()

    // Used when the picker is opened. The type comes from the template, or is UNITS when there is
    // no template.
    constructor(
        selectedItem: ItemModel?,
        selectedTemplate: TemplateModel?,
        listener: T
    ) : super() {
        this.selectedItem = selectedItem
        this.selectedTemplate = selectedTemplate
        this.itemType = selectedTemplate?.itemType?.name ?: ItemType.UNITS.name

        // The same values go into args so the Bundle constructor can restore them after the screen
        // is recreated.
        args.putParcelable(ARG_SELECTED_ITEM_MODEL, selectedItem)
        args.putParcelable(ARG_SELECTED_TEMPLATE, selectedTemplate)
        args.putString(ARG_ITEM_TYPE, this.itemType)

        // The click handler reads this back later through a cast to SelectionListener.
        targetController = listener
    }

    // Reads back what the other constructor wrote into args, with UNITS as the fallback type.
    constructor(args: Bundle) : super(args) {
        selectedItem = args.getParcelable(ARG_SELECTED_ITEM_MODEL)
        selectedTemplate = args.getParcelable(ARG_SELECTED_TEMPLATE)
        itemType = args.getString(ARG_ITEM_TYPE, ItemType.UNITS.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?
    ): View {
        binding = ObjectPickerBinding.inflate(inflater, container, false)

        val view = binding.root

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // valueOf throws if the stored name is not an ItemType constant. Any type other than the
        // four handled here also throws. When resources is null the title stays null.
        val title: String? = when (ItemType.valueOf(itemType)) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)
            ItemType.GROUPS -> resources?.getString(R.string.group)
            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }

        binding.toolbar.title = title

        binding.recyclerView.setHasFixedSize(true)

        val context = binding.root.context
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Any change of scroll state, such as the start of a drag, calls hideKeyboardDelayed.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboardDelayed()
            }
        })

        // Each time the search field gains focus, the presenter gets a mode string for the current
        // type and the current itemCount. Losing focus does nothing.
        binding.searchView.setOnSearchFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Maps the type to the key passed to the presenter, for example GEOFENCES_GROUPS
                // gives "geofencegroups". Unlisted types give an empty string instead of throwing
                // as the title mapping does.
                val selectedMode = when (ItemType.valueOf(itemType)) {
                    ItemType.UNITS -> "units"
                    ItemType.GROUPS -> "unitgroups"
                    ItemType.GEOFENCES -> "geofences"
                    ItemType.GEOFENCES_GROUPS -> "geofencegroups"
                    else -> ""
                }
                presenter.onReportSelected(selectedMode, itemCount)
            }
        }

        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener{
            override fun onQueryChanged(query: String) {
                // Filtering goes through the adapter's filter. itemCount is only set in showItems,
                // so it keeps the unfiltered size.
                adapter.filter.filter(query)
            }
        })

        // Turns the system window insets into top and bottom margins on the root, then consumes
        // them so they are not passed on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = insets.systemWindowInsetBottom
            params.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }

        return view
    }

    override fun createViewState(): DateStateHandler {
        return DateStateHandler()
    }

    // Whatever value loading has, a reload always shows the progress bar and asks the presenter
    // again with the same template and item.
    override fun onReloadRequested(loading: Boolean) {
        setLoading(true)
        presenter.onItemSelected(selectedTemplate, selectedItem)
    }

    override fun showLoading() {
        view ?: return
        binding.noObjectsTextView.setGone()
        setLoading(true)
    }


    // True shows the progress bar and hides the list, and false does the reverse. It returns early
    // while there is no view, because binding is only assigned in onCreateView.
    fun setLoading(state: Boolean) {
        view ?: return
        with(binding) {
            setVisibleOrGone(state, progressBar)
            setVisibleOrGone(!state, recyclerView)
        }
    }

    // Runs when there is no earlier view state, so the first display starts with a load.
    override fun onNewViewStateInstance() {
        setLoading(true)
        presenter.onItemSelected(selectedTemplate, selectedItem)
    }

    // For example, 3 items set itemCount to 3, fill the adapter, hide the progress bar and show
    // the list.
    override fun showItems(items: List<ItemModel>) {
        view ?: return
        itemCount = items.size
        if (items.isNotEmpty()) {
            // An empty result also replaces the adapter's items, and makes the empty text
            // visible.
            adapter.setItems(items)
        } else {
            adapter.setItems(items)
            binding.noObjectsTextView.setVisible()
        }
        setLoading(false)
    }

    // An inner class, so it can reach the screen's binding, selectedItem, router and
    // targetController.
    inner class ItemsAdapter : BaseListAdapter<ItemsAdapter.ItemViewHolder, ItemModel>() {
        /**
         * Called by the base adapter with the item count. Zero shows the empty text, and anything
         * else hides it.
         */
        override fun onItemsChanged(size: Int) {
            updateEmptyView(size)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val binding = ObjectPickerItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ItemViewHolder(binding)
        }

        fun updateEmptyView(size: Int) {
            if (size != 0) {
                binding.noObjectsTextView.setGone()
            } else {
                binding.noObjectsTextView.setVisible()
            }
        }

        inner class ItemViewHolder(private val itemBinding: ObjectPickerItemBinding) : RecyclerView.ViewHolder(itemBinding.root),
            Bindable<ItemModel> {
            lateinit var item: ItemModel

            init {
                // A tap marks the row, passes the item to the target controller with needToUpdate
                // set to true, and closes the picker.
                itemBinding.root.setOnClickListener {
                    hideKeyboardDelayed()
                    itemBinding.checkImageView.setVisible()
                    (targetController as? SelectionListener)?.itemChanged(item, true)
                    router.popController(this@ObjectPickerFragment)
                }
            }

            override fun bind(data: ItemModel, position: Int) {
                item = data

                // The check mark needs both id and resourceId to match the preselected item. The
                // same id under a different resourceId stays unchecked.
                if (data.id == selectedItem?.id) {
                    if (data.resourceId == selectedItem?.resourceId) {
                        itemBinding.checkImageView.setVisible()
                    } else {
                        itemBinding.checkImageView.hide()
                    }
                } else {
                    itemBinding.checkImageView.hide()
                }

                // Geofences without an icon URL use a local drawable picked by type, with 0 when
                // type is null. Every other item loads its URL with the car icon as fallback,
                // sized to the list image dimension.
                if (data.itemType == ItemType.GEOFENCES && data.iconUrl == null) {
                    itemBinding.unitIconImageView.setImageDrawable(
                        itemBinding.root.context.getDrawable(
                            GeoFence2.getIconRes(data.type ?: 0)
                        )
                    )
                } else {
                    itemBinding.unitIconImageView.loadIcon(
                        data.iconUrl,
                        R.drawable.ic_car_default,
                        itemBinding.root.context.dimenPx(R.dimen.default_list_item_image_size)
                    )
                }

                // Geofence group rows hide the icon view even though an icon was set above.
                setVisibleOrGone(data.itemType != ItemType.GEOFENCES_GROUPS, itemBinding.unitIconImageView)

                // Group rows wrap the name in brackets, for example "Trucks" is shown as "[ Trucks
                // ]".
                if (data.itemType == ItemType.GROUPS || data.itemType == ItemType.GEOFENCES_GROUPS) {
                    itemBinding.nameTextView.text = "[ ${data.name} ]"
                } else {
                    itemBinding.nameTextView.text = data.name
                }


            }
        }
    }


    // Implemented by the target controller. needToUpdate defaults to false, while this picker
    // always passes true.
    interface SelectionListener {
        fun itemChanged(item: ItemModel, needToUpdate: Boolean = false)
    }

    companion object {
        private const val ARG_SELECTED_ITEM_MODEL = "selectedItemModel"
        private const val ARG_SELECTED_TEMPLATE = "selectedTemplate"
        private const val ARG_ITEM_TYPE = "itemType"
    }
}
