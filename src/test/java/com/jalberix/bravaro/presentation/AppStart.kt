package com.jalberix.bravaro.presentation

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.App
import com.poweriotsolutions.powernav.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.ServerState
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The program as it starts: the stand-in server (seeded from seedFile), the account that the web
 * login leaves behind with its token (none for a null token), and MainActivity, whose App points at
 * the server (stopped before the launch when serverDown, so every call fails as on no network).
 */
class AppStart(token: String? = "demo-token", firstStartDone: Boolean = true, seedFile: File = ServerState.seedFile(), serverDown: Boolean = false) {
    val server = StandInServer(ServerState.load(seedFile)).start()
    val app = RuntimeEnvironment.getApplication() as App

    init {
        System.setProperty(App.SERVER_URL, server.url)
        if (token != null) {
            val account = Account("demo\\${server.url}", app.getString(R.string.account_type))
            AccountManager.get(app).addAccountExplicitly(account, null, Bundle().apply { putString("key_base_url_extra", server.url) })
            AccountManager.get(app).setAuthToken(account, "token_type_full_access", token)
        }
        if (firstStartDone) app.data.appPreferences.setFirstStart(false)
        if (serverDown) server.stop()
    }

    private var launched = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = launched.get()

    /** Re-creates the activity, as a configuration change does (its screens keep their state). */
    fun recreate() { launched.recreate() }

    /** A new activity from the old one's saved state alone, as after the process was killed in the background. */
    fun restoreFromSavedState() {
        val state = Bundle()
        launched.saveInstanceState(state).pause().stop().destroy()
        launched = Robolectric.buildActivity(MainActivity::class.java).setup(state)
    }

    /** The screen at the bottom of the activity's router (the splash, accounts or main shell). */
    val root: Controller? get() = activity.router.backstack.firstOrNull()?.controller

    /** Runs the main looper with the clock moving (Compose frames, delays) until done, for at most ms. */
    fun runUntil(ms: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return done()
    }

    /** Lets ms of the app's clock pass on the main looper (taps closer than a debounce are dropped). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the main menu's entry at position, as the user would (past the menu's tap debounce). */
    fun tapMenu(position: Int) {
        val menu = { activity.findViewById<RecyclerView>(R.id.navigationMenu) }
        check(runUntil { menu()?.also { it.scrollToPosition(position) }?.findViewHolderForAdapterPosition(position) != null })
        idle(1000)
        menu().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The first screen of type T anywhere in the activity's screens, its child screens included. */
    inline fun <reified T : Controller> find(): T? = find(activity.router.backstack.map { it.controller }, T::class.java) as T?

    fun find(controllers: List<Controller>, type: Class<*>): Controller? = controllers.firstNotNullOfOrNull { controller ->
        controller.takeIf { type.isInstance(it) } ?: find(controller.childRouters.flatMap { router -> router.backstack.map { it.controller } }, type)
    }

    /** Closes the activity (its screens stop their work), then the server and the database. */
    fun stop() {
        launched.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        app.data.database.close()
        System.clearProperty(App.SERVER_URL)
    }
}

/** The seed as edit changes it, as a temporary file. */
fun seedWith(edit: (JsonObject) -> Unit): File = File.createTempFile("seed", ".json").apply {
    deleteOnExit()
    writeText(JsonParser.parseString(ServerState.seedFile().readText()).asJsonObject.also(edit).toString())
}

/** The seed with the user's property name set to value, as a temporary file. */
fun seedWithUserProperty(name: String, value: String): File =
    seedWith { it["users"].asJsonArray[0].asJsonObject["properties"].asJsonObject.addProperty(name, value) }

/** The texts of the TextViews in view, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
