/*
 * Shows two app-wide floating windows through EasyFloat: a draggable circular bubble and a
 * selection panel that the bubble toggles. openFloat builds the bubble. On the first click, the
 * bubble creates the panel through openSelectFloat, passing on the size ratios that openFloat
 * received; later clicks hide or show the existing panel. Before the panel is shown or created,
 * "refreshColumn" is invoked on FloatVoicePlugin.channel, and the bubble's own show callback
 * invokes it too. The panel's size comes from the screen width, and its position is kept in the
 * "data" shared preferences between openings.
 */
package elnoro.ikun.chicken.float_voice.float_.float_view

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.utils.DisplayUtils
import android.widget.ImageView
import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.FloatVoicePlugin
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage
import elnoro.ikun.chicken.float_voice.widget.GlideCircleWithBorder

class FloatUtils {

    private fun setUpListView() {}

    companion object{
        /**
         * Tags that EasyFloat uses to find each window. The bubble and the panel need distinct
         * tags, because getAppFloatView, appFloatIsShow, hideAppFloat and showAppFloat look
         * windows up only by tag.
         */
        const val ry_voice_package = "ry_voice_package"
        const val ry_select_window = "ry_select_window"
        const val ry_select_window_input = "ry_select_window_input"
        var voicePackage: VoicePackage? = null
        /**
         * 打开悬浮窗
         */
        fun openFloat(activity: Activity, floatImage: String, widthRate: Double, heightRate: Double) {
            // The image and the click handler are bound inside the layout callback, so they attach
            // to the inflated view before the window is shown.
            EasyFloat.with(activity)// 设置浮窗xml布局文件，并可设置详细信息
                .setLayout(R.layout.float_cycle) {
                    it.findViewById<ImageView>(R.id.iv_float)
                        .let {

                            // When the plugin's context is null, the activity's application
                            // context is used instead, which ties the load to the application
                            // rather than the activity. Fallback, error and placeholder all use
                            // the same default drawable, so a null, failing or still-loading image
                            // source still shows a bubble.
                            Glide.with(if (FloatVoicePlugin.context!=null) FloatVoicePlugin.context!! else activity.applicationContext)
                                .load(floatImage)
                                // 圆形裁剪，并设置占位图、错误图
                                .apply(RequestOptions.bitmapTransform(CircleCrop()).centerCrop().fallback(R.drawable.nomal_float).error(R.drawable.nomal_float).placeholder(R.drawable.nomal_float))
                                .transform(GlideCircleWithBorder(1,Color.parseColor("#FFE4B5")))
                                .into(it)
                            it.setOnClickListener {
                                // A click has three outcomes. With no panel yet, the bubble asks
                                // for a refresh and then creates the panel. If the panel is
                                // showing, it is hidden without a refresh. If the panel is hidden,
                                // the bubble asks for a refresh and then shows it. A null channel
                                // skips the refresh without error because of the safe call.
                                if (EasyFloat.getAppFloatView(ry_select_window)!=null){
                                    if (EasyFloat.appFloatIsShow(ry_select_window)) {
                                        EasyFloat.hideAppFloat(ry_select_window)
                                    } else {
                                        FloatVoicePlugin.channel?.invokeMethod("refreshColumn",null)
                                        EasyFloat.showAppFloat(ry_select_window)
                                    }

                                } else {
                                    FloatVoicePlugin.channel?.invokeMethod("refreshColumn",null)
                                    // The ratios are used only when the panel is first created, so
                                    // its size is fixed then. Later clicks show or hide that same
                                    // window.
                                    FloatUtils.openSelectFloat(activity, widthRate, heightRate)
                                }
                            }
                        }
                }
                // 设置浮窗显示类型
                .setShowPattern(ShowPattern.ALL_TIME)
                // 设置吸附方式
                .setSidePattern(SidePattern.DEFAULT)
                // 设置浮窗的标签，用于区分多个浮窗
                .setTag(ry_voice_package)
                .setDragEnable(true)
                .hasEditText(false)
                // 设置浮窗的对齐方式和坐标偏移量
                .setGravity(Gravity.CENTER, 0, 200)
                // 设置宽高是否充满父布局
                .setMatchParent(widthMatch = false, heightMatch = false)
                // 不使用出入动画
                .setAnimator(null)
                .setAppFloatAnimator(null)
                // 设置系统浮窗的有效显示高度（不包含虚拟导航栏的高度）
            .setDisplayHeight { context -> DisplayUtils.rejectedNavHeight(context) }
                // 设置浮窗的生命周期回调
                .registerCallback {
                    createResult { b, s, view -> }
                    // Runs whenever the bubble itself becomes visible, so a refresh is requested
                    // then as well as on panel clicks.
                    show {
                            FloatVoicePlugin.channel?.invokeMethod("refreshColumn",null)
                    }
                    hide {

                    }
                    dismiss {
                    }
                    touchEvent { view, motionEvent -> }
                    drag { view, motionEvent ->



                    }
                    dragEnd {
                        }
                }
                // 创建浮窗
                .show()
        }

        /**
         * 打开选择悬浮窗
         */
        fun openSelectFloat(activity: Activity, widthRate: Double, heightRate: Double) {
            // The editor is created once here and captured by the drag callback below, so every
            // drag event writes through this same editor.
            var sp: SharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            val edit = sp.edit()
            // The saved float_x and float_y, each defaulting to 0 when absent, are passed to
            // setLocation. hasEditText(true) lets the panel accept keyboard input.
            EasyFloat.with(activity)// 设置浮窗xml布局文件，并可设置详细信息
                    .setLayout(R.layout.float_content, ) {

                        if (it != null) {
                            val wm: WindowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            // The cast assumes the inflated view carries window layout params, as
                            // a view added directly to the window manager does.
                            val layoutParams = it.layoutParams as WindowManager.LayoutParams
                            // 按屏幕宽度的比例设置浮窗宽高
                            wm.defaultDisplay.apply {
                                // Both sizes scale from the display width. On a 1080 px wide
                                // screen with widthRate 0.8 and heightRate 1.2, the panel becomes
                                // 864 by 1296 px.
                                layoutParams.width = (width * widthRate).toInt()
                                layoutParams.height = (width * heightRate).toInt()
                            }
                            // The new size takes effect only once updateViewLayout passes the
                            // changed params to the window manager. forceLayout then marks the
                            // view to be measured again on the next layout pass.
                            wm.updateViewLayout(it, layoutParams)
                            it.forceLayout()
                        }
                    }
                    // 设置浮窗显示类型
                    .setShowPattern(ShowPattern.ALL_TIME)
                    // 设置吸附方式
                    .setSidePattern(SidePattern.DEFAULT)
                    // 设置浮窗的标签，用于区分多个浮窗
                    .setTag(ry_select_window)
                    .setDragEnable(false)
                    .hasEditText(true)
                    .setLocation(sp.getInt("float_x", 0), sp.getInt("float_y", 0))
                    // 设置浮窗的对齐方式和坐标偏移量
                    .setGravity(Gravity.CENTER, 0, 200)
                    // 设置宽高是否充满父布局
                    .setMatchParent(widthMatch = false, heightMatch = false)

                    // 不使用出入动画
                    .setAnimator(null)
                    .setAppFloatAnimator(null)
                    // 设置系统浮窗的有效显示高度（不包含虚拟导航栏的高度）
                    .setDisplayHeight { context -> DisplayUtils.rejectedNavHeight(context) }
                    // 设置浮窗的生命周期回调
                    .registerCallback {
                        // Shows the panel as soon as EasyFloat reports creation, without checking
                        // the success flag b.
                        createResult { b, s, view ->
                            EasyFloat.showAppFloat(ry_select_window)
                        }
                        show {

                        }
                        hide {


                        }
                        dismiss {


                        }
                        touchEvent { view, motionEvent ->



                        }
                        drag { view, motionEvent ->
                            // 记录浮窗位置，下次打开时恢复
                            val outLocation = IntArray(2)
                            //getLocationOnScreen：获取某个View在屏幕上的绝对位置
                            view.getLocationOnScreen(outLocation)
                            // The absolute screen position is read on each drag event and stored
                            // as float_x and float_y, which setLocation reads the next time the
                            // panel is created.
                            edit.putInt("float_x",outLocation[0])
                            edit.putInt("float_y",outLocation[1])
                            // apply writes asynchronously, so saving on every drag move does not
                            // block the UI thread.
                            edit.apply()


                        }
                        dragEnd {


                            }
                    }
                    // 创建浮窗
                    .show()
        }
    }


}
