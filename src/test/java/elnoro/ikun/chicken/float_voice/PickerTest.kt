/*
 * Exercises the voice picker window that a tap on the bubble opens. It covers the window's size
 * and saved position, the lock that controls dragging, and the group and clip lists filled from
 * saved voice packages. It also covers search, the play and pause requests sent to Dart, and the
 * exit button. Helpers read the picker's RecyclerView rows, tap a row by its text and feed
 * synthetic drags to the window.
 */
package elnoro.ikun.chicken.float_voice

import android.content.Context
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalterio.float_voice.service.KeepAliveService
import com.google.gson.Gson
import com.lzf.easyfloat.EasyFloat
import elnoro.ikun.chicken.R
import elnoro.ikun.chicken.float_voice.float_.float_view.FloatUtils.Companion.ry_select_window
import elnoro.ikun.chicken.float_voice.float_.float_view.FloatUtils.Companion.ry_voice_package
import elnoro.ikun.chicken.float_voice.float_.float_view.SelectVoiceInfo
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage.Voice
import elnoro.ikun.chicken.float_voice.float_.float_view.model.VoicePackage.Voice.VoiceContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

class PickerTest : PluginTest() {
    /**
     * The picker's position is kept under float_x and float_y in this preferences file, and the
     * clip source under voice_type.
     */
    private val prefs get() = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
    private val picker get() = float(ry_select_window)!!
    private val params get() = picker.layoutParams as WindowManager.LayoutParams
    /**
     * Robolectric's input method shadow reports whether the soft keyboard is showing.
     */
    private val keyboardShown get() = shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible

    private fun openPicker() {
        openBubble()
        tap(ry_voice_package, R.id.iv_float)
    }

    private fun saveVoices() {
        // Each clip gives its shown name, a number and the file that playMusic sends as url. The
        // second Voice argument is what selectLeftVoiceId reports for the group.
        val greetings = Voice(null, 1, listOf(VoiceContent("Hello there", 11, "a.mp3"), VoiceContent("Goodbye", 12, "b.mp3")), "Greetings")
        val jokes = Voice(null, 2, listOf(VoiceContent("Say HELLO", 21, "c.mp3"), VoiceContent("Knock knock", 22, "d.mp3")), "Jokes")
        assertEquals(true, await(send("saveVoicePackages", "voicePackages" to Gson().toJson(VoicePackage(VoicePackage.VipStatus(emptyList()), listOf(greetings, jokes))))))
        settle()
    }

