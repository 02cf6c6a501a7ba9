package app.menu

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import javax.inject.Inject

/**
 * The session's navigation menu (which pages the account offers and the user shows).
 */
class GetNavigationMenuItemsUseCase @Inject constructor(
    private val sessionRepository: UnitCardView
) : UseCase<List<NavigationMenuItem>>() {

    override suspend fun execute(): Either<Failure, List<NavigationMenuItem>> =
        right(sessionRepository.getNavigationMenu())
}
