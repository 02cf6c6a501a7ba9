package com.jalberix.wialon.presentation

import android.os.Looper
import app.alert.ConnectionBannerFragment
import authorization.AuthorizationController
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheLoginScreenWithItsAddAccountAction() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.router.backstack.last().controller is AuthorizationController)
        assertTrue(activity.LCERouter.backstack.last().controller is ConnectionBannerFragment)
        val texts = ComposeNodes.texts(activity.window.decorView)
        assertTrue(texts.toString(), "Add account" in texts)
    }
}
