/*
 * Loads the signed-in customer's notifications through the application's customer repository when
 * the screen first composes, then shows them as a list of cards. Two remembered values hold the
 * screen's state: the last list loaded and the last error message. reload fills one of them and
 * clears the error on success. The app-bar action posts mark-all-read and calls reload only if
 * that post succeeds, so the count and the bold styling always come from a fresh server reply. The
 * body picks a spinner, an empty message or the list from those two values, and shows any error
 * above whichever one is chosen.
 */
package com.calvelix.android.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.calvelix.android.ITRApp
import com.calvelix.android.data.ApiResult
import com.calvelix.android.data.network.dto.NotificationListDto
import com.calvelix.android.ui.components.PaytmCard
import com.calvelix.android.ui.theme.DangerRed
import com.calvelix.android.ui.theme.PaytmBlue
import com.calvelix.android.ui.theme.PaytmNavy
import com.calvelix.android.ui.theme.TextOnPrimary
import com.calvelix.android.ui.theme.TextPrimary
import com.calvelix.android.ui.theme.TextSecondary
import com.calvelix.android.ui.theme.TextTertiary
import kotlinx.coroutines.launch

/** The customer's notifications, unread ones marked with a dot; "Mark all read" in the app bar. */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    // The cast assumes the Application is ITRApp; any other application class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as ITRApp
    val scope = rememberCoroutineScope()
    // null means nothing has loaded yet. A later failed reload does not reset it, so the previous
    // list stays on screen under the error text.
    var list by remember { mutableStateOf<NotificationListDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Both the first load and the refresh after mark-all-read use this one path. Success replaces
    // the list and clears the error; failure only sets the error.
    suspend fun reload() {
        when (val r = app.customerRepo.notifications()) {
            is ApiResult.Success -> { list = r.value; error = null }
            is ApiResult.Failure -> error = r.message
        }
    }
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Notifications") },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
                actions = {
                    IconButton(onClick = {
                        scope.launch {
                            // The coroutine belongs to the remembered scope, which is cancelled
                            // when the screen leaves composition. A reply that arrives after that
                            // is dropped.
                            when (val r = app.customerRepo.markAllNotificationsRead()) {
                                is ApiResult.Success -> reload()
                                is ApiResult.Failure -> error = r.message
                            }
                        }
                    }) { MarkAllReadIcon() }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PaytmNavy, titleContentColor = TextOnPrimary),
            )
        },
    ) { padding ->
        val l = list
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The error line sits outside the when below, so it shows in every state. With no list
            // and an error set, no branch matches, and the error is all that appears.
            error?.let { Text(it, color = DangerRed, modifier = Modifier.padding(16.dp)) }
            when {
                // The spinner shows only before the first result, success or failure, has arrived.
                l == null && error == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // A loaded list with zero items gets a message instead of the unread line and the
                // list.
                l != null && l.notifications.isEmpty() -> Text("No notifications yet.", color = TextSecondary, modifier = Modifier.padding(16.dp))
                l != null -> {
                    // The count is the server's unreadCount, not a count of the items; a reply
                    // with "unreadCount":1 reads "1 unread".
                    Text("${l.unreadCount} unread", color = TextSecondary, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(l.notifications) { n ->
                            PaytmCard(Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
                                    // Read items still draw the 8dp box, filled fully transparent.
                                    // It keeps its space, so titles line up across read and unread
                                    // rows.
                                    Box(Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape)
                                        .background(if (n.isRead) TextTertiary.copy(alpha = 0f) else PaytmBlue))
                                    Spacer(Modifier.width(10.dp))
                                    Column(Modifier.weight(1f)) {
                                        // A null title falls back to a fixed label. Unread titles
                                        // are bold.
                                        Text(n.title ?: "Notification", color = TextPrimary,
                                            fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold,
                                            style = MaterialTheme.typography.bodyMedium)
                                        // The message line is left out entirely when it is null.
                                        n.message?.let { Text(it, color = TextSecondary, style = MaterialTheme.typography.bodySmall) }
                                        Spacer(Modifier.height(2.dp))
                                        // Joins the creation time and "Unread" with " · ". An
                                        // unread item gives "<time> · Unread". A read item with no
                                        // time gives an empty line.
                                        Text(listOfNotNull(n.createdAt, if (n.isRead) null else "Unread").joinToString(" · "),
                                            color = TextTertiary, style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
