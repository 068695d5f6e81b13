package com.calvelix.android

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.calvelix.android.data.ApiResult

/**
 * Run when MainActivity starts: posts a system notification for each portal notification above
 * the last-seen id (tap opens "notifications") and for an action request whose time differs from
 * the last-seen one (tap opens "filing"), then stores the new markers. When either call fails
 * (not signed in, offline) nothing is posted and no marker changes.
 */
object AlertCheck {
    private const val CHANNEL_ID = "itr_alerts"
    private const val ACTION_NOTIFICATION_ID = -1

    suspend fun run(context: Context, app: ITRApp) {
        val list = (app.customerRepo.notifications() as? ApiResult.Success)?.value ?: return
        val status = (app.customerRepo.filingStatus() as? ApiResult.Success)?.value ?: return
        val lastSeenId = app.prefs.lastSeenNotificationId()
        val fresh = list.notifications.filter { (it.id ?: 0) > lastSeenId }
        fresh.forEach { post(context, it.id!!, it.title ?: "New notification", it.message.orEmpty(), "notifications") }
        val requestedAt = status.actionRequestedAt
        if (status.actionRequired == true && requestedAt != null && requestedAt != app.prefs.lastSeenActionAt()) {
            post(context, ACTION_NOTIFICATION_ID, "Action needed on your return", status.actionMessage.orEmpty(), "filing")
            app.prefs.setLastSeenActionAt(requestedAt)
        }
        fresh.maxOfOrNull { it.id!! }?.let { app.prefs.setLastSeenNotificationId(it) }
    }

    private fun post(context: Context, id: Int, title: String, text: String, route: String) {
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Return updates").build(),
        )
        val tap = Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_ROUTE, route)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(context, route.hashCode(), tap,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
            .build()
        manager.notify(id, notification)
    }
}
