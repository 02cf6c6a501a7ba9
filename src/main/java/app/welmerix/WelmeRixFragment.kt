/*
 * Unit list screen with search. onCreateView builds the adapter and wires the search view: query
 * text filters the adapter, and gaining focus reports the unit count to analytics. Scrolling hides
 * the keyboard. The presenter loads units into showUnits, which fills the adapter, updates the
 * hint, and copies up to 15 units into the view state. hintListener gets fresh hint text on each
 * load, refresh or reset. itemClickEnabled lets one click open a unit until setBlockScreenEnabled
 * clears it.
 */
package app.welmerix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.alert.MessageView
import app.alert.StringCallback
import app.alert.ViewStateScreen
import app.ui.binding.VideoBinding
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.support.views.SearchView
import model.Unit as UnitInfoView
import app.ui.common.ItemClickListener
import utils.ViewUtils

/**
 * Video units list screen. It keeps its presenter and a WelmeRixState across recreation, and
 * reports its search hint through hintListener.
 */
class WelmeRixFragment : ViewStateScreen<WelmeRixView, WelmeRixPresenter, WelmeRixState>(),
    WelmeRixView, MessageView {

    /**
     * Count from the last showUnits, reported when the search view gains focus.
     */
    private var unitCount = 0
    /**
     * True means a click was already taken, and further clicks are ignored until the flag is
     * cleared.
     */
    var itemClickEnabled: Boolean = false
    private var hintListener: StringCallback? = null
    lateinit var welmeRixListAdapter: WelmeRixAdapter

    private var progressEnabled = true

    private lateinit var binding: VideoBinding

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // After this call, a restored session or restored connectivity triggers a forced reload of
        // units.
        presenter!!.subscribeRetries()
        // On this presenter, dismiss only records the screen-view analytics event.
        presenter!!.dismiss()
    }

    // Shown (again) on the root screen: clears the click guard and reloads the units.
    override fun onAttach(view: View) {
        super.onAttach(view)
        setBlockScreenEnabled(true)
    }

    override fun setBlockScreenEnabled(value: Boolean) {
        // The click guard is cleared only while the fragment is attached to an activity.
        if (activity != null) itemClickEnabled = false
        if (value) {
            // Count 0 gives the hint text with its zeros stripped by getHintText.
            hintListener?.onResult(getHintText(0))
            presenter!!.loadUnits(false)
        }
    }

    override fun createPresenter(): WelmeRixPresenter {
        return component.createWelmeRixPresenter()
    }

    override fun createViewState(): WelmeRixState {
        return WelmeRixState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoBinding.inflate(inflater, container, false)
        welmeRixListAdapter = WelmeRixAdapter(object : ItemClickListener<UnitInfoView> {
            override fun onItemClick(item: UnitInfoView, view: View, position: Int) {
                // The adapter always passes 0, so every row click takes this branch.
                if (position == 0) {
                    if (itemClickEnabled) return
                    itemClickEnabled = true
                    presenter!!.openUnit(item)
                }
            }
        })
        // Position 0 shows the empty-list text, and any other value hides it.
        welmeRixListAdapter.positionListener = { position: Int ->
            if (position != 0) {
                ViewUtils.hide(binding.noUnitsTextView)
            } else {
                ViewUtils.show(binding.noUnitsTextView)
            }
        }
        binding.searchView.setOnSearchFocusChangeListener { view1: View?, focused: Boolean ->
            if (focused) presenter!!.reportUnitCount(
                unitCount
            )
        }

        val unitsRecycler: RecyclerView = binding.unitsRecyclerView
        (unitsRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Setting the animator to null removes all item animations, beyond the change animations
        // turned off above.
        unitsRecycler.itemAnimator = null
        unitsRecycler.layoutManager = LinearLayoutManager(binding.root.context)
        unitsRecycler.adapter = welmeRixListAdapter
        // Keeps an unlimited number of recycled rows for view type 0 instead of dropping them.
        unitsRecycler.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
        unitsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboardDelayed()
            }
        })
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                welmeRixListAdapter.getFilter().filter(query)
            }
        })
        return binding.root
    }

    /**
     * Returns null when there is no activity. Otherwise it formats the template with count. For
     * count 0, it removes every "0" character from the whole text, not just the number. For count
     * 10, the text is left as formatted.
     */
    fun getHintText(count: Int): String? {
        var hintText: String? = null
        if (activity != null) {
            val template = activity!!.resources.getString(R.string.search_among_units)
            hintText = String.format(template, count)
        }
        if (hintText != null && count == 0) {
            hintText = hintText.replace("0", "")
        }
        return hintText
    }

    override fun showUnits(units: List<UnitInfoView>) {
        binding.noUnitsTextView.visibility =
            if (units.isEmpty()) View.VISIBLE else View.GONE
        welmeRixListAdapter.setItems(units)
        binding.searchView.setHint(
            getHintText(
                units.size
            ) ?: ""
        )
        binding.unitsRecyclerView.invalidate()

        unitCount = units.size
        // Only the first 15 units are kept in the saved state
        getViewState()?.setUnits(
            ArrayList(
                units.subList(
                    0,
                    if (units.size <= 15) units.size else 15
                )
            )
        )
        hintListener?.onResult(getHintText(units.size))
    }

    override fun setProgressVisible(value: Boolean) {
        if (progressEnabled == true) {
            ViewUtils.setVisible(value, binding.progressBar)
            // Hides the empty-list text while loading so the two are never shown together.
            if (value) {
                ViewUtils.hide(binding.noUnitsTextView)
            }
        }
    }

    override fun onDataRefreshed(value: Boolean) {
        // Forces a load only when the adapter is empty, so the progress bar appears only when
        // nothing is listed.
        presenter!!.loadUnits(welmeRixListAdapter.itemCount == 0)
        hintListener?.onResult(getHintText(0))
    }

    override fun setCallback(value: StringCallback?) {
        hintListener = value
    }

    override fun resetSearch() {
        // Uses the default force of true, so the progress bar is shown.
        presenter!!.loadUnits()
        hintListener?.onResult(getHintText(0))
    }

    override fun showShareDialog(query: String) {
        // Filters the current list by the query, the same as typing in the search view.
        welmeRixListAdapter.getFilter().filter(query)
    }
}