    /**
     * Reads only the rows currently attached to the list.
     */
    private fun rows(list: Int): List<String> = picker.findViewById<RecyclerView>(list).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.iv_voice_name).text.toString() }
    }

    private fun tapRow(list: Int, text: String) {
        val rv = picker.findViewById<RecyclerView>(list)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.iv_voice_name).text == text }.performClick()
        settle()
    }

    /** A finger that moves by (dx, dy), rests there a moment and lifts. */
    private fun drag(dx: Float, dy: Float) {
        // The finger goes down at (5, 5), moves halfway, reaches the end point twice so it rests,
        // then lifts; every event is followed by a settle.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f).forEach { (action, f) ->
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5 + dx * f, 5 + dy * f, 0))
            settle()
        }
    }

    @Test
    fun bubbleTapsCreateHideAndShowThePickerAtItsSavedPlace() {
        prefs.edit().putInt("float_x", 30).putInt("float_y", 40).commit()
        openBubble()
        toDart()
        tap(ry_voice_package, R.id.iv_float)
        val width = activity.windowManager.defaultDisplay.width
        // Both sizes come from the display width, at openBubble's rates of 0.5 and 0.6; x and y
        // are the saved 30 and 40.
        assertEquals(listOf((width * 0.5).toInt(), (width * 0.6).toInt(), 30, 40), listOf(params.width, params.height, params.x, params.y))
        assertEquals(listOf("refreshColumn" to null), toDart())
        assertTrue(EasyFloat.appFloatIsShow(ry_select_window))
        tap(ry_voice_package, R.id.iv_float)
        assertFalse(EasyFloat.appFloatIsShow(ry_select_window))
        // Hiding the picker sends nothing to Dart, while each show asks Dart to refreshColumn.
        assertEquals(emptyList<Any>(), toDart())
        tap(ry_voice_package, R.id.iv_float)
        assertTrue(EasyFloat.appFloatIsShow(ry_select_window))
        assertEquals(listOf("refreshColumn" to null), toDart())
        tap(ry_select_window, R.id.tv_close)
        assertFalse(EasyFloat.appFloatIsShow(ry_select_window))
    }

    @Test
    fun lockToggleLetsThePickerBeDraggedAndADragSavesItsPlace() {
        openPicker()
        // With nothing saved, the picker first appears at least 200 px from the top.
        assertTrue(params.y >= 200)
        val (x, y) = params.x to params.y
        drag(40f, 30f)
        // The picker starts locked, so a drag leaves the window where it was.
        assertEquals(x to y, params.x to params.y)
        val hint = picker.findViewById<TextView>(R.id.tv_lock_hint).text.toString()
        tap(ry_select_window, R.id.ll_lock_content)
        assertEquals(R.drawable.un_locak, shadowOf(picker.findViewById<ImageView>(R.id.iv_lock_image).drawable).createdFromResId)
        assertNotEquals(hint, picker.findViewById<TextView>(R.id.tv_lock_hint).text.toString())
        drag(40f, 0f)
        // Once unlocked, a 40 px drag moves x by 40, and the final position is saved to the
        // preferences.
        assertEquals(x + 40, params.x)
        assertEquals(params.x to params.y, prefs.getInt("float_x", -1) to prefs.getInt("float_y", -1))
        tap(ry_select_window, R.id.ll_lock_content)
        assertEquals(R.drawable.lock, shadowOf(picker.findViewById<ImageView>(R.id.iv_lock_image).drawable).createdFromResId)
        drag(40f, 0f)
        // Locking again stops the window from following the finger.
        assertEquals(x + 40, params.x)
    }

    @Test
    fun savedPackagesFillTheGroupsAndAGroupTapShowsItsClips() {
        openPicker()
        saveVoices()
        assertEquals(listOf("Greetings", "Jokes"), rows(R.id.rcv_voice_list))
        tapRow(R.id.rcv_voice_list, "Jokes")
        assertEquals(listOf("Say HELLO", "Knock knock"), rows(R.id.rcv_voice_item_list))
        // Tapping a group shows its clips and records the group's number in SelectVoiceInfo.
        assertEquals(2, SelectVoiceInfo.selectLeftVoiceId)
    }

    @Test
    fun clipTapHidesTheKeyboardAndAsksDartToPlayOncePerThrottle() {
        openPicker()
        saveVoices()
        tapRow(R.id.rcv_voice_list, "Greetings")
        toDart()
        picker.findViewById<EditText>(R.id.rcet_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Touching the search box brings up the keyboard.
        assertTrue(keyboardShown)
        tapRow(R.id.rcv_voice_item_list, "Goodbye")
        assertFalse(keyboardShown)
        // With no voice_type saved, the clip is sent with the Local type and its file as url.
        assertEquals(listOf("playMusic" to mapOf("type" to "Local", "url" to "b.mp3")), toDart())
        tapRow(R.id.rcv_voice_item_list, "Goodbye")
        // A second tap within the throttle window sends nothing.
        assertEquals(emptyList<Any>(), toDart())
        settle(300)
        prefs.edit().putString("voice_type", "Net").commit()
        tapRow(R.id.rcv_voice_item_list, "Hello there")
        // After 300 ms the tap goes through again, now with the Net type read from the
        // preferences.
        assertEquals(listOf("playMusic" to mapOf("type" to "Net", "url" to "a.mp3")), toDart())
    }

    @Test
    fun searchMatchesLiteralTextAcrossGroupsIgnoringCase() {
        openPicker()
        saveVoices()
        tapRow(R.id.rcv_voice_list, "Jokes")
        val search = picker.findViewById<EditText>(R.id.rcet_search)
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Touching search clears FLAG_NOT_FOCUSABLE, so the overlay window can receive key input.
        assertEquals(0, params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        search.setText("hello")
        settle()
        // Search runs over every group, not only the selected one, and ignores case.
        assertEquals(listOf("Hello there", "Say HELLO"), rows(R.id.rcv_voice_item_list))
        search.setText("hel+o(")
        settle()
        // Regex characters are matched as plain text, so this query finds nothing.
        assertEquals(emptyList<String>(), rows(R.id.rcv_voice_item_list))
        search.setText("")
        settle()
        // An empty query returns to the selected group's clips.
        assertEquals(listOf("Say HELLO", "Knock knock"), rows(R.id.rcv_voice_item_list))
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertFalse(keyboardShown)
        // The search action hides the keyboard and makes the window non-focusable again.
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
    }

    @Test
    fun pauseAsksDartAndExitStopsTheServiceAndEndsTheProcess() {
        openPicker()
        toDart()
        tap(ry_select_window, R.id.tv_pause)
        // Pause is forwarded to Dart as pausePlay with an empty map.
        assertEquals(listOf("pausePlay" to emptyMap<String, Any>()), toDart())
        tap(ry_select_window, R.id.iv_close)
        assertEquals(KeepAliveService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        // The close icon stops KeepAliveService and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
