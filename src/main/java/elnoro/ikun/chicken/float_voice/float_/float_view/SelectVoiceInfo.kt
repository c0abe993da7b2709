/*
 * Holds the id of the voice group last tapped in VoicePackageView's left list; it is null until
 * the first tap.
 */
package elnoro.ikun.chicken.float_voice.float_.float_view

object SelectVoiceInfo {
    var selectLeftVoiceId: Int? = null
}
