package unnamed

import android.app.Application

/** The application; [get] hands the process-wide context to code that has none of its own. */
class ConnectApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: ConnectApp

        @JvmStatic
        fun get(): ConnectApp = instance
    }
}
