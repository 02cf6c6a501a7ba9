package app.menu

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import javax.inject.Inject

/** The pages the server's account offers, in the server's order. */
interface NavigationMenuSource {
    fun getNavigationMenu(): List<NavigationMenuItem>
}

/**
 * The session's navigation menu: the pages the server offers ([NavigationMenuItem.isAvailable]),
 * with the place and visibility the user gave them kept from the stored menu; stored again.
 */
class GetNavigationMenuItemsUseCase @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val menuSource: NavigationMenuSource
) : UseCase<List<NavigationMenuItem>>() {

    override suspend fun execute(): Either<Failure, List<NavigationMenuItem>> {
        val stored = sessionRepository.getNavigationMenu().associateBy { it.id }
        val menu = menuSource.getNavigationMenu().map { offered ->
            stored[offered.id]?.copy(isAvailable = offered.isAvailable) ?: offered
        }
        sessionRepository.saveNavigationMenu(menu)
        return right(menu)
    }
}
