/*
 * Item binders for MultiType lists. RowBinder inflates one fixed layout into a bare ViewHolder and
 * sends each bind to bind(view, item). The subclasses fill that view and pass taps to the
 * callbacks given at construction. Model and marker rows share item_model through bindIcon, and
 * marker rows never show the VIP badge.
 */
package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.MarkerModel
import cn.zenlavel.footprintmap.model.ModelModel
import cn.zenlavel.footprintmap.model.RouteModel
import com.drakeet.multitype.ItemViewBinder
import common.loadImage

/** A row inflated from [layout] and bound on its view. */
abstract class RowBinder<T>(private val layout: Int) : ItemViewBinder<T, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T) = bind(holder.itemView, item)

    abstract fun bind(view: View, item: T)
}

/** 搜索结果 */
class ItemBinder(private val onClick: (RouteModel) -> Unit) : RowBinder<RouteModel>(R.layout.item_route_search) {
    override fun bind(view: View, item: RouteModel) {
        view.findViewById<TextView>(R.id.nameTv).text = item.address
        view.findViewById<TextView>(R.id.addressTv).text = "${item.province}${item.city}"
        // Listeners are set anew on every bind, so a recycled row calls back with its current
        // item.
        view.setOnClickListener { onClick(item) }
    }
}

private fun bindIcon(view: View, image: String, checked: Boolean, vip: Boolean) {
    view.findViewById<ImageView>(R.id.imageIv).loadImage(image, R.drawable.make_route_setting_add_image)
    view.findViewById<View>(R.id.checkTv).visibility = if (checked) View.VISIBLE else View.GONE
    view.findViewById<View>(R.id.vipTv).visibility = if (vip) View.VISIBLE else View.GONE
}

/** 3D模型 */
class ModelItemBinder(private val onClick: (ModelModel) -> Unit) : RowBinder<ModelModel>(R.layout.item_model) {
    override fun bind(view: View, item: ModelModel) {
        // isVip is an Int, and only 1 shows the badge.
        bindIcon(view, item.image, item.isCheck, item.isVip == 1)
        view.setOnClickListener { onClick(item) }
    }
}

/** 我的标记：点击选中，长按删除 */
class MarkerItemBinder(private val onClick: (MarkerModel) -> Unit, private val onLongClick: (MarkerModel) -> Unit) :
    RowBinder<MarkerModel>(R.layout.item_model) {
    override fun bind(view: View, item: MarkerModel) {
        bindIcon(view, item.marker, item.isCheck, false)
        view.setOnClickListener { onClick(item) }
        view.setOnLongClickListener {
            onLongClick(item)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
