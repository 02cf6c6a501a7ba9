package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item of type [T].
 */
abstract class BaseViewHolder<T>(val containerView: View) : RecyclerView.ViewHolder(containerView) {

    abstract fun bind(item: T, position: Int)
}
