/*
 * Starts unit initialization for one item id in the use case's scope and does not wait for it.
 * NoopCollector drains and discards the result.
 */
package app.background

import app.core.UseCase
import app.ui.contracts.ItemRepository
import kotlinx.coroutines.launch

class UnitInitialization(
    private val itemRepository: ItemRepository,
) : UseCase<Unit>() {

    fun invoke(itemId: Long) {
        scope.launch {
            toFlow<Unit> {
                itemRepository.initUnit(itemId)
            }.collect(NoopCollector)
        }
    }
}
