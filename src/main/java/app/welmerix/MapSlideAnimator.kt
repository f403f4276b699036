/*
 * Slides two views in lockstep with one AnimatorSet, animating each view's x and y from wherever
 * it stands at call time to a shared target, at constant speed, starting right away.
 */
package app.welmerix

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object MapSlideAnimator {
    // Moves both views together to the target position, shifted down by the panel height.
    fun slideViews(
        mapContainer: View,
        mapClicker: View,
        targetX: Float,
        targetY: Float,
        panelHeight: Float,
        animationDuration: Long = 300L,
    ) {
        // Both views land on the same y; for example, targetY 100 and panelHeight 50 give 150.
        val finalY = targetY + panelHeight
        AnimatorSet().apply {
            playTogether(
                listOf(
                    ObjectAnimator.ofFloat(mapContainer, "x", mapContainer.x, targetX),
                    ObjectAnimator.ofFloat(mapContainer, "y", mapContainer.y, finalY),
                    ObjectAnimator.ofFloat(mapClicker, "x", mapClicker.x, targetX),
                    ObjectAnimator.ofFloat(mapClicker, "y", mapClicker.y, finalY)
                )
            )
            interpolator = LinearInterpolator()
            setDuration(animationDuration)
            start()
        }
    }
}
