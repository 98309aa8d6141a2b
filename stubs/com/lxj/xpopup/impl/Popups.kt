// Stand-in for the popup library's confirm and loading popups, built in code.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView

class ConfirmPopupView(
    context: Context,
    private val title: CharSequence,
    private val content: CharSequence,
    private val confirm: () -> Unit,
    private val cancel: (() -> Unit)?
) : BasePopupView(context) {
    /**
     * Built in code with fixed colours and padding, where the library inflates its own layout.
     */
    override fun createContent() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        setPadding(48, 48, 48, 48)
        addView(TextView(context).apply { text = title; textSize = 18f })
        addView(TextView(context).apply { text = content })
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            addView(button(context.getString(android.R.string.cancel)) { cancel?.invoke() })
            addView(button(context.getString(android.R.string.ok)) { confirm() })
        })
    }

    private fun button(label: String, action: () -> Unit) = TextView(context).apply {
        text = label
        setPadding(32, 32, 32, 32)
        setOnClickListener {
            action()
            t()
        }
    }
}

class LoadingPopupView(context: Context, private val title: CharSequence) : BasePopupView(context) {
    override fun createContent() = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        setBackgroundColor(0xFFFFFFFF.toInt())
        addView(ProgressBar(context))
        addView(TextView(context).apply { text = title })
    }
}
