// Stand-in for the popup library's builder, under the names the app was built with.
package x6

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView

class b_2 {
    class b_3(private val context: Context) {
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true

        fun j0(value: Boolean) = this

        fun H(value: Boolean) = this

        fun f0(value: Boolean) = this

        /** Whether back dismisses the popup. */
        fun M(value: Boolean) = apply { dismissOnBackPressed = value }

        /** Whether a touch outside the content dismisses the popup. */
        fun N(value: Boolean) = apply { dismissOnTouchOutside = value }

        fun <T : BasePopupView> r(popup: T): T = popup.also {
            it.dismissOnBackPressed = dismissOnBackPressed
            it.dismissOnTouchOutside = dismissOnTouchOutside
        }

        fun n(title: CharSequence, content: CharSequence, confirm: () -> Unit) = o(title, content, confirm, null)

        fun o(title: CharSequence, content: CharSequence, confirm: () -> Unit, cancel: (() -> Unit)?) =
            r(ConfirmPopupView(context, title, content, confirm, cancel))

        fun B(title: CharSequence) = r(LoadingPopupView(context, title))
    }
}
