/*
 * Loads each unit together with the commands the repository gives for it at the unit's access
 * level, then lists the distinct command names. Tapping a name splits the loaded units into those
 * offering that command and the rest. The first group goes to the navigator's send flow; the rest,
 * if any, are shown on a pushed selection screen. The unit ids travel in the controller's args
 * bundle so the controller can be rebuilt from it.
 */
package app.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.Navigator
import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.binding.CommandsListBinding
import app.ui.common.hide
import app.ui.common.px
import app.ui.common.show
import app.ui.contracts.CommandRepository
import app.ui.contracts.ItemRepository
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.MainActivity
import commandmodel.Command
import javax.inject.Inject

/**
 * The commands any of the units accepts (by the user's access to each unit); a tap opens the send
 * screen of that command for the units that accept it, and lists the others in
 * [UnitsSelectionFragment].
 */
class CommandsListController : Controller {

    /**
     * Set by the inject call in onCreateView; reading any of these three fields before that
     * throws.
     */
    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var commandRepository: CommandRepository

    @Inject
    lateinit var itemRepository: ItemRepository

    private val unitIds: LongArray
    private lateinit var binding: CommandsListBinding
    private val adapter = CommandsAdapter()
    /**
     * Set only by the load callback; choose reads it to split units by command.
     */
    private var units: List<Pair<AppUnit, List<Command>>> = emptyList()

    /**
     * Saves the ids in the args bundle so the Bundle constructor can restore them when the
     * controller is recreated.
     */
    constructor(args: CommandsArgs) : super() {
        unitIds = args.unitIds
        this.args.putLongArray(ARG_UNIT_IDS, args.unitIds)
    }

    constructor(args: Bundle) : super(args) {
        // A bundle without the key yields an empty list of units.
        unitIds = args.getLongArray(ARG_UNIT_IDS) ?: longArrayOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        (activity as MainActivity).appComponent.inject(this)
        binding = CommandsListBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.recyclerView.adapter = adapter
        binding.progressBar.show()
        LoadCommands(commandRepository, itemRepository, unitIds).execute { result ->
            if (view == null) return@execute
            binding.progressBar.hide()
            result.fold(
                { binding.emptyTextView.show() },
                { loaded ->
                    units = loaded
                    // A command offered by several units is shown once: unit A with reboot and
                    // ping plus unit B with ping lists reboot, ping.
                    val commands = loaded.flatMap { it.second }.distinctBy { it.name }
                    adapter.setCommands(commands)
                    if (commands.isEmpty()) binding.emptyTextView.show() else binding.emptyTextView.hide()
                }
            )
        }
        return binding.root
    }

    private inner class CommandsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var commands: List<Command> = emptyList()

        fun setCommands(commands: List<Command>) {
            this.commands = commands
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = commands.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56f.px)
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(16f.px, 0, 16f.px, 0)
                textSize = 16f
            }
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val command = commands[position]
            (holder.itemView as TextView).text = command.name
            // Each bind sets a listener holding that row's own command name, so a recycled row
            // never keeps an old command.
            holder.itemView.setOnClickListener { choose(command.name) }
        }
    }

    private fun choose(name: String) {
        // In the example above, choosing ping puts A and B in able and leaves unable empty;
        // choosing reboot sends for A and lists B for selection.
        val (able, unable) = units.partition { (_, commands) -> commands.any { it.name == name } }
        navigator.sendUnitCommand(able.map { it.first.id }.toLongArray(), name)
        if (unable.isNotEmpty()) {
            router.pushController(
                RouterTransaction.with(UnitsSelectionFragment(unable.map { it.first }))
                    .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
            )
        }
    }

    private class LoadCommands(
        private val commandRepository: CommandRepository,
        private val itemRepository: ItemRepository,
        private val unitIds: LongArray
    ) : UseCase<List<Pair<AppUnit, List<Command>>>>() {
        override suspend fun execute(): Either<Failure, List<Pair<AppUnit, List<Command>>>> =
            right(unitIds.map { id ->
                val unit = itemRepository.getUnit(id)
                // A unit with no access level is asked for its commands at level 0.
                unit to commandRepository.getCommands(id, unit.userAccessLevel ?: 0L)
            })
    }

    companion object {
        /**
         * Key of the unit ids in the args bundle; both constructors must use it.
         */
        private const val ARG_UNIT_IDS = "unitIds"
    }
}
