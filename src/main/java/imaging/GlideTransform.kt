package imaging

import com.bumptech.glide.load.model.GlideUrl

/**
 * A server icon for Glide: loaded from url with the session id, cached under the url and the
 * screen density alone, so a new session does not load the icons again.
 */
class GlideTransform(private val url: String, sid: String, private val density: Float) :
    GlideUrl(if (sid.isEmpty()) url else "$url?sid=$sid") {

    override fun getCacheKey(): String = "$url@$density"

    override fun equals(other: Any?): Boolean = other is GlideTransform && other.cacheKey == cacheKey

    override fun hashCode(): Int = cacheKey.hashCode()
}
