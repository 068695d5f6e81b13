/*
 * Renders the signed-in customer's home screen. It shows a gradient header with an initial avatar,
 * a greeting, the email, a notification bell with badge and a logout button, then a filing status
 * card, a grid of quick-action tiles and two shared sections. Name and email stream from
 * preference flows through collectAsLatest. Unread count and filing status are fetched once into
 * remembered state that the header reads. The bell and every tile pass a route string to onTile,
 * so the caller decides where each one leads.
 */
package com.calvelix.android.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.ui.theme.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * onTile receives route strings such as "profile", "invoice" or "change-password". onLoggedOut is
 * only invoked from the logout button's coroutine.
 */
@Composable
fun HomeScreen(
    onTile: (String) -> Unit,
    onLoggedOut: () -> Unit
) {
    val ctx = LocalContext.current
    // The as cast throws ClassCastException if the application object is not an ITRApp, so this
    // screen can only run inside that application.
    val app = ctx.applicationContext as ITRApp
    val scope = rememberCoroutineScope()

    // Both values are null until their flow first emits, and also when it emits null. The header
    // falls back to "U" for the avatar and "Customer" for the greeting.
    val userName by app.prefs.userName.collectAsLatest()
    val userEmail by app.prefs.userEmail.collectAsLatest()
    // These remembered values start at their defaults each time the screen enters composition.
    // Until the launched effect assigns them, the badge is hidden and the card reads "Loading…".
    var unreadCount by remember { mutableIntStateOf(0) }
    var filingStage by remember { mutableStateOf<String?>(null) }
    var actionRequired by remember { mutableStateOf(false) }
    var actionMessage by remember { mutableStateOf<String?>(null) }
    var statusError by remember { mutableStateOf<String?>(null) }

    // Runs once each time this screen enters composition. The two calls run one after the other,
    // so filing status is only requested after the notifications call returns. A failed
    // notifications call leaves zero unread; a failed status call shows its message in the card.
    LaunchedEffect(Unit) {
        when (val n = app.customerRepo.notifications()) {
            is ApiResult.Success -> unreadCount = n.value.unreadCount
            is ApiResult.Failure -> {}
        }
        when (val f = app.customerRepo.filingStatus()) {
            is ApiResult.Success -> {
                // workflowStage takes precedence, and filingStatus is used only when workflowStage
                // is null. For example, a null stage with a filingStatus of "Filed" displays
                // "Filed".
                filingStage = f.value.workflowStage ?: f.value.filingStatus
                // actionRequired is compared with == true, so both null and false leave the
                // warning hidden.
                actionRequired = f.value.actionRequired == true
                actionMessage = f.value.actionMessage
            }
            is ApiResult.Failure -> statusError = f.message
        }
    }

    // remember has no keys, so the list is built once per composition lifetime. Eight tiles split
    // into two full rows of four. Both Filing and Documents report the route "filing".
    val tiles = remember {
        listOf(
            HomeTile("Profile", Icons.Default.Person, PaytmBlue, TileAqua, "profile"),
            HomeTile("Income", Icons.Default.AccountBalance, SuccessGreen, TileMint, "income"),
            HomeTile("Filing", Icons.Default.Timeline, WarningAmber, TilePeach, "filing"),
            HomeTile("Invoice", Icons.Default.Receipt, PaytmNavy, TileLavender, "invoice"),
            HomeTile("Notifications", Icons.Default.Notifications, PaytmBlue, TileSky, "notifications"),
            HomeTile("Documents", Icons.Default.Description, PaytmNavy, TilePink, "filing"),
            HomeTile("Security", Icons.Default.Lock, PaytmBlue, TileAqua, "change-password"),
            HomeTile("Settings", Icons.Default.Settings, TextSecondary, TileAqua, "settings")
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
            // welcome header
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(listOf(PaytmNavy, PaytmNavyDeep))
                        )
                        .padding(20.dp)
                ) {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(PaytmBlue),
                                contentAlignment = Alignment.Center
                            ) {
                                // take(1) keeps at most the first character and uppercase
                                // capitalises it, so "xavier" becomes "X". An empty stored name
                                // yields an empty avatar, while a null name yields "U".
                                Text((userName ?: "U").take(1).uppercase(), color = TextOnPrimary, fontWeight = FontWeight.Bold)
                            }
                            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                                // The greeting uses the full stored name, with "Customer" only
                                // when the name is null.
                                Text("Hi, ${userName ?: "Customer"}", color = TextOnPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                                // A null email renders an empty line, which still takes up space
                                // in the header.
                                Text(userEmail ?: "", color = TextOnPrimary.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
                            }
                            // The badge appears only for a positive count. Zero, including the
                            // count left by a failed notifications call, shows the bare bell.
                            BadgedBox(badge = { if (unreadCount > 0) Badge { Text("$unreadCount") } }) {
                                // The bell reports the same "notifications" route as the
                                // Notifications tile.
                                IconButton(onClick = { onTile("notifications") }) {
                                    Icon(Icons.Default.Notifications, contentDescription = "Notifications", tint = TextOnPrimary)
                                }
                            }
                            // The session is ended (server logout, cookies, stored user) before
                            // onLoggedOut is called. This scope is cancelled when the screen leaves
                            // composition, so the navigation happens from inside the coroutine,
                            // after the logout finishes.
                            IconButton(onClick = {
                                scope.launch {
                                    app.authRepo.logout()
                                    onLoggedOut()
                                }
                            }) {
                                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout", tint = TextOnPrimary)
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            colors = CardDefaults.cardColors(containerColor = TextOnPrimary)
                        ) {
                            Column(Modifier.padding(16.dp)) {
                                Text("Filing status", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                                // The card shows the stage first, then the error, then "Loading…".
                                // An error message therefore appears only while no stage has been
                                // set.
                                Text(filingStage ?: statusError ?: "Loading…", color = TextPrimary, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                                // The warning needs both the flag and a non-blank message. The
                                // null check here is what lets the !! on the next line pass.
                                if (actionRequired && !actionMessage.isNullOrBlank()) {
                                    Spacer(Modifier.height(6.dp))
                                    Text(actionMessage!!, color = WarningAmber, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }
            }

            item {
                Spacer(Modifier.height(16.dp))
            }

            // The lambda stored in HomeScreenParts is passed directly as the item content, so it
            // composes inside this list like the inline items.
            item(content = HomeScreenParts.quickActionsHeader)

            // tiles grid
            items(tiles.chunked(4)) { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each cell gets weight 1f, so cells in the same row share its width equally.
                    // A row with fewer than four tiles would give each cell a wider share.
                    row.forEach { tile ->
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(16.dp))
                                .background(tile.tileColor)
                                .clickable { onTile(tile.route) }
                                .padding(12.dp)
                        ) {
                            // The icon has a null contentDescription because the title text below
                            // it already labels the cell.
                            Icon(tile.icon, contentDescription = null, tint = tile.iconColor)
                            Spacer(Modifier.height(8.dp))
                            // maxLines = 1 keeps each cell one line tall. A title wider than its
                            // quarter-width cell, such as "Notifications" on a narrow screen, is
                            // cut off instead of wrapping.
                            Text(tile.title, style = MaterialTheme.typography.labelMedium, color = TextPrimary, maxLines = 1, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }

            item {
                Spacer(Modifier.height(16.dp))
            }

            item(content = HomeScreenParts.helpSection)
        }
    }
}

/**
 * Wraps a Flow as Compose State that starts at null. Because the flow is a key of produceState,
 * passing a different Flow instance cancels the old collection and starts a new one. The nullable
 * result cannot tell "no emission yet" apart from an emitted null.
 */
@Composable
private fun <T> Flow<T>.collectAsLatest(): State<T?> =
    produceState<T?>(initialValue = null, this) {
        // Each emission overwrites value and triggers recomposition of readers. Collection runs in
        // produceState's coroutine, which is cancelled when the caller leaves composition.
        collect { value = it }
    }
