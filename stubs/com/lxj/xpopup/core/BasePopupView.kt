// Stand-in for the popup library (not served by any registry here): a popup is a view laid over the
// activity's content; its first show inflates its layout and runs J() once.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

open class BasePopupView(context: Context) : FrameLayout(context) {
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    private var created = false
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (dismissOnBackPressed) t()
        }
    }

    val activity: Activity
        get() = context as Activity

    open fun getImplLayoutId(): Int = 0

    protected open val contentGravity = Gravity.CENTER

    protected open fun createContent(): View = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)

    /** Runs once, after the first show has inflated the content. */
    open fun J() {}

    /** Shows the popup over the activity. */
    fun P(): BasePopupView {
        if (!created) {
            created = true
            setBackgroundColor(0x66000000)
            setOnClickListener { if (dismissOnTouchOutside) t() }
            val content = createContent()
            content.isClickable = true
            addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, contentGravity))
            J()
        }
        if (parent == null) {
            activity.findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams(-1, -1))
            (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        }
        return this
    }

    /** Dismisses the popup. */
    fun t() {
        (parent as? ViewGroup)?.removeView(this)
        backCallback.remove()
    }
}

open class BottomPopupView(context: Context) : BasePopupView(context) {
    override val contentGravity = Gravity.BOTTOM

    /** The content's greatest height in pixels; 0 leaves it as tall as it wants. */
    open fun getMaxHeight(): Int = 0

    override fun createContent(): View =
        MaxHeightLayout(context) { getMaxHeight() }.also { LayoutInflater.from(context).inflate(getImplLayoutId(), it, true) }
}

private class MaxHeightLayout(context: Context, private val maxHeight: () -> Int) : FrameLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val max = maxHeight()
        super.onMeasure(widthMeasureSpec, if (max > 0) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) else heightMeasureSpec)
    }
}
