package onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

/**
 * What an onboarding page shows above its texts: a picture or an animation file.
 */
sealed class CollectionUtils {
    data class ImageContent(@DrawableRes val image: Int) : CollectionUtils()

    data class RawAnimation(@RawRes val animation: Int) : CollectionUtils()
}
