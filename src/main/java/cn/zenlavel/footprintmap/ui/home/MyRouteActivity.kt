/*
 * Fills a ListView with route titles once the route/list call answers. On a failed response
 * AppUtils shows the message and the list stays empty; null data counts as no routes. A tap
 * returns the chosen MyRouteModel with RESULT_OK and closes the screen.
 */
package cn.zenlavel.footprintmap.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.ComponentActivity
import cn.zenlavel.footprintmap.model.BaseResp
import cn.zenlavel.footprintmap.model.MyRouteModel
import common.AppUtils
import repository.Api

/** 我的路线：点击一条路线返回给上一页（extra "data"） */
class MyRouteActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        Api.call("route/list", Api.listOf(MyRouteModel::class.java), null) { resp: BaseResp<List<MyRouteModel>> ->
            if (!AppUtils.checkResponse(this, resp)) return@call
            val routes = resp.data.orEmpty()
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, routes.map { it.title })
            // The listener indexes the same routes list the adapter was built from, so positions
            // line up.
            listView.setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra("data", routes[position]))
                finish()
            }
        }
    }
}
