package component

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * A view model kept by the screen's view-model store, made by [create] (a Dagger provision) the
 * first time.
 */
@Composable
inline fun <reified T : ViewModel> daggerViewModel(crossinline create: () -> T): T =
    viewModel(
        modelClass = T::class.java,
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = create() as VM
        }
    )
