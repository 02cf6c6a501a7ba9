package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.InfoSectionItem

/**
 * Updates an [InfoSectionItem] inside the list held by [UnitCardView].
 *
 * Operates in one of two modes:
 *
 * - **Type-based**: sets the open state of the section whose
 *   `type == sectionType`.
 * - **Object-based**: replaces the section identified by
 *   [InfoSectionItem.getType] with the supplied [infoSection].
 */
class UpdateInfoSectionTask(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    private var infoSection: InfoSectionItem? = null
    private var sectionType: String? = null
    private var sectionOpen: Boolean? = null

    override suspend fun execute(): Either<Failure, Unit> {
        // Edits a mutable copy, so changes take effect only through setInfoSections.
        val sections = sessionRepository.getInfoSections().toMutableList()

        // Type mode wins: when a section type is set, infoSection is ignored.
        sectionType?.let { type ->
            val existingItem = sections.firstOrNull { it.type == type }
            val indexOfExistingItem = sections.indexOf(existingItem)
            // setSectionType always sets sectionOpen together with sectionType.
            existingItem?.isOpen = sectionOpen!!

            // If no section has this type, existingItem is null and this throws
            // NullPointerException.
            sections[indexOfExistingItem] = existingItem!!
            sessionRepository.setInfoSections(sections)
            return right(Unit)
        }

        // setInfoSection must have been called when no section type is set.
        val infoSectionItem = infoSection!!
        val existingSection = sections.firstOrNull { it.type == infoSectionItem.type }
        val indexOfExistingSection = sections.indexOf(existingSection)
        // An unmatched type gives index -1, so this assignment throws IndexOutOfBoundsException.
        sections[indexOfExistingSection] = infoSectionItem
        sessionRepository.setInfoSections(sections)
        return right(Unit)
    }

    fun setSectionType(type: String, open: Boolean): UpdateInfoSectionTask {
        this.sectionType = type
        this.sectionOpen = open
        return this
    }

    fun setInfoSection(infoSection: InfoSectionItem): UpdateInfoSectionTask {
        this.infoSection = infoSection
        return this
    }
}
