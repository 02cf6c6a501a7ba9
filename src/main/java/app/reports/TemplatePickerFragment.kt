/*
 * Shows the report templates in a searchable list and hands the tapped one to the target
 * controller. The first constructor writes the preselected template and item into args so that the
 * Bundle constructor can restore them when Conductor rebuilds the controller.
 * onNewViewStateInstance starts the load through the presenter, and the TemplateListView methods
 * switch between the progress bar, the list and the empty text. A row tap marks the row checked,
 * calls Listener.onTemplateChanged with isSaved true and pops this controller.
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
import app.ui.binding.ObjectPickerItemBinding
import app.ui.binding.TemplatePickerBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.support.views.SearchView
import tl.BaseListAdapter
import tl.Bindable
import tl.hide
import tl.setGone
import tl.setVisible
import tl.setVisibleOrGone

/**
 * Lists the report templates; a tap hands the template to the target controller through
 * [Listener.onTemplateChanged] and closes the picker. The current template is checked.
 */
class TemplatePickerFragment<T> : ViewStateScreen<TemplateListView, TemplateListPresenter, BundleStateHandler>,
    TemplateListView where T : Controller, T : TemplatePickerFragment.Listener {

    /**
     * The template whose row is checked; a row matches it only by both id and resourceId.
     */
    private var selectedTemplate: TemplateModel? = null
    private var selectedItem: ItemModel? = null
    private lateinit var binding: TemplatePickerBinding
    private val adapter = TemplatesAdapter()

    /**
     * The choices go into args as well as into fields, and the listener is kept as Conductor's
     * target controller, so both survive the controller being rebuilt from its Bundle.
     */
    constructor(selectedTemplate: TemplateModel?, selectedItem: ItemModel?, listener: T) : super() {
        this.selectedTemplate = selectedTemplate
        this.selectedItem = selectedItem
        args.putParcelable(ARG_SELECTED_TEMPLATE, selectedTemplate)
        args.putParcelable(ARG_SELECTED_ITEM_MODEL, selectedItem)
        targetController = listener
    }

    /**
     * Used when the controller is restored; it reads back what the other constructor put into
     * args.
     */
    constructor(args: Bundle) : super(args) {
        selectedTemplate = args.getParcelable(ARG_SELECTED_TEMPLATE)
        selectedItem = args.getParcelable(ARG_SELECTED_ITEM_MODEL)
    }

    override fun createPresenter(): TemplateListPresenter = component.templateListPresenter()

    override fun createViewState(): BundleStateHandler = BundleStateHandler()

    override fun onNewViewStateInstance() {
        presenter.loadTemplates()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = TemplatePickerBinding.inflate(inflater, container, false)
        binding.toolbar.title = resources?.getString(R.string.reports_template)
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.recyclerView.adapter = adapter
        // Any change of scroll state, including the start of a drag, hides the soft keyboard.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboardDelayed()
            }
        })
        // Each query change runs the adapter's filter, so the list narrows as the user types.
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                adapter.filter.filter(query)
            }
        })
        // Applies the system bar insets as the root's top and bottom margins and returns them
        // consumed, so child views do not pad for the bars a second time.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = insets.systemWindowInsetBottom
            params.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    override fun showTemplates(templates: List<TemplateModel>) {
        view ?: return
        adapter.setItems(templates)
        setLoading(false)
    }

    override fun showEmptyTemplates() {
        view ?: return
        adapter.setItems(emptyList())
        // The empty text is shown here directly, whatever the adapter's item callback does.
        binding.noTemplatesTextView.setVisible()
        setLoading(false)
    }

    /**
     * A loading state: the progress bar takes the list's place until showTemplates or
     * showEmptyTemplates ends it.
     */
    override fun hideTemplates() {
        setLoading(true)
    }

    private fun setLoading(loading: Boolean) {
        view ?: return
        setVisibleOrGone(loading, binding.progressBar)
        setVisibleOrGone(!loading, binding.recyclerView)
    }

    inner class TemplatesAdapter : BaseListAdapter<TemplatesAdapter.TemplateViewHolder, TemplateModel>() {
        override fun onItemsChanged(size: Int) {
            // The empty text is shown for a size of 0 and gone for any other size.
            if (view == null) return
            if (size != 0) binding.noTemplatesTextView.setGone() else binding.noTemplatesTextView.setVisible()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val itemBinding = ObjectPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TemplateViewHolder(itemBinding)
        }

        inner class TemplateViewHolder(private val itemBinding: ObjectPickerItemBinding) :
            RecyclerView.ViewHolder(itemBinding.root), Bindable<TemplateModel> {
            lateinit var template: TemplateModel

            init {
                // The click uses the template set by the last bind. If the target controller is
                // not a Listener, no callback is made, but the picker is still popped.
                itemBinding.root.setOnClickListener {
                    hideKeyboardDelayed()
                    itemBinding.checkImageView.setVisible()
                    (targetController as? Listener)?.onTemplateChanged(template, true)
                    router.popController(this@TemplatePickerFragment)
                }
            }

            override fun bind(data: TemplateModel, position: Int) {
                template = data
                // With a selected template of id 5 and resourceId 7, a template with id 5 and
                // resourceId 8 stays unchecked.
                if (data.id == selectedTemplate?.id && data.resourceId == selectedTemplate?.resourceId) {
                    itemBinding.checkImageView.setVisible()
                } else {
                    itemBinding.checkImageView.hide()
                }
                itemBinding.unitIconImageView.setGone()
                itemBinding.nameTextView.text = data.name
            }
        }
    }

    /**
     * isSaved defaults to false for callers that pass only the template; this picker passes true.
     */
    interface Listener {
        /**
         * isSaved is true when the user picked the template in the list.
         */
        fun onTemplateChanged(template: TemplateModel, isSaved: Boolean = false)
    }

    companion object {
        private const val ARG_SELECTED_TEMPLATE = "selectedTemplate"
        private const val ARG_SELECTED_ITEM_MODEL = "selectedItemModel"
    }
}
