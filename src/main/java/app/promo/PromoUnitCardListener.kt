package app.promo

/**
 * The three buttons of the customizable-unit-card promo row: skip, hide, and configure (which
 * also hides it).
 */
interface PromoUnitCardListener {
    fun onPositiveClick()

    fun onNegativeClick()

    fun onCloseClick()
}
