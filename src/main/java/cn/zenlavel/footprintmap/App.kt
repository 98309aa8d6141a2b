/*
 * onCreate stores the application in context; because context is lateinit, reading it before then
 * throws.
 */
package cn.zenlavel.footprintmap

import android.app.Application
import android.content.Context

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
            private set
    }
}
