/*
 * Builds a two-pane voice picker. The left list shows voice groups from FloatUtils.voicePackage.
 * Tapping a group fills the right list with that group's entries and records the group's id in
 * SelectVoiceInfo. Tapping an entry hides the soft keyboard and asks FloatVoicePlugin.channel to
 * play the entry's url with the stored voice type. The companion keeps static references to the
 * two RecyclerViews so setLeftContent and setRightContent can replace list data from elsewhere.
 * parentView must be assigned before any entry is tapped.
 */
package elnoro.ikun.chicken.float_voice.float_.float_view

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drake.brv.utils.linear
import com.drake.brv.utils.setDifferModels
import com.drake.brv.utils.setModels
import com.drake.brv.utils.setup
import com.dalterio.float_voice.widget.SpaceItem

import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage

/**
 * Maps the keys -1, -2 and -3 to three selected-state drawables; get returns null for any other
 * key.
 */
val typeImage = mapOf<Int, Int>(
    -1 to R.drawable.qq_select,
    -2 to R.drawable.tim_select,
    -3 to R.drawable.wechat_select
)

/**
 * The four constructors repeat the same setup, so a change to inflation, decorations or list
 * behaviour has to be made in each of them.
 */
class VoicePackageView : FrameLayout {
    companion object {
        /**
         * These are shared by all instances: each constructor overwrites them with its own lists,
         * so they point at the last-built view until onDetachedFromWindow sets them to null.
         */
        var rcv_voice_list: RecyclerView? = null
        var rcv_voice_item_list: RecyclerView? = null

        /**
         * Replaces the left list's models through the differ update; it does nothing while
         * rcv_voice_list is null, which is before any view is built or after a detach.
         */
        fun setLeftContent(data: List<VoicePackage.Voice>) {
            rcv_voice_list?.setDifferModels(data)
        }

        /**
         * Does the same for the right list; a left-item tap fills that list with setModels
         * instead, without diffing.
         */
        fun setRightContent(data: List<VoicePackage.Voice.VoiceContent>) {
            rcv_voice_item_list?.setDifferModels(data)
        }
    }


    // Must be set by the owner before the first right-list tap, because that click reads
    // parentView.rcet_search and parentView.windowToken, and an unset lateinit throws there.
    lateinit var parentView: ColumnView

    constructor(context: Context) : super(context) {
        // The layout is inflated with no parent, so the root's layout_ attributes are dropped;
        // addView then attaches it with FrameLayout's default layout params.
        LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false)
            .apply {
                addView(this)
            }
        // These lookups must come after addView, because the ids live in the inflated child;
        // before that they return null and every later ?. call here is skipped.
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(bottom = 10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(bottom = 10))

