/*
 * Builds and posts Android notifications for two kinds of push events: one text notification whose
 * tap opens the reservation screen, and one summary for a batch of messages whose tap opens either
 * a single message's progress screen or the message list. Both send methods store the system
 * NotificationManager in a field before calling canal(), which reads that field to register the
 * channel, so that order must stay. When the stored token is empty, either path opens
 * LoginActivity instead. The caller's notification id decides whether a post adds a new
 * notification or replaces an earlier one.
 */
package com.ixmedor.condoprosupervisao.Ferramentas.Push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.LoginActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.Mensagem.MensagemActivity;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Reserva.ReservaActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class PushNotification {
    public static final short RESERVA_NOTIFICAO_ID = 200;
    public static final short RESERVA_MENSAGEM_ID = 201;
    public static final short AVOSPS_MENSAGEM_ID = 202;
    public static int MENSAGEM_CONTROLE = 0;
    /**
     * Assigned at the start of each send method and read by canal(); it stays null until one of
     * those methods has run.
     */
    private NotificationManager mNotificationManager;
    private Context context;
    public static final String TAG = "PushNotificacao";
    private static final String CANAL = "notificacoes";

    public PushNotification(Context context) {
        this.context = context;
    }

    /**
     * Posts one notification with the full message as expanded text. notitificacaoId is both the
     * PendingIntent request code and the notify id, so a new id gives a separate notification with
     * its own tap target, while a repeated id replaces the earlier notification and its extras.
     */
    public void sendNotification(String title, String msg, String id, String group, int notitificacaoId) {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        // The tap target is chosen when the notification is posted, not when it is tapped, so a
        // token that changes in between does not change which screen opens.
        if (Preferencias.getToken().equals("")) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent = new Intent(context, ReservaActivity.class);
        }
        // The opened screen receives this id under the "PushNotificacao" extra.
        intent.putExtra("PushNotificacao", id);
        // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT makes an existing
        // matching PendingIntent take the new extras instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notitificacaoId,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, canal())
                        .setSmallIcon(R.drawable.icon_reserva_push)
                        .setContentTitle(title)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setGroup(group)
                        .setLights(0x33FF, 2000, 2000)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setAutoCancel(true)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notitificacaoId, mBuilder.build());
    }

    /** The one channel that both kinds are posted to; Android 8 and later drop a notification without one. */
    private String canal() {
        // Creating a channel whose id already exists does not duplicate it, so calling this before
        // every post is fine. mNotificationManager must already be set here, or this call fails on
        // a null reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel(CANAL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        return CANAL;
    }

    /**
     * Summarises a batch of messages in one notification whose plural title and text use the count
     * left after the user's own messages are removed. The caller's list is changed in place. The
     * screen is chosen from the count before that removal: for example, 2 messages of which 1 is
     * the user's own open the list screen, while the notification reports 1 message.
     */
    public void sendMenssagem(ArrayList<Mensagem> mensagems, String group, int notitificacaoId) {

        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        String user="";
        if (Preferencias.getToken().equals("")) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent = new Intent(context, AndamentoActivity.class);
        }
        // With more than one message the tap opens MensagemActivity and carries "PushMensagem" set
        // to true. A single message keeps the AndamentoActivity target.
        if (mensagems.size() > 1) {
            if (Preferencias.getToken().equals("")) {
                intent = new Intent(context, LoginActivity.class);
            } else {
                intent = new Intent(context, MensagemActivity.class);
            }
            intent.putExtra("PushMensagem", true);
        }
        // With no stored user, user stays "" and only messages whose requester is exactly "" are
        // dropped.
        if (Preferencias.getUsuario() != null){
            user=Preferencias.getUsuario().getNome();
        }
        // Remove as mensagens enviadas pelo próprio usuário
        for (Iterator<Mensagem> iterator = mensagems.iterator(); iterator.hasNext(); ) {
            String value = iterator.next().getSolicitante();
            if (value.equals(user)) {
                iterator.remove();
            }
            if (mensagems == null || mensagems.size() == 0) {
                return;
            }
        }
        // getQuantityString picks the plural form from the count. The second call also fills the
        // count into the text, so 3 remaining messages put 3 into the placeholder.
        String mensagem = context.getResources().getQuantityString(R.plurals.push_mensagem, mensagems.size());
        String msg = context.getResources().getQuantityString(R.plurals.push_num_mensagem, mensagems.size(), mensagems.size());
        // Only the first remaining message goes with the tap, under Mensagem.TAG.
        intent.putExtra(Mensagem.TAG, mensagems.get(0));
        // The request code is always 0 here, not notitificacaoId. PendingIntent matching ignores
        // extras, so two message notifications with the same target screen share one
        // PendingIntent, and with FLAG_UPDATE_CURRENT tapping the older one opens the newer
        // message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, canal())
                        .setSmallIcon(R.drawable.icon_mensagem_recurso)
                        .setContentTitle(mensagem)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setGroup(group)
                        .setLights(0x33FF, 2000, 2000)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setAutoCancel(true)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notitificacaoId, mBuilder.build());
    }
}
