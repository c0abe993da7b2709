package elnoro.ikun.chicken.float_voice.float_.float_view

import elnoro.ikun.chicken.R

/**
 * Keys are negative ids, so any other key looks up null.
 */
val typeImage = mapOf<Int, Int>(
    -1 to R.drawable.qq_select,
    -2 to R.drawable.tim_select,
    -3 to R.drawable.wechat_select
)
