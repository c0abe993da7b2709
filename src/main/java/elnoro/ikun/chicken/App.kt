/*
 * Keeps the running application instance in a shared static field once onCreate has run.
 */
package elnoro.ikun.chicken

import android.app.Application

import io.flutter.app.FlutterApplication

class App : FlutterApplication() {
    companion object {
        var application: Application? = null
    }

    override fun onCreate() {
        super.onCreate()
        application = this
    }
}
