/*
 * Runs the notifications page over one mixed row list, history messages followed by templates,
 * fetched off the main thread and shown in a RecyclerView. Every server call goes through
 * background, which runs the work on IO and hands the result back on the main thread only while
 * the view exists. Selection is a set of row objects plus a selecting flag: a long press turns it
 * on, and checkboxes add or remove rows. Deleting sends the chosen rows to the server, clears both
 * and reloads, and refresh rebinds all rows.
 */
package app.notifications

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.remote.NotificationMessage
import app.remote.NotificationTemplate
import app.ui.binding.NotificationHistoryItemBinding
import app.ui.binding.NotificationTemplateItemBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The notifications page: the server's notification history, newest first, then the notification
 * templates with their on/off switch. A long press starts selecting rows; Delete removes the selected
 * ones on the server. Seeing the page marks the history read ([app.events.EventType.ALL_NOTIFICATIONS_READ]).
 */
class NotificationsController : Controller {

    constructor() : super()
    constructor(args: Bundle) : super(args)

    private var rows: List<Any> = emptyList()
    /**
     * Rows are matched by equality, so a row stays selected across a reload only if the new list
     * holds an equal object.
     */
    private val selected = mutableSetOf<Any>()
    private var selecting = false
    private var list: RecyclerView? = null
    private var deleteButton: Button? = null

    /**
     * Resolved on each use; the cast throws if the controller has no MainActivity.
     */
    private val component get() = (activity as MainActivity).appComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_notifications, container, false)
        list = view.findViewById<RecyclerView>(R.id.notificationsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = RowsAdapter()
        }
        deleteButton = view.findViewById<Button>(R.id.deleteNotifications).apply { setOnClickListener { deleteSelected() } }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Marking read and loading run as two independent jobs, so their order is not fixed. The
        // event is posted only if marking read succeeded and the view still exists.
        background({ component.remoteNotifications().markRead() }) { component.eventObservable().post(app.events.EventType.ALL_NOTIFICATIONS_READ) }
        load()
    }

    override fun onDestroyView(view: View) {
        list = null
        deleteButton = null
        super.onDestroyView(view)
    }

    private fun load() = background({ component.remoteNotifications().let { it.history() + it.templates() } }) {
        rows = it
        // Prunes selections that vanished from the new list: selected {A, B} with new rows [A, C]
        // keeps {A}.
        selected.retainAll(it.toSet())
        refresh()
    }

    private fun deleteSelected() {
        val remote = component.remoteNotifications()
        // A snapshot, so rows toggled while the request runs do not change what is deleted.
        val chosen = selected.toList()
        background({
            // History rows go in one call by id and templates in one call each. A failure in
            // between leaves the earlier deletions done and the selection unchanged.
            remote.deleteHistory(chosen.filterIsInstance<NotificationMessage>().map { it.id })
            chosen.filterIsInstance<NotificationTemplate>().forEach(remote::deleteTemplate)
        }) {
            selected.clear()
            selecting = false
            load()
        }
    }

    private fun refresh() {
        list?.adapter?.notifyDataSetChanged()
        // Visibility follows the selection, not the selecting flag, so selecting mode with nothing
        // checked shows no Delete button.
        deleteButton?.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun <T> background(work: () -> T, then: (T) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = runCatching(work)
            withContext(Dispatchers.Main) {
                // Results that arrive after the view is gone are dropped, errors included.
                result.onSuccess { if (view != null) then(it) }
                    .onFailure { e ->
                        if (view != null) {
                            (activity as MainActivity).showError(e.message ?: e.toString())
                            // Rebinding puts each template switch back to its row's isEnabled,
                            // undoing a toggle whose server call failed.
                            refresh()
                        }
                    }
            }
        }
    }

    private fun select(row: Any, on: Boolean) {
        if (on) selected.add(row) else selected.remove(row)
        refresh()
    }

    private fun startSelecting(row: Any): Boolean {
        selecting = true
        select(row, true)
        return true
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = rows.size

        /**
         * 0 marks a history row and 1 a template; onCreateViewHolder inflates by this.
         */
        override fun getItemViewType(position: Int) = if (rows[position] is NotificationMessage) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = if (viewType == 0) NotificationHistoryItemBinding.inflate(inflater, parent, false).root
            else NotificationTemplateItemBinding.inflate(inflater, parent, false).root
            return object : RecyclerView.ViewHolder(root) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // Each branch binds its own layout and yields that layout's selection checkbox for the
            // shared code below.
            val checkBox = if (row is NotificationMessage) {
                val binding = NotificationHistoryItemBinding.bind(holder.itemView)
                binding.itemIcon.loadIcon(row.unitIcon, R.drawable.ic_car_default, 0)
                binding.itemName.text = row.unitName
                binding.notificationMessage.text = row.text
                // time is in seconds, times 1000 for Date; only the time of day is shown, in the
                // device's time format.
                binding.notificationMessageTime.text = DateFormat.getTimeFormat(holder.itemView.context).format(Date(row.time * 1000))
                binding.notificationTemplateName.text = row.name
                holder.itemView.setOnClickListener {
                    // A missing unit icon is passed on as an empty string.
                    component.navigationHandler().showUnitNotification(row.unitId, row.unitName, row.name, row.text, row.name, row.unitIcon ?: "")
                }
                binding.selectForDeletion
            } else {
                row as NotificationTemplate
                val binding = NotificationTemplateItemBinding.bind(holder.itemView)
                binding.notificationTemplateName.text = row.name
                binding.notificationTemplateHint.text = row.text
                binding.notificationTypeIcon.loadIcon(null, R.drawable.red_dot, 0)
                // The old listener is removed first, so setting isChecked on a recycled view does
                // not send a server call for another row.
                binding.enableNotification.setOnCheckedChangeListener(null)
                binding.enableNotification.isChecked = row.isEnabled
                binding.enableNotification.setOnCheckedChangeListener { _, on ->
                    background({ component.remoteNotifications().setEnabled(row, on) }) { load() }
                }
                binding.selectForDeletion
            }
            checkBox.visibility = if (selecting) View.VISIBLE else View.GONE
            // Cleared for the same reason as the template switch, before the checked state is
            // restored from selected.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = row in selected
            checkBox.setOnCheckedChangeListener { _, on -> select(row, on) }
            holder.itemView.setOnLongClickListener { startSelecting(row) }
        }
    }
}
