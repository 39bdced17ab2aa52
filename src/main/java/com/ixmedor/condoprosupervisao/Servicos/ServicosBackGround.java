/*
 * Started service that, on each start, reads the stored condominium and control values from
 * Preferencias and asks ServicoNotificacao for pending reservations and ServicoMensagem for new
 * messages. Their answers come back through the callback methods, which post system notifications
 * through PushNotification and forward the data to whichever screens are registered in the static
 * fields. A screen registers through setNotificacaoInterface or setMensagemInterface and
 * unregisters through removeInterfaces. NovasNotificacoes and SemNotificacoes stop the service;
 * the message callbacks do not.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Ferramentas.Push.PushNotification;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Reserva.Reserva;

import java.util.ArrayList;

public class ServicosBackGround extends Service implements ServicoNotificacao.InfoNotificacao, ServicoMensagem.InfoMensagemResposta {
    public static final int FREQUENCIA_UPDATE_RESERVA = 50000;

    /**
     * Created anew in onStartCommand; the callbacks that post notifications rely on it existing by
     * then.
     */
    private PushNotification pushNotification;

    /**
     * Static so that screens can register without binding and the registration outlives any single
     * service instance; one screen per kind, a later registration replacing the earlier one.
     */
    private static IBGNotificacao iBGNotificacao;
    private static IBGMensagem ibgMensagem;

    public ServicosBackGround() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws; clients have to start the service instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while building or issuing the requests is printed and the service stops;
        // the default start result is still returned.
        try {

            ServicoNotificacao servicoNotificacao = new ServicoNotificacao(this);
            ServicoMensagem servicoMensagem = new ServicoMensagem(this);
            // Must run before getCondominio and the control reads below, which take their values
            // from these preferences.
            Preferencias.startPreferencias(this);
            Condominio condominio = Preferencias.getCondominio();

            pushNotification = new PushNotification(this);

            // The final flag tells ServicoNotificacao whether a reservation screen is currently
            // registered.
            servicoNotificacao.ObtemNotificacoes(
                    condominio.getCodigoAdm(),
                    condominio.getCodCond(),
                    Preferencias.getMensagemControle(),
                    Preferencias.getReservaControle(),
                    Preferencias.getPatrimonioControle(),
                    iBGNotificacao != null
            );

            servicoMensagem.ObtemMensagensNovas(
                    condominio.getCodigoAdm(),
                    condominio.getCodCond(),
                    Preferencias.getMensagemControle()
            );

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    public static void setNotificacaoInterface(
            Context context){
        // The cast throws ClassCastException if the context does not implement IBGNotificacao.
        iBGNotificacao = ((IBGNotificacao) context);
    }
    public static void setMensagemInterface(
            Context context){
        ibgMensagem = ((IBGMensagem) context);
    }
    // For a screen that closes: it stops receiving updates, while a screen registered after it keeps them.
    public static void removeInterfaces(Context context){
        if (iBGNotificacao == context) iBGNotificacao = null;
        if (ibgMensagem == context) ibgMensagem = null;
    }

    @Override
    public void NovasNotificacoes(ArrayList<Diario> mensagens) {

        if (mensagens != null) {
            // Plural forms are chosen by list size, so three items select the plural title and put
            // 3 into the message; the notification carries the first diary's control value and the
            // "solicitada" status name.
            String titulo = getResources().getQuantityString(R.plurals.title_push_reserva, mensagens.size());
            String mensagem = getResources().getQuantityString(R.plurals.num_push_reserva, mensagens.size(), mensagens.size());
            pushNotification.sendNotification(
                    titulo,
                    mensagem,
                    mensagens.get(0).getControle(),
                    Reserva.STATUS_RESERVA.solicitada.name(),
                    200);

        }

        if (iBGNotificacao != null){
            // The registered screen receives the same list, including null when no list was given.
            iBGNotificacao.UpdateNotificacaoReservaPendente(mensagens);
        }

        // This callback and SemNotificacoes stop the service; the others leave it running.
        stopSelf();
    }

    @Override
    public void ErroNoServico(String mensagem) {

    }

    @Override
    public void MensagensPush(ArrayList<Mensagem> mensagens) {
        // A system notification is posted only for a non-empty list, but the screen below is told
        // even when the list is null or empty.
        if (mensagens != null && !mensagens.isEmpty()){
            pushNotification.sendMenssagem(
                    mensagens,
                    "AVISO",
                    201);
        }

        if (ibgMensagem != null){
            ibgMensagem.NovasMensagensPush(mensagens);
        }
    }

    @Override
    public void ToolbarPush(ArrayList<Mensagem> mensagens) {
        // Only the registered screen is updated here; no system notification is posted.
        if (ibgMensagem != null){
            ibgMensagem.NovasMensagensPush(mensagens);
        }
    }

    @Override
    public void SemNotificacoes() {
        if (iBGNotificacao != null){
            // An empty list rather than null, so the screen shows zero pending reservations.
            iBGNotificacao.UpdateNotificacaoReservaPendente(new ArrayList<Diario>(0));
        }
        stopSelf();
    }
    @Override
    public void NenhumaMensgem() {
        if (ibgMensagem != null){
            // Null tells the message screen that there are no new messages.
            ibgMensagem.NovasMensagensPush(null);
        }
    }

    /**
     * Left empty, as are the next two callbacks: this service acts only on the push, toolbar and
     * empty results.
     */
    @Override
    public void MensagensNovas(ArrayList<Mensagem> mensagens) {

    }

    @Override
    public void MensagensAtualizadas(ArrayList<Mensagem> mensagens) {

    }

    @Override
    public void MensagemEnviada(boolean success) {

    }

    /**
     * Implemented by a screen that shows the pending reservation list.
     */
    public interface IBGNotificacao{
        public void UpdateNotificacaoReservaPendente(ArrayList<Diario> diarios);
    }

    /**
     * Implemented by a screen that shows new messages; it must accept null as "no messages".
     */
    public interface IBGMensagem{
        public void NovasMensagensPush(ArrayList<Mensagem> mensagens);
    }
}
