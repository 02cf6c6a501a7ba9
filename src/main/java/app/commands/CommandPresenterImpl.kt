/*
 * Each request builds a fresh private use case whose callback runs on the main thread and reaches
 * the view only while one is attached. Loading a form caches it, so a view attached later sees it
 * at once. Sending reports only sent or error.
 */
package app.commands

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import app.ui.contracts.CommandRepository
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import commandmodel.Command
import javax.inject.Inject

/**
 * Loads a command's form for the send screen and sends it with the filled-in value.
 */
class CommandPresenterImpl @Inject constructor(
    private val repository: CommandRepository
) : MvpBasePresenter<CommandsView>(), CommandPresenter {

    /** The form last shown; a new view of the same screen gets it again. */
    private var command: Command? = null

    override fun attachView(view: CommandsView) {
        super.attachView(view)
        command?.let { view.showCommand(it) }
    }

    /**
     * Loads the form rather than sending anything. The result is cached before the view is told,
     * so a view that is detached now still gets it on attach.
     */
    override fun sendCommand(unitId: LongArray, commandLink: String) {
        LoadCommand(repository, unitId, commandLink).execute { result ->
            result.fold(
                { ifViewAttached { view -> view.onCommandError() } },
                { command ->
                    this.command = command
                    ifViewAttached { view -> view.showCommand(command) }
                }
            )
        }
    }

    override fun sendCommandWithValue(unitId: LongArray, commandLink: String, value: String) {
        SendCommand(repository, unitId, commandLink, value).execute { result ->
            result.fold(
                { ifViewAttached { view -> view.onCommandError() } },
                { ifViewAttached { view -> view.onCommandSent() } }
            )
        }
    }

    private class LoadCommand(
        private val repository: CommandRepository,
        private val unitIds: LongArray,
        private val name: String
    ) : UseCase<Command>() {
        /**
         * A null form from the repository becomes Failure.Empty, which the presenter shows as a
         * command error.
         */
        override suspend fun execute(): Either<Failure, Command> =
            repository.getCommand(unitIds, name)?.let { right(it) } ?: left(Failure.Empty)
    }

    private class SendCommand(
        private val repository: CommandRepository,
        private val unitIds: LongArray,
        private val name: String,
        private val param: String
    ) : UseCase<Unit>() {
        /**
         * The repository's false becomes Failure.ServerError; an exception becomes Failure.Unknown
         * through UseCase.await.
         */
        override suspend fun execute(): Either<Failure, Unit> =
            if (repository.sendCommand(unitIds, name, param)) right(Unit) else left(Failure.ServerError)
    }
}
