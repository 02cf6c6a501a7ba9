package unitinfo

import android.os.Bundle
import io.Restorable

class UnitInfoViewState : Restorable<SectionsView> {

   companion object {
      private val stateKey = UnitInfoViewState::class.java.name + "KeyState"
      const val SIZE = 8
   }

   private var state: Int = 0

   override fun bind(view: SectionsView, isFirstRestore: Boolean) {

   }

   /**
    * Returns null when there is no saved bundle; a missing key reads as 0.
    */
   override fun restore(onSaved: Bundle?): Restorable<SectionsView>? {
      if (onSaved != null) {
         state = onSaved.getInt(stateKey, 0)
      } else {
         return null
      }
      return this
   }

   override fun save(onSave: Bundle) {

      onSave.putInt(stateKey, 0)
   }
}
