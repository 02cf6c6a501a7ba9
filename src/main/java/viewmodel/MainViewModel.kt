package viewmodel

import androidx.lifecycle.ViewModel
import javax.inject.Inject

/**
 * View model of MainActivity, made by the activity graph.
 */
class MainViewModel @Inject constructor() : ViewModel()
