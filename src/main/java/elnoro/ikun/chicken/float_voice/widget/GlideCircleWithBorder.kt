/*
 * A Glide transformation that cuts the centre square out of a bitmap and paints it as a circle
 * into a pooled square bitmap through a shifted BitmapShader. It can also stroke a border ring on
 * top. equals, hashCode and the disk cache key all come from the same two constructor values, so
 * Glide treats transforms with equal settings as one when caching.
 */
package elnoro.ikun.chicken.float_voice.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import java.util.Objects

/**
 * Crops the image to a circle (centre square) and draws a ring [borderWidth] dp wide in
 * [borderColor] round its edge.
 */
class GlideCircleWithBorder(private val borderWidth: Int, private val borderColor: Int) : BitmapTransformation() {
    companion object {
        /**
         * This id is the prefix of both the cache key and the hash. It must differ from every
         * other transformation's id, or their cached results could be mixed up.
         */
        private const val ID = "elnoro.ikun.chicken.float_voice.widget.GlideCircleWithBorder"
    }

    /**
     * Converts dp to px with the system display density; for example, 2 dp at density 3.0 gives 6
     * px.
     */
    private val borderPx = Resources.getSystem().displayMetrics.density * borderWidth

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // For a 40 x 60 source, size is 40, left is 0 and top is 10, so source rows 10 to 49 are
        // kept.
        val size = minOf(toTransform.width, toTransform.height)
        val left = (toTransform.width - size) / 2f
        val top = (toTransform.height - size) / 2f
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        // Alpha is switched on because everything outside the circle must stay transparent.
        result.setHasAlpha(true)

        val canvas = Canvas(result)
        val radius = size / 2f
        // The shader is shifted so the centre square of the source lands on the result.
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(Matrix().apply { setTranslate(-left, -top) })
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.shader = shader }
        canvas.drawCircle(radius, radius, radius, imagePaint)

        if (borderPx > 0f) {
            // The stroke is centred on its path, so the path sits half a width inside the edge.
            val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderPx
                color = borderColor
            }
            // With size 40 and a 6 px border, the path radius is 17, so the ring covers radii 14
            // to 20 and stays inside the bitmap.
            canvas.drawCircle(radius, radius, radius - borderPx / 2f, ringPaint)
        }
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID;$borderWidth;$borderColor".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = Objects.hash(ID, borderWidth, borderColor)
}
