/*
 * Saves an int under a key built from the class name and reads it back into state on restore, with
 * 0 as the default; apply leaves the view unchanged.
 */
package unitinfo

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitInfoViewState : RestorableViewState<SectionsView> {

   companion object {
      private val stateKey = UnitInfoViewState::class.java.name + "KeyState"
      const val SIZE = 8
   }

   private var state: Int = 0

   override fun apply(view: SectionsView, isFirstRestore: Boolean) {

   }

   /**
    * A null bundle yields null, meaning no restored state; otherwise this instance is returned.
    */
   override fun restoreInstanceState(onSaved: Bundle?): RestorableViewState<SectionsView>? {
      if (onSaved != null) {
         state = onSaved.getInt(stateKey, 0)
      } else {
         return null
      }
      return this
   }

   override fun saveInstanceState(onSave: Bundle) {

      onSave.putInt(stateKey, 0)
   }
}
