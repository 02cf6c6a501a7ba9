/*
 * Holds one message id set through set or invoke, then on execute marks it read in the repository
 * and posts CMS_MESSAGES_REMOVED. execute must follow a set, or messageId!! throws.
 */
package app.messages

import app.core.Either
import app.core.UseCase
import app.core.right
import app.events.EventObservable
import app.events.EventType
import app.failure.Failure
import javax.inject.Inject

/**
 * Marks a message read on the server and tells the app that the messages changed.
 */
class SetMessageReadUseCase @Inject constructor(
    private val userMessagesRepository: UserMessagesRepository,
    private val eventObservable: EventObservable
) : UseCase<Unit>() {

    private var messageId: Int? = null

    fun set(messageId: Int): SetMessageReadUseCase {
        this.messageId = messageId
        return this
    }

    operator fun invoke(messageId: Int) = set(messageId)

    override suspend fun execute(): Either<Failure, Unit> {
        userMessagesRepository.setMessageRead(messageId!!)
        // Posted only after the repository call returns; if that call throws, no event goes out.
        eventObservable.post(EventType.CMS_MESSAGES_REMOVED)
        return right(Unit)
    }
}
