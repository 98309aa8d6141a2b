/*
 * The layout is inflated without a parent, so its root's XML layout parameters are not applied,
 * and that same root is what onBindView receives; onLayoutBefore runs while no content view exists
 * yet.
 */
package base

import android.os.Bundle
import android.view.View
import androidx.activity.ComponentActivity

/**
 * 页面基类：onLayoutBefore → setContentView(onInflaterViewId()) → onBindView → setData
 */
abstract class BaseActivity : ComponentActivity() {
    abstract fun onInflaterViewId(): Int

    abstract fun onBindView(view: View?)

    abstract fun setData()

    open fun onLayoutBefore() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onLayoutBefore()
        val root = layoutInflater.inflate(onInflaterViewId(), null)
        setContentView(root)
        onBindView(root)
        setData()
    }
}
