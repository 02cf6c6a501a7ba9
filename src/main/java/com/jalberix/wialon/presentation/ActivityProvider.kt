package com.jalberix.wialon.presentation

/**
 * Gives the activity graph the MainActivity it belongs to.
 */
class ActivityProvider(val activity: MainActivity)
