// Stand-in for Flutter's embedding (not served by any registry here): just enough host for the
// plug-in to run. The Flutter application needs nothing beyond a plain Application.
package io.flutter.app

import android.app.Application

/**
 * The body is empty here, while Flutter's FlutterApplication starts the Flutter loader's
 * initialization in onCreate.
 */
open class FlutterApplication : Application()
