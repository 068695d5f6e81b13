/*
 * Shows a full-screen branded splash with a spinner while a single background call asks the auth
 * repository for the current user, then hands control to one of two callbacks. The screen holds no
 * state of its own. Which way navigation goes depends only on whether me() returns Success or
 * Failure, and the drawing does not wait for that answer.
 */
package com.calvelix.android.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.R
import com.calvelix.android.data.ApiResult
import com.calvelix.android.ui.theme.BrandGold
import com.calvelix.android.ui.theme.BrandNavy
import com.calvelix.android.ui.theme.BrandNavyDeep
import com.calvelix.android.ui.theme.TextOnPrimary

/** On launch, try to resume the session; call onLoggedIn if valid, else onLoggedOut. */
@Composable
fun SplashScreen(onLoggedIn: () -> Unit, onLoggedOut: () -> Unit) {
    // The cast throws ClassCastException if the application object is any class other than ITRApp.
    val app = LocalContext.current.applicationContext as ITRApp
    // The Unit key never changes, so the check runs once when the screen enters composition, is
    // not repeated on recomposition, and is cancelled if the screen leaves first.
    LaunchedEffect(Unit) {
        val result = app.authRepo.me()
        // Every Failure, whatever its cause, sends the user to onLoggedOut.
        when (result) {
            is ApiResult.Success -> onLoggedIn()
            is ApiResult.Failure -> onLoggedOut()
        }
    }
    // The gradient runs from BrandNavy at the top to BrandNavyDeep at the bottom.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(BrandNavy, BrandNavyDeep))),
        contentAlignment = Alignment.Center
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(R.drawable.logo_mscs),
                contentDescription = "MSCS",
                modifier = Modifier.size(140.dp).clip(RoundedCornerShape(28.dp))
            )
            Spacer(Modifier.height(18.dp))
            Text("MSCS", color = TextOnPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("TAX COMPLIANCE SERVICES", color = BrandGold, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(28.dp))
            // Indeterminate spinner with no progress value; it keeps spinning until a callback
            // navigates away.
            CircularProgressIndicator(color = BrandGold)
        }
    }
}
