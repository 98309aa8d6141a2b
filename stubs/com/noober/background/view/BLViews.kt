// Stand-in for the background-drawing view library (not served by any registry here): plain views.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.TextView

class BLTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)

class BLRadioButton(context: Context, attrs: AttributeSet? = null) : RadioButton(context, attrs)
