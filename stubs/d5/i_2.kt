// Stand-in for the list adapter library (not served by any registry here): one row binder per item class.
package d5

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewBinder<T> {
    abstract fun create(parent: ViewGroup): View

    abstract fun bind(view: View, item: T)
}

open class i_2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val classes = ArrayList<Class<*>>()
    private val binders = ArrayList<ItemViewBinder<Any>>()
    private var items: List<Any> = emptyList()

    /** Registers the binder of [clazz]'s items. */
    @Suppress("UNCHECKED_CAST")
    fun <T> k(clazz: Class<T>, binder: ItemViewBinder<T>) {
        classes.add(clazz)
        binders.add(binder as ItemViewBinder<Any>)
    }

    /** Sets the items: this very list is kept. */
    @Suppress("UNCHECKED_CAST")
    fun p(list: List<*>) {
        items = list as List<Any>
    }

    fun b(): List<Any> = items

    override fun getItemViewType(position: Int) = classes.indexOfFirst { it.isInstance(items[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(binders[viewType].create(parent)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        binders[holder.itemViewType].bind(holder.itemView, items[position])

    override fun getItemCount() = items.size
}
