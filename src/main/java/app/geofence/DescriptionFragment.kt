/*
 * A Conductor screen that shows a geofence or group description and lets the user edit it, keeping
 * every setting in the controller's args Bundle so the screen can be rebuilt through the Bundle
 * constructor. onCreateView chooses between an HTML web view and a plain text field and wires the
 * toolbar and the Done/Edit button. The Done button either saves through DescriptionPresenter,
 * which reports back through onDescriptionUpdated or onDescriptionUpdateError, or passes the text
 * to a DescriptionHost target when no ids are known. After a save succeeds or fails, the screen
 * pops itself.
 */
package app.geofence

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.alert.BaseScreen
import app.ui.binding.VideoSettingsAdapter
import app.util.applyVisibility
import app.util.disableInput
import app.util.hide
import app.util.hideKeyboard
import app.util.show
import app.util.showKeyboard
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import com.bluelinelabs.conductor.Controller

class DescriptionFragment<T> : BaseScreen<DescriptionView, DescriptionPresenter>, DescriptionView
        where T : Controller, T : DescriptionFragment.DescriptionHost {

    companion object {
        private const val EXTRA_DESCRIPTION = ".description"
        private const val EXTRA_GEO_FENCE_NAME = ".geo_fence_name"
        private const val EXTRA_EDIT_MODE = ".edit_mode"
        private const val EXTRA_GEO_FENCE_ID = ".geo_fence_id"
        private const val EXTRA_GEO_FENCE_RESOURCE_ID = ".geo_fence_resource_id"
        private const val EXTRA_CAN_MODIFY_GEO_FENCE = ".can_mode"
        private const val EXTRA_IS_GROUP = ".arg_is_group"
    }

    // Each property setter below writes its value into args as well, so the Bundle constructor can
    // restore the screen.
    private var description: String = ""
        set(value) {
            field = value
            args.putString(EXTRA_DESCRIPTION, value)
        }

    private var canMode: Boolean = true
        set(value) {
            field = value
            args.putBoolean(EXTRA_CAN_MODIFY_GEO_FENCE, value)
        }

    private var geoFenceName: String = ""
        set(value) {
            field = value
            args.putString(EXTRA_GEO_FENCE_NAME, value)
        }

    // Edit mode is forced to false when canMode is false, and the stored flag is the value after
    // that check.
    private var editMode: Boolean = false
        set(value) {
            field = if (canMode) value else false
            args.putBoolean(EXTRA_EDIT_MODE, field)
        }

    // A null id writes no key, so the Bundle constructor reads the -1 default back for it.
    private var geoFenceId: Long? = null
        set(value) {
            field = value
            value?.let { args.putLong(EXTRA_GEO_FENCE_ID, value) }
        }

    private var geoFenceResourceId: Long? = null
        set(value) {
            field = value
            value?.let { args.putLong(EXTRA_GEO_FENCE_RESOURCE_ID, value) }
        }

    private var isGroup = true
        set(value) {
            field = value
            args.putBoolean(EXTRA_IS_GROUP, value)
        }

    private lateinit var binding: VideoSettingsAdapter

    constructor(
        geoFenceName: String,
        description: String,
        target: T?,
        editMode: Boolean = false,
        geoFenceResourceId: Long? = null,
        geoFenceId: Long? = null,
        canModifyGeoFence: Boolean = true,
        isGroup: Boolean = false
    ) : super() {
        // canMode is assigned before editMode so that the editMode setter checks the permission
        // that was passed in.
        this.geoFenceName = geoFenceName
        this.description = description
        this.canMode = canModifyGeoFence
        this.editMode = editMode
        this.geoFenceResourceId = geoFenceResourceId
        this.geoFenceId = geoFenceId
        this.isGroup = isGroup
        target?.let {
            targetController = it
        }
    }

    // Restores state from args. editMode is read before canMode, so its setter sees canMode's
    // default of true, but the stored flag was already checked when it was written.
    constructor(args: Bundle) : super(args) {
        description = args.getString(EXTRA_DESCRIPTION) ?: ""
        geoFenceName = args.getString(EXTRA_GEO_FENCE_NAME) ?: ""
        editMode = args.getBoolean(EXTRA_EDIT_MODE)
        geoFenceResourceId = args.getLong(EXTRA_GEO_FENCE_RESOURCE_ID, -1)
        geoFenceId = args.getLong(EXTRA_GEO_FENCE_ID, -1)
        canMode = args.getBoolean(EXTRA_CAN_MODIFY_GEO_FENCE)
        isGroup = args.getBoolean(EXTRA_IS_GROUP)
        // When neither id was saved, both read -1 and are reset to null. That null pair later
        // sends Done to the DescriptionHost path.
        if (geoFenceResourceId == -1L && geoFenceId == -1L) {
            geoFenceResourceId = null
            geoFenceId = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = VideoSettingsAdapter.inflate(inflater, container, false)

        // A description that contains both '<' and '>' is shown as HTML when not editing. For
        // example, "<b>x</b>" goes to the web view, while plain "x" goes to the read-only text
        // field.
        if (!editMode && description.contains("<") && description.contains(">")) {
            binding.descriptionWebView.loadData(description, "text/html", "UTF-8")

            binding.descriptionTextView.hide()
            binding.descriptionWebView.show()
        } else {
            binding.descriptionTextView.setText(description)

            binding.descriptionTextView.show()
            binding.descriptionTextView.disableInput()
            binding.descriptionWebView.hide()
        }

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        binding.toolbar.title = geoFenceName

        if (editMode) {
            enterEditMode()
        } else {
            binding.descriptionTextView.isFocusable = false

            // The edit icon appears only when modifying is allowed. Otherwise the button keeps its
            // layout state.
            if (canMode) {
                binding.doneImageButton.apply {
                    setImageDrawable(
                        resources!!.getDrawable(
                            R.drawable.ic_edit,
                            null
                        )
                    )
                    show()
                }
            }
        }

        // In edit mode this button saves, and otherwise it switches into edit mode.
        binding.doneImageButton.setOnClickListener {
            if (editMode) {
                activity?.hideKeyboard()
                val resourceId = geoFenceResourceId
                val id = geoFenceId

                // With both ids present, the text is saved through the presenter, and the screen
                // stays open until the result callback pops it. Without them, the text goes to the
                // target controller and the screen closes straight away.
                if (resourceId != null && id != null) {
                    if (isGroup) {
                        presenter.updateGroupDescription(
                            resourceId,
                            id,
                            binding.descriptionTextView.text.toString()
                        )
                    } else {
                        presenter.updateGeoFenceDescription(
                            resourceId,
                            id,
                            binding.descriptionTextView.text.toString()
                        )
                    }
                } else {
                    (targetController as? DescriptionHost)?.onDescriptionChanged(binding.descriptionTextView.text.toString())
                    router.popController(this)
                }
            } else {
                enterEditMode()
            }
        }

        // hack to prevent scroll problem
        binding.descriptionTextView.setOnTouchListener { v, event ->
            //ugly hack to prevent scrolling issue in nested scroll views
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false lets the text field still handle the touch itself.
            false
        }

        // This watcher is added after the initial setText, so that first text does not hide the
        // edit icon shown above.
        binding.descriptionTextView.addTextChangedListener(object : TextWatcher {
            // The Done button is visible only while the text differs from the stored description.
            // Typing and then undoing back to the original text hides it again.
            override fun afterTextChanged(s: Editable?) {
                (s != null && s.toString() != this@DescriptionFragment.description)
                    .applyVisibility(binding.doneImageButton)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        return binding.root
    }

    override fun onAttach(view: View) {
    }

    override fun showLoading(show: Boolean) {
    }

    // The presenter comes from the dependency component rather than being built here.
    override fun createPresenter(): DescriptionPresenterImpl = component.descriptionPresenter()

    // Switches the text field to editable. It reloads the stored description, which also replaces
    // any HTML view, and raises the keyboard.
    private fun enterEditMode() {
        editMode = true

        binding.descriptionTextView.show()
        binding.descriptionWebView.hide()
        binding.descriptionTextView.setText(description)
        binding.descriptionTextView.isFocusableInTouchMode = true
        binding.descriptionTextView.showKeyboard()
        // Posted to the view's message queue so the caret moves to the end after the current text
        // and focus work has run.
        binding.descriptionTextView.post {
            binding.descriptionTextView.setSelection(binding.descriptionTextView.text.length)
        }

        // The icon becomes a done mark and stays hidden until the text watcher sees a change.
        binding.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_done, null))
        binding.doneImageButton.hide()
    }

    // Called by the presenter after a successful save. It shows a success message through
    // MainActivity and then closes the screen.
    override fun onDescriptionUpdated() {
        (activity!! as MainActivity).showSuccessAndThen(
            resources!!.getString(R.string.description_updated_successfully)
        ) {
            router.popController(this@DescriptionFragment)
        }
    }

    // A failed save also closes the screen, after showing the error message.
    override fun onDescriptionUpdateError() {
        (activity!! as MainActivity).showCriticalAndThen(
            resources!!.getString(R.string.description_update_error)
        ) {
            router.popController(this@DescriptionFragment)
        }
    }

    // Implemented by the target controller, which receives the edited text when the screen has no
    // ids to save with.
    interface DescriptionHost {
        fun onDescriptionChanged(newDescription: String)
    }
}
