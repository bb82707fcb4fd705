/*
 * Turns every broadcast it receives into a notification: it reads the app name, description and
 * ticker strings and passes them to Notification_show with an intent that opens MainActivity.
 */
package mireto.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverAux extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // For our recurring task, we'll just display a message
        String title = context.getString(R.string.app_name);
        String msg = context.getString(R.string.Description_notification);
        String ticker = context.getString(R.string.ticker);
        new Notification_show(context, new Intent(context, MainActivity.class), ticker, title, msg);

    }
}
