/*
 * Checks the reservation panel, ReservaActivity, as the side menu or a notification opens it. The
 * controller is kept in a field, so agir can wait until the panel is rebuilt after an action.
 * cartoes reads the cards the RecyclerView has laid out as "NAME Status" and joins them. aba
 * switches tabs and agir answers a card button's dialog. The tests cover the tab lists and saved
 * photos, confirming, cancelling with a chosen reason, a reason holding "&", and marking a
 * reservation as used.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.InicioTest;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Sessao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The reservation panel's jobs on ReservaActivity, opened with the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
public class PainelReservaTest {

    /**
     * Kept so agir can compare the controller's current activity with the one it acted on.
     */
    private ActivityController<ReservaActivity> painel;

    /** The panel as the side menu opens it, or as the timeline does with the reservation's number. */
    private ReservaActivity abrir(String push) {
        Sessao.abrirComUsuario();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservaActivity.class);
        if (push != null)
            intent.putExtra("PushNotificacao", push);
        painel = Robolectric.buildActivity(ReservaActivity.class, intent).setup();
        return painel.get();
    }

    /** Waits until the panel's cards read as expected: "NAME Status, ...". */
    static void ver(ReservaActivity tela, String esperado) {
        try {
            Esperar.ate(() -> esperado.equals(cartoes(tela)));
        } catch (AssertionError e) {
            // On timeout the comparison is made again, so the failure shows the expected and
            // actual card texts.
            assertEquals(esperado, cartoes(tela));
        }
    }

    private static void aba(ReservaActivity tela, int botao, String esperado) {
        tela.findViewById(botao).performClick();
        ver(tela, esperado);
    }

    private static String cartoes(ReservaActivity tela) {
        RecyclerView lista = tela.findViewById(R.id.reserva_rv);
        // A RecyclerView holds child views only for cards it has laid out, so this runs before the
        // children are read.
        InicioTest.desenhar(lista);
        List<String> cartoes = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            cartoes.add(texto(lista.getChildAt(i), R.id.nome_reserva) + " " + texto(lista.getChildAt(i), R.id.status_reserva));
        return String.join(", ", cartoes);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View cartao(ReservaActivity tela, String nome) {
        RecyclerView lista = tela.findViewById(R.id.reserva_rv);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (texto(lista.getChildAt(i), R.id.nome_reserva).equals(nome))
                return lista.getChildAt(i);
        // Failing with the missing name makes the test error readable.
        throw new AssertionError("sem cartão de " + nome);
    }

    /** Clicks the card's button, then (with the choice checked) the dialog's positive one; gives the panel as it shows again. */
    private ReservaActivity agir(ReservaActivity tela, String nome, int botao, int escolha) {
        cartao(tela, nome).findViewById(botao).performClick();
        tela.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative choice means the dialog has no list to pick from, as with confirm. Otherwise
        // that row is checked first, as with a cancellation reason.
        if (escolha >= 0)
            dialogo.getListView().setItemChecked(escolha, true);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The action ends with the panel rebuilt, so the test waits until the controller holds a
        // new instance.
        Esperar.ate(() -> painel.get() != tela);
        return painel.get();
    }

    @Test
    public void painelListaCadaReservaNaSuaAbaEGuardaAsFotosDosRecursos() {
        ReservaActivity tela = abrir("5002");
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), tela.getString(R.string.app_name) + "/Patrimonios");
        // The file name is the resource's name in upper case with spaces as underscores: "Salão de
        // festas" becomes "SALÃO_DE_FESTAS.jpeg".
        Esperar.ate(() -> new File(pasta, "SALÃO_DE_FESTAS.jpeg").exists());
        // The first answer shows the pending tab; the lists that come after it stay off it.
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        // The extra is removed once used, so a rebuilt panel does not act on it again.
        assertFalse(tela.getIntent().hasExtra("PushNotificacao"));
        View maria = cartao(tela, "MARIA SOUZA");
        assertEquals("Salão de festas A/Apto/101", texto(maria, R.id.reserva_tv) + " " + texto(maria, R.id.unidade_reserva));
        aba(tela, R.id.reserva_solicitada_bt, "ANA COSTA Agendada, JOÃO LIMA Agendada, PEDRO ALVES Agendada");
        aba(tela, R.id.reserva_historico_bt, "ANA COSTA Cancelada, MARIA SOUZA Utilizada");
        assertEquals("Motivo: Área em manutenção", texto(cartao(tela, "ANA COSTA"), R.id.motivo_reserva_painel));
    }

    @Test
    public void confirmarMoveAReservaParaAsAgendadas() {
        ReservaActivity tela = abrir(null);
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        tela = agir(tela, "MARIA SOUZA", R.id.confirmar_solicitada_bt, -1);
        ver(tela, "JOÃO LIMA Solicitada");
        aba(tela, R.id.reserva_solicitada_bt, "ANA COSTA Agendada, MARIA SOUZA Agendada, JOÃO LIMA Agendada, PEDRO ALVES Agendada");
    }

    @Test
    public void cancelarLevaOMotivoEscolhidoAoHistorico() {
        ReservaActivity tela = abrir(null);
        // Row 2 of the reason dialog exists only after the reasons are loaded.
        Esperar.ate(() -> Preferencias.getMotivos().contains("Conflito"));
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        // Row 2 is "Conflito de horário", as the check below shows.
        tela = agir(tela, "JOÃO LIMA", R.id.cancelar_reserva_solicitada_bt, 2);
        ver(tela, "MARIA SOUZA Solicitada");
        aba(tela, R.id.reserva_historico_bt, "JOÃO LIMA Cancelada, ANA COSTA Cancelada, MARIA SOUZA Utilizada");
        assertEquals("Motivo: Conflito de horário", texto(cartao(tela, "JOÃO LIMA"), R.id.motivo_reserva_painel));
    }

    @Test
    public void motivoComEComercialChegaInteiroAoHistorico() {
        ReservaActivity tela = abrir(null);
        Esperar.ate(() -> Preferencias.getMotivos().contains("Conflito"));
        // "&" separates fields in URL-encoded data. The name checks that the reason still arrives
        // whole.
        Preferencias.setMotivos(Preferencias.getMotivos().replace("Conflito de horário", "Obras & reparos"));
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        tela = agir(tela, "JOÃO LIMA", R.id.cancelar_reserva_solicitada_bt, 2);
        aba(tela, R.id.reserva_historico_bt, "JOÃO LIMA Cancelada, ANA COSTA Cancelada, MARIA SOUZA Utilizada");
        assertEquals("Motivo: Obras & reparos", texto(cartao(tela, "JOÃO LIMA"), R.id.motivo_reserva_painel));
    }

    @Test
    public void utilizadaSoAPartirDoDiaDaReservaEVaiAoHistorico() {
        ReservaActivity tela = abrir(null);
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        aba(tela, R.id.reserva_solicitada_bt, "ANA COSTA Agendada, JOÃO LIMA Agendada, PEDRO ALVES Agendada");
        // The button stays hidden until the reservation's day, so PEDRO ALVES cannot be marked
        // used yet, while ANA COSTA can.
        assertEquals(View.GONE, cartao(tela, "PEDRO ALVES").findViewById(R.id.confirmar_agendada_bt).getVisibility());
        tela = agir(tela, "ANA COSTA", R.id.confirmar_agendada_bt, -1);
        ver(tela, "MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");
        aba(tela, R.id.reserva_historico_bt, "ANA COSTA Utilizada, ANA COSTA Cancelada, MARIA SOUZA Utilizada");
    }
}
