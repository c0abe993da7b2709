/*
 * Bridges a Flutter method channel named float_voice to Android: it shows, restyles and closes
 * app-wide floating windows, stores voice package data, asks for and checks the overlay
 * permission, and starts or stops a keep-alive service. Attaching to the engine sets up the
 * channel and application context. Attaching to an activity registers the result listener, keeps
 * the activity in a shared companion field and sets up Glide and EasyFloat, so calls that need an
 * activity only work after it. Each call is answered through a ReplyHandler wrapping the channel
 * result, and floats are looked up by the tags ry_voice_package and ry_select_window.
 */
package elnoro.ikun.chicken.float_voice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import com.dalterio.float_voice.data.ReplyHandler
import com.dalterio.float_voice.service.KeepAliveService
import com.dalterio.float_voice.utils.ServiceRunManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import java.io.InputStream

import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.float_.float_view.FloatUtils
import elnoro.ikun.chicken.float_voice.float_.float_view.VoicePackageView
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage
import elnoro.ikun.chicken.float_voice.float_.utils.ToastHelper
import elnoro.ikun.chicken.float_voice.utils.ActivityUtils
import elnoro.ikun.chicken.float_voice.widget.GlideCircleWithBorder

class FloatVoicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener, ActivityAware {
    private lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    /**
     * Answered from onActivityResult when the request code matches; the safe calls there mean
     * nothing is sent while this is null.
     */
    private var openAndroidDataFilePermissionResult: MethodChannel.Result? = null

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        this.flutterPluginBinding = flutterPluginBinding
        // Stored in the companion so static callers share it; the toast call checks it before
        // showing anything.
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "float_voice"
        )
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the companion fields keep their values after detach.
        channel?.setMethodCallHandler(null)
    }

    /**
     * Claims only request code 11; returning false for any other code leaves it to other
     * listeners.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when(requestCode) {
            OPEN_ANDROID_DATA_FILE_PERMISSION_RESULT_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    if (uri != null) {
                        // Persisting both the read and the write grant keeps access to the picked
                        // URI after the app restarts.
                        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        flutterPluginBinding.applicationContext.contentResolver.takePersistableUriPermission(uri, flags)
                    }
                    // Replies true here and in the else branch alike.
                    openAndroidDataFilePermissionResult?.success(true)
                } else {
                    openAndroidDataFilePermissionResult?.success(true)
                }
                true
            }
            else -> false
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.addActivityResultListener(this)
        activity = binding.activity
        // Runs on every attach, including a reattach after a configuration change, so the Glide
        // and EasyFloat setup repeats each time.
        initSdk(binding.activity)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    private fun initSdk(activity: Activity) {
        try {
            // Swaps Glide's URL loader for one built on the OkHttp client from BaseGlide, so
            // network images load through that client. Any exception, including the !! meeting a
            // null client, is only printed, and EasyFloat setup still runs.
            Glide.get(activity).registry.replace(
                GlideUrl::class.java,
                InputStream::class.java,
                OkHttpUrlLoader.Factory(BaseGlide.getSSLOkHttpClient()!!)
            );
        } catch (e: Exception) {
            e.printStackTrace()
        }

        EasyFloat.init(activity.application, false)
    }

    /**
     * A configuration change recreates the activity, so the plug-in lets go of the old one and
     * attaches to the new one as on a first attach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val handler = ReplyHandler(call, result)
        when (call.method) {
            "floatIsShow" -> {
                // True only while the voice package float exists.
                handler.success(EasyFloat.getAppFloatView("ry_voice_package") != null)
            }
            "closeFloat" -> {
                // Both floats are dismissed together, and the call replies true whether or not
                // either was showing.
                EasyFloat.dismissAppFloat("ry_voice_package")
                EasyFloat.dismissAppFloat("ry_select_window")
                handler.success(true)
            }
            "getExternalStorageDirectory" -> {
                handler.success(Environment.getExternalStorageDirectory().absolutePath)
            }
            "changeFloatImage" -> {
                val imageUrl: String? = call.argument("imageUrl")
                val floatView = EasyFloat.getAppFloatView("ry_voice_package")
                // Changes nothing if the float is not shown or no activity is attached, but still
                // replies true.
                floatView?.let {
                    val iv = it.findViewById<ImageView>(R.id.iv_float)
                    activity?.let { activity ->
                        Glide.with(activity)
                            .load(imageUrl)
                            .apply(RequestOptions.bitmapTransform(CircleCrop())
                                .centerCrop())
                            .transform(GlideCircleWithBorder(2, Color.parseColor("#FFE4B5")))
                            .into(iv)
                    }
                }
                handler.success(true)
            }
            "saveVoicePackages" -> {
                // Parsing runs off the platform thread; the reply is posted back to the main
                // thread. A setLeftContent error is only logged, while JSON that will not parse
                // replies an error.
                Thread {
                    try {
                        val jsonStr: String? = call.argument("voicePackages")
                        val vp = Gson().fromJson(jsonStr, VoicePackage::class.java)
                        FloatUtils.voicePackage = vp
                        try {
                            VoicePackageView.setLeftContent(vp.voice)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The reply is posted to the main thread because channel replies must be
                        // sent from the platform thread, not from this worker thread.
                        Handler(Looper.getMainLooper()).post { handler.success(true) }
                    } catch (e: Exception) {
                        Handler(Looper.getMainLooper()).post { result.error("saveVoicePackages", e.message, null) }
                    }
                }.start()
            }
            "openFloatPermission" -> {
                // Needs an attached activity, or the !! throws. The reply waits for the permission
                // callback and runs on the UI thread. If the activity is gone by then, no reply is
                // sent, and any exception from replying is dropped.
                PermissionUtils.requestPermission(activity!!, object : OnPermissionResult {
                    override fun permissionResult(isOpen: Boolean) {
                        activity?.runOnUiThread {
                            try {
                                handler.success(isOpen)
                            } catch (e: Exception) { }
                        }
                    }
                })
            }
            "toast" -> {
                if (context != null) {
                    // A missing text argument becomes the string "null", since toString on a null
                    // Any? returns that.
                    val text = call.argument<Any>("text").toString()
                    ToastHelper.showToast(text)
                }
                // Replies true even when context is null and no toast was shown.
                handler.success(true)
            }
            "checkFloatPermission" -> {
                // Needs an attached activity, or the !! throws before any reply is sent.
                val hasFloatPermission = PermissionUtils.checkPermission(activity!!)
                handler.success(hasFloatPermission)
            }
            "startApp" -> {
                ActivityUtils.startApp(activity!!)
                handler.success(true)
            }
            "openFloat" -> {
                val floatImage: String? = call.argument("floatImage")
                // The rates are read as Number, so Dart ints or doubles both work; for example, 1
                // becomes 1.0. A missing rate or floatImage throws at the !!.
                val widthRate: Double = call.argument<Number>("widthRate")!!.toDouble()
                val heightRate: Double = call.argument<Number>("heightRate")!!.toDouble()
                FloatUtils.openFloat(activity!!, floatImage!!, widthRate, heightRate)
                handler.success(true)
            }
            "openProtectService" -> {
                if (activity != null) {
                    // The service is looked up by class name, so a repeated call does not start it
                    // a second time.
                    val running = ServiceRunManager.isServiceRunning(activity!!, KeepAliveService::class.java.name)
                    if (!running) {
                        val intent = Intent(activity, KeepAliveService::class.java)
                        activity!!.startService(intent)
                    }
                }

                handler.success(true)
            }
            "closeProtectService" -> {
                if (activity != null) {
                    val intent = Intent(activity, KeepAliveService::class.java)
                    // Stopping a service that is not running has no effect, and the call replies
                    // true either way.
                    activity?.stopService(intent)
                }
                handler.success(true)
            }
            else -> {
                // Any method name not matched above is reported back to Dart as not implemented.
                result.notImplemented()
            }
        }
    }

    companion object {
        /**
         * These are shared by every plug-in instance. They are set on attach, and activity is
         * cleared again on detach.
         */
        var context: Context? = null
        var channel: MethodChannel? = null
        var activity: Activity? = null

        /**
         * The request code that onActivityResult matches to handle the storage access result.
         */
        private const val OPEN_ANDROID_DATA_FILE_PERMISSION_RESULT_CODE = 11
    }
}
