/*
 * Shows a message with an action button as a Conductor controller. The message is stored in args,
 * so the Bundle constructor can rebuild the controller. Dependencies come from MainActivity's
 * component when the view is created, and a click subscribes to the presenter, then pops this
 * controller.
 */
package app.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import background.MessagePresenter
import com.jalberix.wialon.presentation.MainActivity
import app.component.AppComponent
import databinding.MessageBinding
import javax.inject.Inject
import com.bluelinelabs.conductor.Controller

class MessageFragment constructor(private val message: String) : Controller() {
    @Inject
    lateinit var setDateOfLocalExpirationAlertShown: MessagePresenter
    private lateinit var binding: MessageBinding

    companion object {}

    /**
     * If the Bundle has no "message" key, the message is an empty string.
     */
    constructor(args: Bundle) : this(args.getString("message") ?: "") {
    }

    init {
        args.putString("message", message)
    }

    /**
     * Throws when the controller is not attached, and the cast fails if the activity is not a
     * MainActivity.
     */
    val viewModel: AppComponent by lazy {
        if (activity == null) throw IllegalStateException("Not attached to Activity")
        return@lazy (activity!! as MainActivity).appComponent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        viewModel.inject(this)
        binding = MessageBinding.inflate(inflater, container, false)
        binding.messageText.text = message
        binding.actionButton.setOnClickListener { onActionClick(this) }
        return binding.root
    }

    private fun onActionClick(banner: MessageFragment) {
        // The subscription ignores every value it gets, and the pop happens right away without
        // waiting for it.
        banner.setDateOfLocalExpirationAlertShown.subscribe { }
        banner.router.popController(banner)
    }
}
