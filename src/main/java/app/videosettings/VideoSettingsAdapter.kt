/*
 * Shows each camera of a shared VideoSettingsPresentation as a RecyclerView row and writes edits
 * straight back into that same object. Tapping a row toggles bit 0x02 of the camera's flags and
 * passes the whole settings object to the listener. Name editing follows selectedPosition: the
 * edit button sets it and rebinds the row, and bind then opens the field and keyboard. Any click,
 * Done or IME back clears it through updateSelection, which rebinds the row that was open.
 */
package app.videosettings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CameraItemBinding
import app.utils.onTextChanged
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.support.views.BackPressedEditText

class VideoSettingsAdapter(
    val videoSettings: VideoSettingsPresentation,
    private val onVideoSettingChangedListener: OnVideoSettingChangedListener,
) : RecyclerView.Adapter<VideoSettingsAdapter.CameraViewHolder>() {

    /**
     * Row whose name field is open for editing, or NO_POSITION when none is.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    interface OnVideoSettingChangedListener {
        fun onVideoSettingChanged(settings: VideoSettingsPresentation)
    }

    inner class CameraViewHolder(private val itemBinding: CameraItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        private var previousName: String = ""

        init {
            // Copies typed text into the camera's name, except that a blank name stays blank while
            // the field only holds the text from getDisplayName.
            itemBinding.cameraName.onTextChanged { text -> videoSettings.cameras[bindingAdapterPosition].let { if (it.name.isNotBlank() || text != it.getDisplayName(itemView.context)) it.name = text } }
            itemBinding.root.setOnClickListener {
                updateSelection(RecyclerView.NO_POSITION)
            }
            itemBinding.title.setOnClickListener {
                updateSelection(RecyclerView.NO_POSITION)
            }
            itemBinding.cameraName.setOnImeBackListener(object : BackPressedEditText.OnImeBackListener {
                override fun onImeBack(editText: BackPressedEditText) {
                    updateSelection(RecyclerView.NO_POSITION)
                }
            })
            itemBinding.cameraName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateSelection(RecyclerView.NO_POSITION)
                }
                false
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            if (!videoSettings.cameras[position].isAvailable) {
                itemView.visibility = View.GONE
                // Zero size together with GONE keeps an unavailable camera from taking any space
                // in the list.
                itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                return
            } else {
                itemView.visibility = View.VISIBLE
                // Holders are recycled, so a row that was collapsed for an unavailable camera must
                // get its full size back here.
                itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                )
            }
            itemBinding.title.text = "${itemBinding.root.context.getString(R.string.cam)} ${videoSettings.cameras[position].id}"
            // A blank name falls back to the same text as the title, the cam string followed by
            // the camera id.
            itemBinding.cameraName.setText(
                videoSettings.cameras[position].name.ifBlank {
                    "${itemBinding.root.context.getString(R.string.cam)} ${videoSettings.cameras[position].id}"
                }
            )
            // Flags as they were when the row was bound
            val flags = videoSettings.cameras[position].flags
            // Bit 0x02 drives the checkbox: flags 3 shows it checked, flags 1 unchecked.
            itemBinding.checkBox.isChecked = ((flags and 2) != 0)
            itemBinding.cameraRow.setOnClickListener {
                itemBinding.checkBox.isChecked = !itemBinding.checkBox.isChecked
                // xor flips only bit 0x02, so flags 3 becomes 1 and 1 becomes 3, and the listener
                // hears of the change at once.
                videoSettings.cameras[position].flags = videoSettings.cameras[position].flags.xor(2)
                // -1 is NO_POSITION, so this closes any name field that was open.
                updateSelection(-1)
                onVideoSettingChangedListener.onVideoSettingChanged(videoSettings)
            }
            // On gaining focus the model name is saved; on losing focus, a field left blank gets
            // that saved name back.
            itemBinding.cameraName.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    if (itemBinding.cameraName.text.isNullOrBlank()) {
                        itemBinding.cameraName.setText(previousName)
                    }
                }
                if (hasFocus) {
                    previousName = videoSettings.cameras[position].name
                }
            }
            itemBinding.editButton.setOnClickListener {
                updateSelection(position)
                // updateSelection only refreshes the old row, so this rebind is what opens the
                // field in this row.
                notifyItemChanged(position) // Refresh the item to toggle the keyboard
            }
            if (position == selectedPosition) {
                // hideKeyboard leaves the background null and showKeyboard sets one, so a null
                // background means the field is not open yet, and later rebinds of the selected
                // row do not request focus again.
                if (itemBinding.cameraName.background == null) {
                    showKeyboard(itemBinding.cameraName)
                    itemBinding.editButton.isClickable = false
                }
            } else {
                hideKeyboard(itemBinding.cameraName)
                itemBinding.editButton.isClickable = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
        val binding = CameraItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CameraViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Makes the name field editable, gives it the default background of a fresh AppCompatEditText,
     * focuses it and asks the input method to show the soft keyboard.
     */
    fun showKeyboard(editView: AppCompatEditText) {
        editView.isFocusable = true
        editView.isFocusableInTouchMode = true
        editView.isClickable = true
        editView.background = null
        editView.background = AppCompatEditText(editView.context).background
        editView.requestFocus()
        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Reverses showKeyboard: the field can no longer take focus or clicks, loses its background,
     * and the soft keyboard for its window is hidden.
     */
    fun hideKeyboard(editView: AppCompatEditText) {
        editView.isFocusable = false
        editView.isFocusableInTouchMode = false
        editView.isClickable = false
        editView.background = null
        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editView.windowToken, 0)
    }

    override fun getItemCount(): Int = videoSettings.cameras.count()

    fun updateSettings(settings: VideoSettingsPresentation) {
        // Only the list is swapped, so the listener keeps receiving the same settings instance.
        videoSettings.cameras = settings.cameras
        notifyDataSetChanged() // Notify that the data set has changed
    }

    /**
     * Moves or clears the open row and rebinds only the previous one; going from row 2 to row 5
     * refreshes row 2 here, and the caller refreshes row 5.
     */
    fun updateSelection(position: Int) {
        val previousSelection = selectedPosition
        selectedPosition = position
        if (previousSelection != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelection) // Update the previously selected item
        }
    }
}
