package com.jalberix.bravaro.presentation

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.di.AppComponent
import app.di2.ActivityModule
import app.di2.NavigationArgs
import app.splash.SplashController
import app.track.TrackViewModel
import app.ui.AppNavigator
import app.ui.EventBus
import app.ui.ShareHelper
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.jalberix.bravaro.App
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamPresenter
import com.poweriotsolutions.powernav.R
import navigation.ScreenController
import snackbar.showSnackbar

/**
 * The app's one activity: its content is a DrawerLayout (R.id.layout) around the Conductor router
 * that shows every screen, starting with the splash. It holds the app graph of its screens and the
 * event bus they talk over.
 */
class MainActivity : AppCompatActivity(), LiveStreamPresenter.Provider {

    /** Something that waits for the main shell to show; the shell releases it when attached. */
    fun interface Releasable {
        fun release()
    }

    lateinit var router: Router
        private set

    val eventBus = EventBus()

    var releasable: Releasable? = null

    val appComponent: AppComponent by lazy {
        val app = App[this]
        app.component().appComponentBuilder()
            .navigationArgs(NavigationArgs(AppNavigator(this, app.data), ShareHelper(this)))
            .activityModule(ActivityModule(this))
            .build()
    }

    /** The track build of the monitoring screen's card. */
    val trackViewModel: TrackViewModel by lazy { appComponent.getTrackViewModel() }

    private lateinit var content: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val container = ChangeHandlerFrameLayout(this).apply { id = R.id.activityContainer }
        content = DrawerLayout(this).apply {
            id = R.id.layout
            addView(container, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT))
        }
        setContentView(content)
        ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            statusBar = bars.top
            navigationBar = bars.bottom
            insets
        }
        router = Conductor.attachRouter(this, container, savedInstanceState)
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(SplashController()))
        }
    }

    @Deprecated("Conductor takes back presses from the activity")
    override fun onBackPressed() {
        if (!router.handleBack()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun getLiveStreamPresenter(): LiveStreamPresenter = appComponent.getLiveStreamPresenter()

    /** Pushes a screen over the current one on the activity's router. */
    fun openController(controller: Controller) {
        router.pushController(
            RouterTransaction.with(controller).pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler())
        )
    }

    /** Shows a screen over the whole window, above the main shell. */
    fun showFullScreen(controller: ScreenController, animated: Boolean) {
        router.pushController(
            RouterTransaction.with(controller).pushChangeHandler(FadeChangeHandler(animated)).popChangeHandler(FadeChangeHandler(animated))
        )
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showSnackbar(message: String) {
        content.showSnackbar(message)
    }

    companion object {
        private var statusBar = 0
        private var navigationBar = 0

        /** The height of the status bar (px) over the window, as last measured. */
        @JvmStatic
        fun statusBarHeight(): Int = statusBar

        /** The height of the navigation bar (px) under the window, as last measured. */
        @JvmStatic
        fun navigationBarHeight(): Int = navigationBar
    }
}
