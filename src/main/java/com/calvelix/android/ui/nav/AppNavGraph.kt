/*
 * Builds the app's single navigation graph, which starts at splash and branches to login or home,
 * with feature screens reached from there. A pending deep-link route is applied in one of two
 * ways. If the user is already past splash and login, the effect navigates to it. Otherwise the
 * onLoggedIn callbacks of splash and login navigate to it instead of home. Either way,
 * onDeepLinkConsumed runs after navigating so the caller can clear the route. Leaving splash,
 * login or home pops that screen inclusively, so Back does not return to it.
 */
package com.calvelix.android.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.calvelix.android.ui.screens.changepassword.ChangePasswordScreen
import com.calvelix.android.ui.screens.filing.FilingStatusScreen
import com.calvelix.android.ui.screens.forgot.ForgotPasswordScreen
import com.calvelix.android.ui.screens.home.HomeScreen
import com.calvelix.android.ui.screens.income.IncomeScreen
import com.calvelix.android.ui.screens.invoice.InvoiceScreen
import com.calvelix.android.ui.screens.login.LoginScreen
import com.calvelix.android.ui.screens.notifications.NotificationsScreen
import com.calvelix.android.ui.screens.profile.ProfileScreen
import com.calvelix.android.ui.screens.register.RegisterScreen
import com.calvelix.android.ui.screens.settings.SettingsScreen
import com.calvelix.android.ui.screens.splash.SplashScreen

@Composable
fun AppNavGraph(
    deepLinkRoute: String? = null,
    onDeepLinkConsumed: () -> Unit = {},
) {
    // One controller is remembered across recompositions and shared by the effect and every screen
    // callback below.
    val nav = rememberNavController()
    // Deep link: navigate to the route right away if we're already past splash/login.
    LaunchedEffect(deepLinkRoute) {
        // The effect restarts whenever deepLinkRoute changes, including when the caller clears it
        // to null after consumption, and this early return makes that rerun a no-op.
        val target = deepLinkRoute ?: return@LaunchedEffect
        val current = nav.currentBackStackEntry?.destination?.route
        val stack = nav.currentBackStack.value.mapNotNull { it.destination.route }
        // Deep links are handled here only once the user is past splash and login, so not while
        // either is on the back stack (register, forgot, settings or the forced password change
        // opened from login). A null route means the graph has no destination yet, so it is
        // skipped too. Splash's or login's onLoggedIn then applies the link and consumes it.
        if (current != null && "splash" !in stack && "login" !in stack) {
            nav.navigate(target)
            onDeepLinkConsumed()
        }
    }
    NavHost(navController = nav, startDestination = "splash") {
        // Popping splash inclusively means Back from home or the deep-link target leaves the graph
        // instead of reopening splash.
        composable("splash") {
            SplashScreen(
                onLoggedIn = {
                    val target = deepLinkRoute ?: "home"
                    nav.navigate(target) { popUpTo("splash") { inclusive = true } }
                    if (deepLinkRoute != null) onDeepLinkConsumed()
                },
                onLoggedOut = {
                    nav.navigate("login") { popUpTo("splash") { inclusive = true } }
                },
            )
        }
        // On success, login replaces itself with the deep-link target or home, the same way splash
        // does.
        composable("login") {
            LoginScreen(
                onLoggedIn = {
                    nav.navigate(deepLinkRoute ?: "home") { popUpTo("login") { inclusive = true } }
                    if (deepLinkRoute != null) onDeepLinkConsumed()
                },
                onCreateAccount = { nav.navigate("register") },
                onForgotPassword = { nav.navigate("forgot") },
                onOpenSettings = { nav.navigate("settings") },
                onForcePasswordChange = { userId -> nav.navigate("change-password-forced/$userId") },
            )
        }
        composable("register") {
            RegisterScreen(onDone = { nav.popBackStack() })
        }
        composable("forgot") {
            ForgotPasswordScreen(onBack = { nav.popBackStack() })
        }
        // Home supplies raw route strings, so each one has to name a destination declared in this
        // graph.
        composable("home") {
            HomeScreen(
                onTile = { route -> nav.navigate(route) },
                onLoggedOut = { nav.navigate("login") { popUpTo("home") { inclusive = true } } },
            )
        }
        // These screens take no arguments, and their Back simply pops to whatever opened them.
        composable("profile") { ProfileScreen(onBack = { nav.popBackStack() }) }
        composable("income") { IncomeScreen(onBack = { nav.popBackStack() }) }
        composable("filing") { FilingStatusScreen(onBack = { nav.popBackStack() }) }
        composable("invoice") { InvoiceScreen(onBack = { nav.popBackStack() }) }
        composable("notifications") { NotificationsScreen(onBack = { nav.popBackStack() }) }
        composable("settings") {
            SettingsScreen(onBack = { nav.popBackStack() })
        }
        composable("change-password") {
            ChangePasswordScreen(onBack = { nav.popBackStack() })
        }
        composable(
            route = "change-password-forced/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.IntType }),
        ) { entry ->
            val uid = entry.arguments?.getInt("userId") ?: 0
            // For example, the route "change-password-forced/42" passes 42, while an id of 0 or
            // below becomes a null forcedUserId.
            ChangePasswordScreen(
                onBack = { nav.navigate("login") { popUpTo(0) { inclusive = true } } },
                forcedUserId = uid.takeIf { it > 0 },
            )
        }
    }
}
