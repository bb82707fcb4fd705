package mireto.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Restores the pending reminder alarm after boot, using the day stored for the current theme
 * status.
 */
public class BootBroadcastReceiver  extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
       restart_alarm(context);
    }

    /**
     * Only the stored day for the active status (0, 1 or 2) is used. Any other status value
     * schedules nothing.
     */
    private void restart_alarm(Context context)
    {
            // Get preferences
            SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            // Now
            long timenow = System.currentTimeMillis();
            // Truncating to local midnight makes the difference below count whole calendar days,
            // not hours since boot.
            timenow = startOfDay(timenow); // get just the day
            // last time of set alarm to  check

            long unlockDay1 = settings.getLong("Day_unlock_1", 0);
            long unlockDay2 = settings.getLong("Day_unlock_2", 0);
            long unlockDay3 = settings.getLong("Day_unlock_3", 0);

        System.out.println("lod Theme D1 é: " + unlockDay1);
        System.out.println("lod Theme D2 é: " + unlockDay2);
        System.out.println("lod Theme D3 é: " + unlockDay3);

            int stheme = settings.getInt("status_theme", 0);
            // Amount of days from today until the alarm
            // A day already passed gives a negative number, a past date that fires at once
            System.out.println("lod Theme status theme vale: " + stheme);
            if(stheme == 0)
            {
                System.out.println("Log Theme: STATUS TEMa 1 entrou");
                // Rounded to whole days, so a 23 or 25 hour day at a daylight-saving change still counts as one.
                int dias = (int) Math.round((double) (unlockDay1 - timenow) / TimeUnit.DAYS.toMillis(1));
                System.out.println("Log Theme: Diferença de dias 1 é: " + dias);
                scheduleAlarm(stheme, dias, context);
            }
            if(stheme == 1)
            {
                System.out.println("Log Theme: STATUS TEMa 1 entrou");
                // Rounded to whole days, so a 23 or 25 hour day at a daylight-saving change still counts as one.
                int dias = (int) Math.round((double) (unlockDay2 - timenow) / TimeUnit.DAYS.toMillis(1));
                System.out.println("Log Theme: Diferença de dias 1 é: " + dias);
                scheduleAlarm(stheme, dias, context);
            }
            if(stheme == 2)
            {
                System.out.println("Log Theme: STATUS TEMa 2 entrou");
                // Rounded to whole days, so a 23 or 25 hour day at a daylight-saving change still counts as one.
                int dias = (int) Math.round((double) (unlockDay3 - timenow) / TimeUnit.DAYS.toMillis(1));
                System.out.println("Log Theme: Diferença de dias 1 é: " + dias);
                scheduleAlarm(stheme, dias, context);

            }
     }

    /**
     * The alarm date is today plus dias days. The status is passed unchanged to SetAlarm as its
     * last argument.
     */
    private void scheduleAlarm(int status, int dias,  Context context)
    {
        Calendar cal = Calendar.getInstance();
        if(status == 0 )
        {
            // Calendar.add rolls over months and years: 30 January plus 3 days gives 2 February.
            cal.add(Calendar.DATE, dias);
            int year = cal.get(Calendar.YEAR); // alarm year
            // Calendar.MONTH is zero-based (January is 0) and is passed to SetAlarm that way.
            int month = cal.get(Calendar.MONTH); // alarm month
            int day = cal.get(Calendar.DAY_OF_MONTH); // alarm day
            // set Alarm to remember when to announce
            new SetAlarm(context, year, month, day, 0);
            System.out.println("Log d: Alarm day0 set");
        }
        if(status == 1)
        {
            cal.add(Calendar.DATE, dias);
            int year = cal.get(Calendar.YEAR); // alarm year
            int month = cal.get(Calendar.MONTH); // alarm month
            int day = cal.get(Calendar.DAY_OF_MONTH); // alarm day
            // set Alarm to remember when to announce
            new SetAlarm(context, year, month, day, 1);
            System.out.println("Log d: Alarm day1 set");
        }
        if(status == 2 ) {
            cal.add(Calendar.DATE, dias);
            int year = cal.get(Calendar.YEAR); // alarm year
            int month = cal.get(Calendar.MONTH); // alarm month
            int day = cal.get(Calendar.DAY_OF_MONTH); // alarm day
            // set Alarm to remember when to announce
            new SetAlarm(context, year, month, day, 2);
            System.out.println("Log d: Alarm day1 set");
        }
    }


    /**
     * Returns local midnight of the given instant in the default time zone: 15:42 becomes 00:00 of
     * the same date.
     */
    private static long startOfDay(long time) 
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // HOUR_OF_DAY is needed here. Setting HOUR would keep the AM/PM field, so an afternoon
        // time would land at noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0); 
        System.out.println("Log Theme: Initiate first date launch tratment is " + c.getTimeInMillis());
        return c.getTimeInMillis();	
    }


}
