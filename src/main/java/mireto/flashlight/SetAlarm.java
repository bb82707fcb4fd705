/*
 * Schedules a one-shot RTC_WAKEUP alarm at 19:30:00 local time on the given date, which broadcasts
 * to BroadcastReceiverAux. The which argument is the PendingIntent request code, so each value
 * keeps its own alarm, and a new alarm with the same value replaces the old one.
 */
package mireto.flashlight;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

class SetAlarm {
    SetAlarm(Context context, int year, int month, int day, int which) {
        Calendar updateTime = Calendar.getInstance();

        updateTime.setTimeInMillis(System.currentTimeMillis());
        // set does not clear milliseconds, so the alarm time keeps the current millisecond offset.
        updateTime.set(year, month, day, 19, 30, 0);

        System.out.println("log D ALARME definido para: " + updateTime.getTimeInMillis());

        // Intent para AlarmeReceiver
        Intent intentAlarme = new Intent(context, BroadcastReceiverAux.class);

        // Atribui AlarmManager do contexto
        AlarmManager gerenciadorAlarme =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // PendingIntent para Alarme
        PendingIntent agendadorAlarme = PendingIntent.getBroadcast(context, which,
                intentAlarme, 0);

        // Define alarme
        gerenciadorAlarme.set(AlarmManager.RTC_WAKEUP,
                updateTime.getTimeInMillis(), agendadorAlarme);
    }

}
