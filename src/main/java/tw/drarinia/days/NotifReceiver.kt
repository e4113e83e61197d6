/*
 * Turns a reminder broadcast from Sched into a notification that opens MainActivity when tapped.
 */
package tw.drarinia.days

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Posts a notification when a 提醒我 alarm fires. */
class NotifReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        // Without a title there is nothing to show, so the broadcast is ignored; a missing body
        // becomes empty text.
        val ti = intent.getStringExtra("ti") ?: return
        val b = intent.getStringExtra("b") ?: ""
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ch = "days"
        // The channel is created on every alarm so it exists before notify; an existing channel
        // with this id is kept.
        nm.createNotificationChannel(
            NotificationChannel(ch, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = PendingIntent.getActivity(
            ctx, 0, Intent(ctx, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val n: Notification = Notification.Builder(ctx, ch)
            .setSmallIcon(R.drawable.ic_stat)
            .setContentTitle(ti)
            .setContentText(b)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The id is the clock in milliseconds mod 100,000,000, which fits in an Int, so reminders
        // fired at different moments post separately. For example, 1,700,000,123,456 gives id
        // 123,456.
        nm.notify((System.currentTimeMillis() % 100000000L).toInt(), n)
    }
}
