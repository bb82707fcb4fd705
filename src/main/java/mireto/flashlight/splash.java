/*
 * Shows a portrait splash layout for one second, then opens MainActivity and finishes itself. Back
 * presses during that second are only logged.
 */
package mireto.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /**Duração em milisegundos que ele dura o launcher*/
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                mostrarMainActivity();

            }

        }, 1000);


    }

    @Override
    public void onBackPressed() {

        // Not calling super keeps back from closing the splash early.
        System.out.println("CLICADO SAIR");

    }

    /**Inicia a MainActivity e fecha a tela launcher*/
    private void mostrarMainActivity() {
        startActivity(new Intent(splash.this,
                MainActivity.class));
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }


}
