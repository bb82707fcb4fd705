/*
 * Posts a notification built from the given texts and intent, plays the default notification
 * sound, and then sets up the next reminder alarm. All the work runs in the constructor.
 * restart_alarm increments a counter kept in SharedPreferences and, on the counter's first and
 * second values, schedules an alarm through SetAlarm on a day taken from a stored date. From the
 * third value on, no alarm is scheduled.
 */
package mireto.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

class Notification_show {

    Notification_show(Context context, Intent intent, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and no flags; a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);





        NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle();
        big.bigPicture(BitmapFactory.decodeResource (context.getResources(), R.drawable.it_notification));
        big.setSummaryText(contentText);


        // Build
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);

        NotificationCompat.Style bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(contentText);
        // This style is later replaced by the setStyle(big) call, so the posted notification shows
        // the big picture with contentText as its summary.
        builder.setStyle(bigTextStyle);

        // Icon
        builder.setSmallIcon(R.drawable.icon2);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon1));

        builder.setContentIntent(contentIntent);

        builder.setStyle(big).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();

        // The pattern alternates wait and vibrate: wait 150 ms, vibrate 300, wait 150, vibrate
        // 600.
        notification.vibrate = new long[]{150, 300, 150, 600};
        // This assignment replaces any flags set by the builder, so auto-cancel is the only flag
        // kept.
        notification.flags = Notification.FLAG_AUTO_CANCEL;


        // The drawable's resource ID is used as the notification ID, so each new post replaces the
        // previous one.
        mNotifyMgr.notify(R.drawable.icon1, notification);
        try {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone rt = RingtoneManager.getRingtone(context, notificationSound);
            // A failure to play the sound is only printed; the notification is already posted and
            // the alarm step still runs.
            rt.play();
        } catch (Exception e) {
            e.printStackTrace();
        }


        restart_alarm(context);
    }

    private void restart_alarm(Context context) {
        // Mode 0 is MODE_PRIVATE. The counter is saved with apply, which writes asynchronously.
        final SharedPreferences settings = context.getSharedPreferences("pref", 0);
        final SharedPreferences.Editor editor = settings.edit();
        long dataatual = startOfDay(System.currentTimeMillis());


        long data2 = settings.getLong("Day_unlock_2", 0);
        long data3 = settings.getLong("Day_unlock_3", 0);
        System.out.println("lod Theme D2 é: " + (data2));
        System.out.println("lod Theme D3 é: " + (data3));

        int status = settings.getInt("status_theme", 0);
        System.out.println("lod Theme status theme vale: " + status);
        // Incremented on every call, so it goes 1, 2, 3 and so on; only 1 and 2 lead to an alarm.
        status = status + 1;
        System.out.println("lod Theme status theme agora vale: " + status);
        editor.putInt("status_theme", status);
        editor.apply();

        if (status == 1) {
            System.out.println("Log Theme: STATUS TEMa 1 entrou");
            // A past date gives a negative count, so its alarm fires at once. Rounding makes a
            // 71-hour gap across a daylight-saving change count as 3 days.
            int dias = (int) Math.round((double) (data2 - dataatual) / TimeUnit.DAYS.toMillis(1));
            System.out.println("Log Theme: Diferença de dias 1 é: " + dias);
            // For example, if Day_unlock_2 is four days after today's midnight, dias is 4 and the
            // alarm goes off four days from today.
            scheduleAlarm(status, dias, context);
        }

        if (status == 2) {
            System.out.println("Log Theme: STATUS TEMa 2 entrou");
            int dias = (int) Math.round((double) (data3 - dataatual) / TimeUnit.DAYS.toMillis(1));
            System.out.println("Log Theme: Diferença de dias 1 é: " + dias);
            scheduleAlarm(status, dias, context);
        }

    }


    /**
     * Status 0 ignores dias and targets tomorrow; status 1 uses request code 1; any other status
     * uses code 2. The day is counted from the current time, so only the date is carried over to
     * SetAlarm, which sets the time of day itself.
     */
    private void scheduleAlarm(int status, int dias, Context context) {
        Calendar aCal = Calendar.getInstance();

switch (status){
    case 0:
        aCal.add(Calendar.DAY_OF_MONTH, 1);
        int ano1 = aCal.get(Calendar.YEAR);
        int mes1 = aCal.get(Calendar.MONTH); // mês começa em 0
        int dia1 = aCal.get(Calendar.DAY_OF_MONTH);
        new SetAlarm(context, ano1, mes1, dia1, 0);
        System.out.println("Log d: Alarm day0 set");
        break;
    case 1:
        aCal.add(Calendar.DAY_OF_MONTH, dias);
        ano1 = aCal.get(Calendar.YEAR);
        mes1 = aCal.get(Calendar.MONTH); // mês começa em 0
        dia1 = aCal.get(Calendar.DAY_OF_MONTH);
        new SetAlarm(context, ano1,mes1,dia1, 1);
        System.out.println("Log d: Alarm day1 set");
        break;
    default:
        aCal.add(Calendar.DAY_OF_MONTH, dias);
        ano1 = aCal.get(Calendar.YEAR);
        mes1 = aCal.get(Calendar.MONTH); // mês começa em 0
        dia1 = aCal.get(Calendar.DAY_OF_MONTH);
        new SetAlarm(context, ano1, mes1, dia1, 2);
        System.out.println("Log d: Alarm day1 set");
        break;
}

    }

    /**
     * Local midnight of the given instant in the default time zone, used so that the day
     * difference does not depend on the time of day.
     */
    private static long startOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        System.out.println("Log Theme: Initiate first date launch tratment is " + calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }


}
