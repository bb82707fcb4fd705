package mireto.flashlight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Local Alarm manager for manager themes
 */

class Theme_Alarm_manager {
    private final Activity localActivity;

    /**
     * Moves the theme level forward by the stored unlock dates, reschedules the next unlock alarm
     * and updates the countdown views. status is the stored level from 0 to 3. The three if blocks
     * are not chained with else, so a passed date raises status and the next block runs in the
     * same call, catching up several levels at once. It touches views, so it must run on the main
     * thread with the main layout set.
     */
    Theme_Alarm_manager(Context localContext, int status) {

        localActivity = (Activity) localContext;
        System.out.println("Log Theme: Iniciou temas");
        SharedPreferences preferences_localAlarm = localActivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_localAlarm = preferences_localAlarm.edit();

        // Must come before the unlock dates are read, because on first launch it is what writes
        // them; otherwise they would read as 0.
        get_first_launch(preferences_localAlarm, editor_localAlarm);
        // Midnight-normalized like the stored dates, so the == comparisons below can match
        // exactly.
        long today = startOfDay(System.currentTimeMillis());
        System.out.println("Log Theme: HOJE É " + today);
        long unlockDay1 = preferences_localAlarm.getLong("Day_unlock_1", 0);
        long unlockDay2 = preferences_localAlarm.getLong("Day_unlock_2", 0);
        long unlockDay3 = preferences_localAlarm.getLong("Day_unlock_3", 0);

        // All three codes are cancelled first so that at most the one alarm scheduled below
        // remains; level 3 leaves none.
        try {
            CancelAlarm(0);
            CancelAlarm(1);
            CancelAlarm(2);
            System.out.println("Log Theme: ALARMES CANCELADOS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status == 0) {
            System.out.println("Log Theme: STATUS TEMa 0 entrou");

            // Only true on the first-launch day, since Day_unlock_1 is the next midnight.
            if (today < unlockDay1) {

                scheduleAlarm(status, 1);
                show_theme_countdown(1, 1, 30);
                System.out.println("Log Theme: STATUS TEMa 0 1");

            } else if (today == unlockDay1) {

                editor_localAlarm.putInt("status_theme", 1);
                editor_localAlarm.apply();
                // Day_unlock_2 is 6 days after Day_unlock_1 (day 7 minus day 1); the texts show 6
                // and 29 days left.
                scheduleAlarm(1, 6);
                show_theme_countdown(2, 6, 29);
                System.out.println("Log Theme: STATUS TEMa 0 2");

            } else {
                editor_localAlarm.putInt("status_theme", 1);
                editor_localAlarm.apply();
                // Date already passed: move up a level so the level 1 block below runs now.
                status++;
            }
        }

        if (status == 1) {

            System.out.println("Log Theme: STATUS TEMa 1 entrou");
            // Worked example: today is day 3 after first launch, so diferenca1 = 7 - 3 = 4 and
            // diferenca2 = 30 - 3 = 27.
            // Rounded to whole days, so a 23 or 25 hour day at a daylight-saving change still
            // counts as one.
            int diferenca1 = (int) Math.round((double) Math.abs(unlockDay2 - today) / TimeUnit.DAYS.toMillis(1));
            int diferenca2 = (int) Math.round((double) Math.abs(unlockDay3 - today) / TimeUnit.DAYS.toMillis(1));

            System.out.println("Log Theme: Diferença de dias 1 é: " + diferenca1);

            if (today < unlockDay2) {

                scheduleAlarm(status, diferenca1);
                show_theme_countdown(2, diferenca1, diferenca2);
                System.out.println("Log Theme: STATUS TEMa 1 1");

            } else if (today == unlockDay2) {

                editor_localAlarm.putInt("status_theme", 2);
                editor_localAlarm.apply();
                // Day_unlock_3 is 23 days after Day_unlock_2 (day 30 minus day 7).
                scheduleAlarm(2, 23);
                show_theme_countdown(3, 0, 23);
                System.out.println("Log Theme: STATUS TEMa 1 2");

            } else {
                editor_localAlarm.putInt("status_theme", 2);
                editor_localAlarm.apply();
                status++;
            }
        }

        if (status == 2) {
            System.out.println("Log Theme: STATUS TEMa 2 entrou");
            int diferenca1 = (int) Math.round((double) Math.abs(unlockDay3 - today) / TimeUnit.DAYS.toMillis(1));
            System.out.println("Log Theme: Diferença de dias 1 é: " + diferenca1);

            // Equal or later means the last unlock date has been reached.
            if (today < unlockDay3) {
                scheduleAlarm(status, diferenca1);
                show_theme_countdown(3, 0, diferenca1);
                System.out.println("Log Theme: STATUS TEMa 2 1");
            } else {
                // Final level: no alarm is set and show_theme_countdown is not called, so the
                // views keep their layout state.
                editor_localAlarm.putInt("status_theme", 3);
                editor_localAlarm.apply();
                System.out.println("Log Theme: STATUS TEMa 2 2");
            }
        }
    }

    /**
     * Método de tratamento de primeiro
     * lançamento, caso o não exista salva a data de hoje
     * e define as datas de desbloqueio dos temas
     *
     * @param preferences_localAlarm variável de preferências armazenada
     * @param editor_localAlarm      variável de edição de preferências armazenada
     */
    private void get_first_launch(SharedPreferences preferences_localAlarm, SharedPreferences.Editor editor_localAlarm) {

        /*
        Trata o primeiro lançamento e guarda a informção
         */
        long firstLaunch = preferences_localAlarm.getLong("date_firstlaunch", 0);
        System.out.println("Log Theme: PRIMEIRO LANCAMENTO FOI: " + firstLaunch);
        // 0 is the missing-key default and marks the first launch; the dates are written then, and
        // this class never rewrites them.
        if (firstLaunch == 0) {

            long x = startOfDay(System.currentTimeMillis());
            editor_localAlarm.putLong("date_firstlaunch", x);
            editor_localAlarm.apply();
            System.out.println("Log Theme: Initiate first date launch");
            set_dates_to_unlock(editor_localAlarm, x);
        }
    }

    /**
     * Método responsável por ajustar/tratar o tempo das data
     * para as 00:00:00:000, dessa forma independente do horário de acionamento dos alarmes
     * eles serão ajustados a esse horário
     *
     * @param millis recebe tempo em millis para definir tratamento, independente do tempo, ele pode mudar de ano,mes,dia, o tratamento sera feito em cima dele
     */
    private static long startOfDay(long millis) {
        // Returns local midnight of the day containing millis, e.g. 15:42:10.500 becomes
        // 00:00:00.000 of the same day, in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        System.out.println("Log Theme: Initiate first date launch tratment is " + calendar.getTimeInMillis());

        return calendar.getTimeInMillis();

    }

    /**
     * Método que salva/guandra em shared prefenrences as datas para desbloquear os temas.
     * o Dia em que o usuario abriu por primeiro é o 0
     * o dia em que o usuario desbloqueia o proximo tema é o 1
     * o dia em que vai desbloquear o mais proximo é o dia 7,
     * o dia em que vai desbloquear o mais longe é o dia 30
     *
     * @param millis                 recebe tempo em millis para definir as datas dos temas
     * @param editor_localAlarm      variável de edição de preferências armazenada
     */
    private void set_dates_to_unlock(SharedPreferences.Editor editor_localAlarm, long millis) {

        // The adds are cumulative: +1, then +6, then +23 give days 1, 7 and 30 after first launch.
        // Calendar.add on DAY_OF_MONTH rolls over months and years and keeps the 00:00 wall time,
        // so each stored value is again a local midnight.
        /*
        Agora é adicionado as datas ao calendário com base no dia 00:00:00:000
        Dia em que o usuario abriu por primeiro é o 0
        Dia em que o usuario desbloqueia o proximo tema é o 1

        Dia em que vai desbloquear o mais proximo é o dia 7, mais 6 no dia 1 significa que terá desbloqueado em 6 dias apos

        Dia em que vai desbloquear o mais longe é o dia 30, mais 23 no dia 7 significa que terá desbloqueado em 30 dias apos

        Obs. O desbloqueio vai ocorrer nesses dias à meia noite.
         */

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        System.out.println("Log Theme: Dates to unlock 1 is " + calendar.getTimeInMillis());
        editor_localAlarm.putLong("Day_unlock_1", calendar.getTimeInMillis());
        editor_localAlarm.apply();
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        System.out.println("Log Theme: Dates to unlock 2 is " + calendar.getTimeInMillis());
        editor_localAlarm.putLong("Day_unlock_2", calendar.getTimeInMillis());
        editor_localAlarm.apply();
        calendar.add(Calendar.DAY_OF_MONTH, 23);
        System.out.println("Log Theme: Dates to unlock 3 is " + calendar.getTimeInMillis());
        editor_localAlarm.putLong("Day_unlock_3", calendar.getTimeInMillis());
        editor_localAlarm.apply();

    }


    /**
     * Método de configuração do alarme de desbloqueio do próximo tema.
     * No nível 0 o alarme é programado para o dia seguinte, nos demais para daqui a daysUntil dias;
     * o nível define o código do alarme (0, 1 ou 2).
     */
    private void scheduleAlarm(int themeLevel, int daysUntil) {

        //data atual como base
        Calendar calendar = Calendar.getInstance();

        // Level 0 ignores daysUntil and always uses tomorrow. Only year, month and day go to
        // SetAlarm, so the current time of day is dropped; Calendar.MONTH is zero-based. The last
        // argument is the request code that CancelAlarm cancels.
        switch (themeLevel) {
            case 0: {

                calendar.add(Calendar.DAY_OF_MONTH, 1);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new SetAlarm(localActivity, year, month, day, 0);
                System.out.println("Log d: Alarm day0 set para o dia: ");
                break;
            }

            case 1: {

                calendar.add(Calendar.DAY_OF_MONTH, daysUntil);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new SetAlarm(localActivity, year, month, day, 1);
                System.out.println("Log d: Alarm day1 set");
                break;
            }

            default: {

                calendar.add(Calendar.DAY_OF_MONTH, daysUntil);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new SetAlarm(localActivity, year, month, day, 2);
                System.out.println("Log d: Alarm day2 set");
                break;
            }
        }
    }

    /**
     * Esse método cancela o alarme já criado com o código (index) informado,
     * que é relativo ao nível do tema.
     */
    private void CancelAlarm(int AlarmCod) {
        // A cancel only matches an alarm with the same request code and an equal Intent, here one
        // targeting BroadcastReceiverAux. Failures are only logged, so one failed cancel does not
        // stop the others.
        try {
            AlarmManager alarmManager = (AlarmManager) localActivity.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarm = new Intent(localActivity, BroadcastReceiverAux.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(localActivity, AlarmCod, intentAlarm, 0);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                System.out.println("Log Theme: Alarme cancelado de codigo: " + AlarmCod);
            }
        } catch (Exception ex) {
            System.out.println("Log Theme: ALARMES não cancelado " + AlarmCod);

        }
    }

    /**
     * Esse método dispõe dos componentes de visibilidade da janela principal.
     * Utiliza o parâmetro NívelTema para escolher qual componente de visibilidade editar e o que colocar na tela,
     * e os dois limites de dias para montar os textos de dias restantes.
     */
    private void show_theme_countdown(int themeLevel, int limit1, int limit2) {
        String s1, s2;
        // Level 1 uses the fixed texts 1, 7 and 30 and ignores the limits. Level 2 puts limit1 in
        // textdays2 and limit2 in textdays3. Level 3 uses only limit2, in textdays3. Higher levels
        // touch fewer views, and any other level changes nothing. No findViewById result is
        // null-checked, so the current layout must contain every one of these ids.
        switch (themeLevel) {
            case 1: {

                s1 = localActivity.getString(R.string.unlock1) + " 1 " + localActivity.getString(R.string.unlock2);
                TextView textDays1 = localActivity.findViewById(R.id.textdays1);
                textDays1.setVisibility(View.VISIBLE);
                textDays1.setText(s1);

                s2 = localActivity.getString(R.string.unlock1) + " 7 " + localActivity.getString(R.string.unlock3);
                TextView textDays2 = localActivity.findViewById(R.id.textdays2);
                textDays2.setVisibility(View.VISIBLE);
                textDays2.setText(s2);

                String s3 = localActivity.getString(R.string.unlock1) + " 30 " + localActivity.getString(R.string.unlock3);
                TextView textDays3 = localActivity.findViewById(R.id.textdays3);
                textDays3.setVisibility(View.VISIBLE);
                textDays3.setText(s3);

                ImageView img1 = localActivity.findViewById(R.id.Img1);
                img1.setImageResource(R.drawable.l2_b);

                ImageView img2 = localActivity.findViewById(R.id.Img2);
                img2.setImageResource(R.drawable.l3_b);

                ImageView img3 = localActivity.findViewById(R.id.Img3);
                img3.setImageResource(R.drawable.l4_b);

                ImageView img4 = localActivity.findViewById(R.id.Img4);
                img4.setImageResource(R.drawable.l5_b);

                ImageView img5 = localActivity.findViewById(R.id.Img5);
                img5.setImageResource(R.drawable.l6_b);

                ImageView img6 = localActivity.findViewById(R.id.Img6);
                img6.setImageResource(R.drawable.l7_b);

                ImageView img7 = localActivity.findViewById(R.id.Img7);
                img7.setImageResource(R.drawable.l8_b);

                ImageView img8 = localActivity.findViewById(R.id.Img8);
                img8.setImageResource(R.drawable.l9_b);

                ImageView img9 = localActivity.findViewById(R.id.Img9);
                img9.setImageResource(R.drawable.l10_b);

                break;
            }
            case 2: {

                s1 = localActivity.getString(R.string.unlock1) + " " + limit1 + " " + localActivity.getString(R.string.unlock3);
                TextView textDays2 = localActivity.findViewById(R.id.textdays2);
                textDays2.setVisibility(View.VISIBLE);
                textDays2.setText(s1);

                s2 = localActivity.getString(R.string.unlock1) + " " + limit2 + " " + localActivity.getString(R.string.unlock3);
                TextView textDays3 = localActivity.findViewById(R.id.textdays3);
                textDays3.setVisibility(View.VISIBLE);
                textDays3.setText(s2);

                ImageView img4 = localActivity.findViewById(R.id.Img4);
                img4.setImageResource(R.drawable.l5_b);

                ImageView img5 = localActivity.findViewById(R.id.Img5);
                img5.setImageResource(R.drawable.l6_b);

                ImageView img6 = localActivity.findViewById(R.id.Img6);
                img6.setImageResource(R.drawable.l7_b);

                ImageView img7 = localActivity.findViewById(R.id.Img7);
                img7.setImageResource(R.drawable.l8_b);

                ImageView img8 = localActivity.findViewById(R.id.Img8);
                img8.setImageResource(R.drawable.l9_b);

                ImageView img9 = localActivity.findViewById(R.id.Img9);
                img9.setImageResource(R.drawable.l10_b);

                break;
            }
            case 3: {

                s1 = localActivity.getString(R.string.unlock1) + " " + limit2 + " " + localActivity.getString(R.string.unlock3);
                TextView textDays3 = localActivity.findViewById(R.id.textdays3);
                textDays3.setVisibility(View.VISIBLE);
                textDays3.setText(s1);

                ImageView img7 = localActivity.findViewById(R.id.Img7);
                img7.setImageResource(R.drawable.l8_b);

                ImageView img8 = localActivity.findViewById(R.id.Img8);
                img8.setImageResource(R.drawable.l9_b);

                ImageView img9 = localActivity.findViewById(R.id.Img9);
                img9.setImageResource(R.drawable.l10_b);

                break;
            }
        }
    }
}
