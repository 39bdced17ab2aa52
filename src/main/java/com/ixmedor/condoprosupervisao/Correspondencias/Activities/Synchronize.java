/*
 * Background task that uploads one stored image for a delivery record (Baixa) and then removes
 * that record from local storage. A tipo of "assinatura" selects the signature image with type
 * code "2"; any other value selects the document image with code "1". onPreExecute posts a syncing
 * notification. Once doInBackground returns, onPostExecute deletes the record by its controle and
 * posts a sent notification under the same id, replacing the first one.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.ixmedor.condoprosupervisao.Correspondencias.Database.BaixaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Baixa;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ImageHeader;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Servicos.MultiPartRequest;

import java.io.File;

class Synchronize extends AsyncTask<String, String, String> {
    Baixa baixa;
    String tipo;
    /**
     * Needed for the notification service, for runOnUiThread and as the context of the upload
     * request.
     */
    CorrespondenciasActivity context;
    ProgressBar progress;

    public Synchronize(Baixa baixa, String tipo, CorrespondenciasActivity context, ProgressBar progress) {
        this.baixa = baixa;
        this.tipo = tipo;
        this.context = context;
        this.progress = progress;
    }

    @Override
    protected String doInBackground(String... params) {
        sendFoto();

        return null;
    }

    private void sendFoto() {

        if (tipo.equals("assinatura")) {
            File file = new File(baixa.getImageAssinatura());
            // getAbsolutePath resolves a relative stored path against the current working
            // directory before the upload.
            file = new File(file.getAbsolutePath());
            String controle = baixa.getControle();
            // The image header carries the session token, the record's controle and the image type
            // code, here "2" for the signature.
            ImageHeader imageHeader = new ImageHeader(Preferencias.getToken(), controle, "2");

            MultiPartRequest multiPartRequest = new MultiPartRequest("https://apicorrespondencia.example/api/Correspondencia/Imagem/Form/", context, imageHeader, file);
            multiPartRequest.uploadImage();
        } else {
            File file = new File(baixa.getImageDocumento());
            file = new File(file.getAbsolutePath());
            String controle = baixa.getControle();
            // Same upload as the signature branch, but with the document image and type code "1".
            ImageHeader imageHeader = new ImageHeader(Preferencias.getToken(), controle, "1");

            MultiPartRequest multiPartRequest = new MultiPartRequest("https://apicorrespondencia.example/api/Correspondencia/Imagem/Form/", context, imageHeader, file);
            multiPartRequest.uploadImage();
        }

    }

    NotificationManager mNotificationManager;
    /**
     * One shared id, so the sent notification replaces the syncing one instead of adding a second
     * entry.
     */
    private int NOTIFICATION_ID = 100;

    private void createNotification(String title, String content, int icon) {

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // setAutoCancel makes the notification disappear when the user taps it.
        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(content);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    protected void onPreExecute() {
        createNotification("Sincronizando", "Estamos enviando as correspondências pendentes.", android.R.drawable.stat_sys_download);
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // AsyncTask calls onPostExecute on the main thread, so the local delete runs there after
        // the upload call has returned.
        BaixaDao.delete(baixa.getControle());
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNotification("Enviado", "Correspondência sincronizada.", android.R.drawable.stat_sys_download_done);
            }
        });
    }

}
