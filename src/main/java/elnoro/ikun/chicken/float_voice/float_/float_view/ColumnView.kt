/*
 * Builds a floating panel that inflates a column layout and wires up its controls: a search box
 * that filters voice contents into a VoicePackageView, a pause button that signals over the plugin
 * channel, a close button that ends the service and the process, and a lock toggle for dragging
 * the float window. Typing and the keyboard's editor action both feed one search lambda. That
 * lambda reads the shared static voice list and voice package and pushes its results through
 * VoicePackageView.setRightContent. Every EasyFloat call here uses the tag "ry_select_window", so
 * the window must be registered under that tag.
 */
package elnoro.ikun.chicken.float_voice.float_.float_view

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.drake.brv.utils.models
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.utils.InputMethodUtils
import com.dalterio.float_voice.service.KeepAliveService
import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage
import java.util.regex.Pattern

class ColumnView : FrameLayout {

    val rcet_search: EditText
    val vpv_voice_package: VoicePackageView
    val iv_close: View
    val tv_pause: View

    /**
     * Starts false; only setUpIsDragEnable changes it, and the lock row click flips it.
     */
    var isDragEnable: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.float_content_column, null, false)
        addView(inflate)
        // Gives the package view a back-reference to this panel before any of the fields are
        // looked up.
        findViewById<VoicePackageView>(R.id.vpv_voice_package).parentView = this
        //搜索框
        rcet_search = findViewById(R.id.rcet_search)
        vpv_voice_package =findViewById(R.id.vpv_voice_package)
        iv_close = findViewById(R.id.iv_close)
        tv_pause = findViewById(R.id.tv_pause)
        iv_close.setOnClickListener{
            val intent = Intent(this@ColumnView.context, KeepAliveService::class.java)
            this@ColumnView.context.stopService(intent)
            // Stopping KeepAliveService first and then killing the app's own process shuts down
            // the whole app, not just this window.
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        tv_pause.setOnClickListener{
            // If the channel is null, the safe call skips the pause without error.
            FloatVoicePlugin.channel?.invokeMethod("pausePlay", emptyMap<String, Any>())
        }

        rcet_search.setOnTouchListener { v, event ->
            InputMethodUtils.openInputMethod(rcet_search, "ry_select_window")
            // Returning false leaves the touch unconsumed, so the EditText still takes focus and
            // places the cursor after the keyboard is requested.
            false
        }

        val searchAction: (String)-> Unit = { searchS ->
            try {
                val rcvVoiceList = VoicePackageView.rcv_voice_list
                rcvVoiceList?.models?.run {
                    // The search does nothing when the list is null or has no models.
                    if (isNotEmpty()) {
                        // The query is matched as literal text, ignoring case, so characters like
                        // "(" or "*" match themselves.
                        val pattern = Pattern.compile(searchS, Pattern.CASE_INSENSITIVE or Pattern.LITERAL)
                        when {
                            // A non-empty query flattens every voice's contents into one list and
                            // keeps those whose description contains the query. For example, "ha"
                            // keeps both "Haha" and "aha".
                            searchS.length > 0 -> {
                                // If voicePackage is null, the !! throws, and the catch below only
                                // prints the error.
                                val allVoiceData = FloatUtils.voicePackage!!.voice
                                val allContent = allVoiceData.map{ it.voiceContent }.run {
                                    val allContent = arrayListOf<VoicePackage.Voice.VoiceContent>()
                                    forEach {
                                        allContent.addAll(it)
                                    }
                                    allContent
                                }
                                val contentFilter = allContent.filter {
                                    pattern.matcher(it.description).find()
                                }
                                VoicePackageView.setRightContent(contentFilter)
                            }
                            else -> {
                                (find {
                                    // A model that is not a Voice fails this cast, and that
                                    // exception is also caught below.
                                    it as VoicePackage.Voice
                                    it.id == SelectVoiceInfo.selectLeftVoiceId
                                } as VoicePackage.Voice?)?.run {
                                    VoicePackageView.setRightContent(voiceContent)
                                }
                            }
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // Runs the search with the trimmed text and closes the keyboard. Returning true marks the
        // action as handled.
        rcet_search.setOnEditorActionListener {v,_ ,_ ->
            val suStr = rcet_search.text.trim().toString()
            searchAction.invoke(suStr)
            InputMethodUtils.closedInputMethod()
            true
        }

        rcet_search.addTextChangedListener(object : TextWatcher {
            // Each edit reruns the search on the trimmed text, so results update while typing.
            override fun afterTextChanged(s: Editable) {
                val suStr = rcet_search.text.trim().toString()
                searchAction.invoke(suStr)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val textView = findViewById<TextView>(R.id.tv_close)
        findViewById<View>(R.id.ll_lock_content).setOnClickListener {
            setUpIsDragEnable(!isDragEnable)
        }
        textView.setOnClickListener {
            // This only hides the float window under the shared tag; the process keeps running.
            EasyFloat.hideAppFloat("ry_select_window")
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Keeps the flag, the lock icon, the hint text and EasyFloat's drag state in step with each
     * other.
     */
    fun setUpIsDragEnable(enable: Boolean){
        isDragEnable = enable
        findViewById<ImageView>(R.id.iv_lock_image).setImageResource(if (enable) R.drawable.un_locak else R.drawable.lock)
        findViewById<TextView>(R.id.tv_lock_hint).text = if (enable) "修改位置后要点我锁定悬浮框,不然不可滑动" else "点击我可拖动悬浮框位置"
        EasyFloat.appFloatDragEnable(enable, "ry_select_window")
    }
}
