/*
 * Conductor controller that shows one message with a dismiss button. The message is also stored in
 * args so that the Bundle constructor can rebuild the controller. Dismissing records the session
 * time through the injected SaveSessionTime and then pops this controller.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.MessageBinding
import app.di.AppComponent
import com.jalberix.bravaro.presentation.MainActivity
import app.interactor.SaveSessionTime
import com.bluelinelabs.conductor.Controller

class MessageFragment(private val message: String) : Controller() {

    companion object

    private lateinit var binding: MessageBinding

    lateinit var setDateOfLocalExpirationAlertShown: SaveSessionTime

    /**
     * Throws if it is read before the controller has an activity, so it must only be used from
     * onCreateView onward.
     */
    val appComponent: AppComponent by lazy {
        if (activity == null) throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).appComponent
    }

    init {
        args.putString("message", message)
    }

    /**
     * A Bundle without the "message" key produces an empty message.
     */
    constructor(args: Bundle) : this(args.getString("message") ?: "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Injection has to happen before the click listener can use
        // setDateOfLocalExpirationAlertShown.
        appComponent.inject(this)
        binding = MessageBinding.inflate(inflater, container, false)
        binding.messageText.text = message
        binding.dismissButton.setOnClickListener {
            setDateOfLocalExpirationAlertShown.subscribe { }
            router.popController(this)
        }
        return binding.root
    }

}
