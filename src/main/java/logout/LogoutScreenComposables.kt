/*
 * Holds two shared composable lambdas: one draws an icon, and one renders LogoutScreen with
 * placeholder arguments. Each lambda takes a Composer and an Int of flags. It runs its body when
 * the flags or the composer require it, and otherwise jumps past its group. Trace calls bracket
 * each body while tracing is active.
 */
package logout

import b1.composableLambdaInstance
import dj.ScreenConfig
import p0.Icon
import q0.Icons
import r0.Logout
import theme.Tints
import t0.Composer
import t0.isTraceInProgress
import t0.traceEventEnd
import t0.traceEventStart
import w4.rememberNavController

object LogoutScreenComposables {
    /**
     * The key 737022486 names this lambda's group and is passed again to traceEventStart. For
     * flags 2, 2 and 11 gives 2, so a skipping composer jumps to the group end. For flags 3 the
     * result is 3, so the icon is drawn.
     */
    val iconLambda = composableLambdaInstance(
        737022486,
        false
    ) { it: Composer, i: Int ->
        run {
            // Skip recomposition when the inputs are unchanged
            if ((i and 0b1011) != 0b0010 || !it.skipping) {
                // The same check guards both trace calls, so each start is paired with exactly one
                // end.
                if (isTraceInProgress()) {
                    traceEventStart(
                        737022486,
                        i,
                        -1,
                        "com.example.app.presentation.settings.screen.logout.ComposableSingletons\$LogoutScreenKt.lambda-1.<anonymous> (LogoutScreen.kt:99)"
                    )
                }
                // The icon is given an empty description and the tint returned by
                // Tints.iconTint().
                Icon(
                    Icons.Default.Logout,
                    "",
                    null,
                    Tints.iconTint(),
                    it,
                    3120,
                    4,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Moves the composer past this group's contents without emitting anything.
                it.skipToGroupEnd()
            }
        }
    }

    /**
     * Built the same way as iconLambda, under key -1676239715, with a navigation controller
     * remembered from an empty array.
     */
    val bodyLambda = composableLambdaInstance(
        -1676239715,
        false
    ) { it: Composer, i: Int ->
        run {
            if ((i and 0b1011) != 0b0010 || !it.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1676239715,
                        i,
                        -1,
                        "com.example.app.presentation.settings.screen.logout.ComposableSingletons\$LogoutScreenKt.lambda-2.<anonymous> (LogoutScreen.kt:168)"
                    )
                }
                // Logout screen with a default config and no-op callbacks
                LogoutScreen(
                    rememberNavController(
                        emptyArray(),
                        it,
                        8,
                    ),
                    ScreenConfig(),
                    {},
                    {},
                    {},
                    {},
                    {},
                    {},
                    it,
                    14380488,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                it.skipToGroupEnd()
            }
        }
    }
}
