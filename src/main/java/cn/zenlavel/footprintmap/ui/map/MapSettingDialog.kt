/*
 * A bottom popup that reorders its own copy of the points, so the caller's list is untouched until
 * done receives the copy. The J() override builds one row per point and wires the done button. A
 * tap moves that point up one place and rebuilds all rows, because each row captured its index
 * when it was built.
 */
package cn.zenlavel.footprintmap.ui.map

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.RouteModel
import com.lxj.xpopup.core.BottomPopupView

/**
 * 路线点排序：点击一个点把它上移一位，完成时回调新的顺序
 */
class MapSettingDialog(
    context: Activity,
    points: List<RouteModel>,
    type: Int,
    private val done: (ArrayList<RouteModel>) -> Unit
) : BottomPopupView(context) {
    private val points = ArrayList(points)

    override fun getImplLayoutId() = R.layout.map_setting_dialog

    override fun J() {
        super.J()
        showPoints()
        findViewById<TextView>(R.id.doneTv).setOnClickListener {
            t()
            done(points)
        }
    }

    private fun showPoints() {
        val list = findViewById<LinearLayout>(R.id.pointLy)
        list.removeAllViews()
        points.forEachIndexed { index, point ->
            list.addView(TextView(context).apply {
                text = "${index + 1}. ${point.address.ifEmpty { "${point.lat}, ${point.lng}" }}  ↑"
                setPadding(16, 24, 16, 24)
                setOnClickListener {
                    if (index > 0) {
                        // For example [A, B, C] with the third row tapped becomes [A, C, B]; the
                        // first row ignores taps.
                        points.add(index - 1, points.removeAt(index))
                        showPoints()
                    }
                }
            })
        }
    }
}
