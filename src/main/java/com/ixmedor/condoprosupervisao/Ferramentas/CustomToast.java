/*
 * Shows long colored toasts for an activity. Each public method picks a message, color and gravity
 * and passes them to mostrar. mostrar posts the work to the UI thread, so callers on request
 * threads can use it too.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Success (green) and failure (red) toasts, posted on the UI thread.
 */
public class CustomToast {
    private final Activity activity;

    public CustomToast(Activity activity) {
        this.activity = activity;
    }

    public void ToastOK(String mensagem) {
        mostrar(mensagem, Color.rgb(46, 125, 50), Gravity.CENTER);
    }

    public void ToastCancel(String mensagem) {
        mostrar(mensagem, Color.rgb(198, 40, 40), Gravity.CENTER);
    }

    public void ToastCancel(String mensagem, int gravity) {
        mostrar(mensagem, Color.rgb(198, 40, 40), gravity);
    }

    public void ToastFalhaConexao() {
        ToastCancel("Existe um problema com a sua conexão.");
    }

    public void ToastErroDesconhecido() {
        ToastCancel("Erro desconhecido");
    }

    private void mostrar(final String mensagem, final int cor, final int gravity) {
        // Built on the UI thread because the Toast and its TextView must be created and shown
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView texto = new TextView(activity);
                // A null message shows as an empty toast instead of failing.
                texto.setText(mensagem == null ? "" : mensagem);
                texto.setTextColor(Color.WHITE);
                texto.setBackgroundColor(cor);
                // The padding is in pixels, so the box looks smaller on denser screens.
                texto.setPadding(32, 24, 32, 24);
                Toast toast = new Toast(activity);
                toast.setView(texto);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
