/*
 * Shows an image from a URL through Glide, kept in Compose state and drawn in a box of fixed size.
 */
package app.ui.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * An image loaded from url into a box of placeholder dp, which holds the place while it loads;
 * circleCrop clips it to a circle.
 */
@Composable
fun NetworkImage(url: String, placeholder: Int, circleCrop: Boolean) {
    val context = LocalContext.current
    // Keyed on url, so a new URL starts without a bitmap.
    var bitmap by remember(url) { mutableStateOf<Bitmap?>(null) }
    // Restarts per URL; onDispose clears the old request, and Glide's onLoadCleared then drops its
    // bitmap.
    DisposableEffect(url) {
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                bitmap = null
            }
        }
        // The Bitmap target writes to state, and that causes the recomposition.
        Glide.with(context).asBitmap().load(url).into(target)
        onDispose { Glide.with(context).clear(target) }
    }
    val shape = if (circleCrop) CircleShape else RectangleShape
    // The box has its size before the image arrives, so the layout does not move; it stays empty
    // while loading or after a failure.
    Box(modifier = Modifier.size(placeholder.dp).clip(shape)) {
        bitmap?.let { Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(placeholder.dp)) }
    }
}
