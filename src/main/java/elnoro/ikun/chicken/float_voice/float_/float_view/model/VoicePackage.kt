/*
 * Serializable model of a voice package: VIP free-type strings plus voice groups, each with a
 * name, an optional id and background_pic, and playable entries made of a description, an id and a
 * url.
 */
package elnoro.ikun.chicken.float_voice.float_.float_view.model

import java.io.Serializable

data class VoicePackage(
    val vipStatus: VipStatus,
    val voice: List<Voice>
):Serializable {
    data class VipStatus(
        val freeType: List<String>
    ):Serializable

    data class Voice(
        var background_pic: String?,
        val id: Int?,
        val voiceContent: List<VoiceContent>,
        val name: String
    ) : Serializable {
        data class VoiceContent(
            val description: String,
            val id: Int,
            val url: String,
        ):Serializable
    }
}
