/*
 * Exposes the running application statically and sets the network client's base URL before any
 * request.
 */
package com.jalterel.jzf

import android.app.Application
import com.xy.mvpNetwork.Api

class JzApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Api.base = getString(R.string.base_url)
    }

    companion object {
        lateinit var instance: JzApp
    }
}
