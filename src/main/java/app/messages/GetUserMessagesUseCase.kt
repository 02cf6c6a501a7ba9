/*
 * Loads the user's messages from the repository, passing on a force-update flag that set or invoke
 * stores before the use case runs.
 */
package app.messages

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import com.jalberix.wialon.domain.entities.UserMessage
import javax.inject.Inject

class GetUserMessagesUseCase @Inject constructor(
    private val userMessagesRepository: UserMessagesRepository
) : UseCase<List<UserMessage>>() {

    /**
     * Kept across runs until set again, so once set to true every later run forces an update.
     */
    private var forceUpdate = false

    fun set(forceUpdate: Boolean): GetUserMessagesUseCase {
        this.forceUpdate = forceUpdate
        return this
    }

    operator fun invoke(forceUpdate: Boolean) = set(forceUpdate)

    override suspend fun execute(): Either<Failure, List<UserMessage>> =
        right(userMessagesRepository.getMessages(forceUpdate))
}
