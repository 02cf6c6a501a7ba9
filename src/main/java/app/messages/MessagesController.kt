/*
 * Shows the user's messages in a Compose view inside a Conductor controller and passes what
 * happens there to a view model. The view model is built lazily from MainActivity's component. The
 * controller sends Start when attached and Stop when detached, and each row tap sends MarkAsRead
 * with that message. The screen redraws from the view model's state, and MessagesList chooses
 * between a spinner, an empty text and the list from that state alone.
 */
package app.messages

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.MainActivity
import java.util.Date
import theme.AppTheme
import theme.fontSizeBody
import theme.paddingMedium

/**
 * The user's messages from the server, newest last; tapping an unread one marks it read.
 */
class MessagesController : Controller {

    constructor() : super()
    constructor(args: Bundle) : super(args)

    /**
     * Built on first read, which comes from the composed content or from onAttach. Reading it
     * while the controller has no MainActivity throws IllegalStateException, and later events
     * reuse the same instance.
     */
    private val viewModel: UserMessagesViewModel by lazy {
        val activity = activity as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")
        activity.appComponent.userMessagesDependencies().createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return ComposeView(container.context).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so the state
            // collection stops with it.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // Each new state value recomposes MessagesList, starting from the flow's
                    // current value.
                    val state by viewModel.state.collectAsState()
                    MessagesList(state) { message -> viewModel.onUiEvent(UserMessagesEvent.MarkAsRead(message)) }
                }
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Start is sent on every attach, so returning to the screen asks the view model again.
        // Stop on detach pairs with it and is sent before the superclass call.
        viewModel.onUiEvent(UserMessagesEvent.Start)
    }

    override fun onDetach(view: View) {
        viewModel.onUiEvent(UserMessagesEvent.Stop)
        super.onDetach(view)
    }
}

@Composable
fun MessagesList(state: UserMessagesState, onMessageClick: (UserMessage) -> Unit) {
    Box(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
        when {
            // The spinner shows only while loading with nothing to list, so a reload over existing
            // messages keeps the list on screen.
            state.isLoading && state.messages.isEmpty() ->
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            // Reached when not loading and the list is empty.
            state.messages.isEmpty() ->
                Text(
                    text = stringResource(R.string.messages_empty),
                    color = AppTheme.colors.secondaryText,
                    modifier = Modifier.align(Alignment.Center)
                )
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(state.messages) { message ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onMessageClick(message) }
                            .padding(paddingMedium)
                    ) {
                        // The title is bold only when isRead is false; true, or null if the type
                        // allows it, gives normal weight.
                        Text(
                            text = message.title,
                            color = AppTheme.colors.textPrimary,
                            fontWeight = if (message.isRead == false) FontWeight.Bold else FontWeight.Normal
                        )
                        Text(text = message.text, color = AppTheme.colors.textPrimary, fontSize = fontSizeBody)
                        // time is in seconds and is multiplied by 1000 into the milliseconds that
                        // Date takes, so 90 becomes 90000 ms. The pattern is fixed rather than the
                        // device's date format.
                        Text(
                            text = DateFormat.format("yyyy-MM-dd HH:mm", Date(message.time * 1000)).toString(),
                            color = AppTheme.colors.secondaryText,
                            fontSize = fontSizeBody
                        )
                    }
                    // Drawn after every row, the last one included.
                    Divider()
                }
            }
        }
    }
}
