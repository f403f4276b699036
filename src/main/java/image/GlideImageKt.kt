/*
 * Draws a remote icon as a Compose image loaded through Glide. The incoming URL is split into an
 * address and a sid value, and both go with the screen density to GlideTransform. The
 * DisposableEffect starts the request and cancels it on dispose, and the target writes the bitmap
 * into remembered state. Each write recomposes the function, which draws the bitmap at size dp,
 * dimmed when inactive, optionally inside a bordered circular box.
 */
package image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import imaging.GlideTransform
import util.ImageSizing
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.poweriotsolutions.powernav.R
import theme.AppTheme
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape

@Composable
fun GlideImage(
    iconUrl: String,
    size: Int = 30,
    isActive: Boolean = true,
    modifier: Modifier = Modifier,
    hasBorder: Boolean = false
) {
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }

    // split cuts at every "?sid=", so sid is taken only when exactly one marker exists. For
    // example, "a/b?sid=xyz" gives url "a/b" and sid "xyz". A URL with no marker is kept whole
    // with an empty sid, and one with two markers keeps only the text before the first.
    val (url, sid) = run {
        val parts = iconUrl.split("?sid=")
        parts[0] to if (parts.size == 2) parts[1] else ""
    }
    val context = LocalContext.current
    // Density is passed to GlideTransform along with url and sid.
    val density = context.resources.displayMetrics.density

    // The loaded bitmap is written into state, which recomposes this function to draw it. The
    // request goes out once per icon and size, not on every recomposition.
    DisposableEffect(iconUrl, size) {
        val requestManager = Glide.with(context)
        val target = requestManager
            .asBitmap()
            .placeholder(R.drawable.ic_car_default)
            .load(GlideTransform(url, sid, density))
            .apply(ImageSizing.fixed(size.toFloat()))
            .fitCenter()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    bitmap = resource
                }

                // The bitmap is dropped from state here, since Glide may reuse it once the load is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {
                    bitmap = null
                }
            })
        // Runs when iconUrl or size changes or the function leaves composition; clearing the
        // target ends the load, and Glide then calls onLoadCleared.
        onDispose { requestManager.clear(target) }
    }

    // The bordered box is fixed at 36dp whatever size is passed, with the image centered inside
    // it.
    val boxModifier = if (hasBorder) {
        Modifier
            .border(0.5.dp, AppTheme.colors.border, CircleShape)
            .size(36.dp)
            .background(AppTheme.colors.background, RoundedCornerShape(50.dp))
    } else {
        Modifier
    }

    // Nothing is drawn until a bitmap is in state, since the target writes only the loaded
    // resource and not the placeholder.
    bitmap?.let { bmp ->
        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.Center
        ) {
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = "",
                modifier = modifier.size(size.dp),
                contentScale = ContentScale.Fit,
                alpha = if (isActive) 1f else 0.5f
            )
        }
    }

}