        // Left list: one row type per voice group, showing its name; the initial models come from
        // FloatUtils.voicePackage, or an empty list when no package is loaded.
        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice>()
                findView<TextView>(R.id.iv_voice_name).text = dataBinding.name
            }

            onClick(R.id.ll_left_content) {
                val dataBinding = getModel<VoicePackage.Voice>()
                // A left tap replaces the whole right list with this group's entries, with no
                // diff: a group with 5 entries shows exactly those 5, and the previous group's
                // entries disappear.
                rcv_voice_item_list?.setModels(dataBinding.voiceContent)
                // The id is nullable in VoicePackage.Voice, so a group without an id sets the
                // stored selection back to null.
                SelectVoiceInfo.selectLeftVoiceId = dataBinding.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()

        // Right list: it starts empty and fills only on a left tap or through setRightContent;
        // each row shows an entry's description.
        rcv_voice_item_list?.linear()?.setup {
            // Throttles item clicks by 300 ms, so a quick double tap on an entry does not send two
            // play requests in a row.
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.description
            }

            onClick(R.id.ll_right_content) {
                // Hides the soft keyboard with the service from rcet_search's context and
                // parentView's window token before playing; if the service lookup yields null,
                // this step is skipped.
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                (parentView.rcet_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.run {
                    hideSoftInputFromWindow(
                        parentView.windowToken,
                        0
                    )
                }
                // The playback type comes from the "voice_type" key of the private "data"
                // preferences file, and falls back to "Local" when that key was never written.
                val preferences: SharedPreferences = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                val type = preferences.getString("voice_type", "Local")
                // Sends "playMusic" with a map of type and url; when FloatVoicePlugin.channel is
                // null, the tap plays nothing and raises no error.
                FloatVoicePlugin.channel?.invokeMethod(
                    "playMusic",
                    mapOf(Pair("type", type), Pair("url", dataBinding.url)),
                )
            }
        }?.models = emptyList()
    }

    // This constructor is used when the view is inflated from XML; its body repeats the
    // single-argument setup exactly.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false)
            .apply {
                addView(this)
            }
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(bottom = 10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(bottom = 10))

        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.name
            }

            onClick(R.id.ll_left_content) {
                val dataBinding = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(dataBinding.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = dataBinding.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()

        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.description
            }

            onClick(R.id.ll_right_content) {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                (parentView.rcet_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.run {
                    hideSoftInputFromWindow(
                        parentView.windowToken,
                        0
                    )
                }
                val preferences: SharedPreferences = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                val type = preferences.getString("voice_type", "Local")
                FloatVoicePlugin.channel?.invokeMethod(
                    "playMusic",
                    mapOf(Pair("type", type), Pair("url", dataBinding.url)),
                )
            }
        }?.models = emptyList()
    }

    // Passes defStyleAttr to FrameLayout, then repeats the same setup.
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false)
            .apply {
                addView(this)
            }
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(bottom = 10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(bottom = 10))

        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.name
            }

            onClick(R.id.ll_left_content) {
                val dataBinding = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(dataBinding.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = dataBinding.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()

        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.description
            }

            onClick(R.id.ll_right_content) {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                (parentView.rcet_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.run {
                    hideSoftInputFromWindow(
                        parentView.windowToken,
                        0
                    )
                }
                val preferences: SharedPreferences = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                val type = preferences.getString("voice_type", "Local")
                FloatVoicePlugin.channel?.invokeMethod(
                    "playMusic",
                    mapOf(Pair("type", type), Pair("url", dataBinding.url)),
                )
            }
        }?.models = emptyList()
    }

    // Passes both style arguments to FrameLayout, then repeats the same setup.
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int
    ) :
            super(context, attrs, defStyleAttr, defStyleRes)  {
        LayoutInflater.from(context).inflate(R.layout.float_content_column_voice_package, null, false)
            .apply {
                addView(this)
            }
        rcv_voice_list = findViewById(R.id.rcv_voice_list)
        rcv_voice_list?.addItemDecoration(SpaceItem(bottom = 10))
        rcv_voice_item_list = findViewById(R.id.rcv_voice_item_list)
        rcv_voice_item_list?.addItemDecoration(SpaceItem(bottom = 10))

        rcv_voice_list?.linear()?.setup {
            addType<VoicePackage.Voice>(R.layout.float_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.name
            }

            onClick(R.id.ll_left_content) {
                val dataBinding = getModel<VoicePackage.Voice>()
                rcv_voice_item_list?.setModels(dataBinding.voiceContent)
                SelectVoiceInfo.selectLeftVoiceId = dataBinding.id
            }
        }?.models = FloatUtils.voicePackage?.voice ?: emptyList()

        rcv_voice_item_list?.linear()?.setup {
            setClickThrottle(300)
            addType<VoicePackage.Voice.VoiceContent>(R.layout.float_list_item)
            onBind {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                this.findView<TextView>(R.id.iv_voice_name).text = dataBinding.description
            }

            onClick(R.id.ll_right_content) {
                val dataBinding = getModel<VoicePackage.Voice.VoiceContent>()
                (parentView.rcet_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.run {
                    hideSoftInputFromWindow(
                        parentView.windowToken,
                        0
                    )
                }
                val preferences: SharedPreferences = this.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                val type = preferences.getString("voice_type", "Local")
                FloatVoicePlugin.channel?.invokeMethod(
                    "playMusic",
                    mapOf(Pair("type", type), Pair("url", dataBinding.url)),
                )
            }
        }?.models = emptyList()
    }

    // Nulls the shared list references so the static fields stop holding these views; after this,
    // setLeftContent and setRightContent do nothing until another view is constructed.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rcv_voice_list = null
        rcv_voice_item_list = null
    }
}
