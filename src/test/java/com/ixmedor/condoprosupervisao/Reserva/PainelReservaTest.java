package com.ixmedor.condoprosupervisao.Reserva;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoReserva;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/** The reservation panel's jobs, through ReservaAdapter, its dialogs and ServicoReserva, as ReservaActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class PainelReservaTest {

    /** The panel's side of ServicoReserva and of the three dialogs, as ReservaActivity does it. */
    public static class Painel extends FragmentActivity implements ServicoReserva.InfoReservaResposta,
            CancelarReservaFragment.OnFragmentInteractionListener, ConfirmarReservaFragment.OnFragmentInteractionListener,
            UtilizarReservaFragment.OnFragmentInteractionListener {
        ReservaAdapter adapter;
        ServicoReserva servico;
        RecyclerView lista;
        ArrayList<Reserva> pendentes, solicitadas, historico;
        Boolean alterada;
        boolean patrimonios;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            lista = new RecyclerView(this);
            lista.setLayoutManager(new LinearLayoutManager(this));
            adapter = new ReservaAdapter(getSupportFragmentManager(), this);
            lista.setAdapter(adapter);
            setContentView(lista);
            servico = new ServicoReserva(this);
        }

        void carregar() {
            pendentes = solicitadas = historico = null;
            Condominio c = Preferencias.getCondominio();
            servico.ObtemPendentes(c.getCodigoAdm(), c.getCodCond(), 0);
            servico.ObtemSolicitadas(c.getCodigoAdm(), c.getCodCond(), 0);
            servico.ObtemHistorico(c.getCodigoAdm(), c.getCodCond(), 0);
            Esperar.ate(() -> pendentes != null && solicitadas != null && historico != null);
        }

        public void PendentesSucesso(ArrayList<Reserva> l) { pendentes = l; adapter.addNovasPendentes(l); }
        public void SolicitadasSucesso(ArrayList<Reserva> l) { solicitadas = l; adapter.addNovasSolicitadas(l); }
        public void HistoricoSucesso(ArrayList<Reserva> l) { historico = l; adapter.addNovoHistorico(l); }
        public void RequestFalhou(VolleyError error, String msg) { throw new AssertionError(msg); }
        public void ReservaCancelada(boolean ok, Reserva r) { alterada = ok; }
        public void ReservaConfirmada(boolean ok, Reserva r) { alterada = ok; }
        public void ReservaRealizada(boolean ok, Reserva r) { alterada = ok; }
        public void PatrimoniosProntos() { patrimonios = true; }
        public void onCancelarPositivo(Reserva r) { servico.CancelarReserva(r); }
        public void onConfirmarPositivo(Reserva r) { servico.ConfirmarReserva(r); }
        public void onUtilizadaPositivo(Reserva r) { servico.ReservaRealizada(r); }
    }

    /** A fresh seed, the seeded staff user's session and condominium. */
    public static void entrar() {
        Sessao.abrir();
        Preferencias.setCondominio(new Condominio("RESIDENCIAL JARDIM DAS FLORES", "", "", "17332", "00017000", ""));
    }

    private Painel painel;

    @Before
    public void abrir() {
        entrar();
        painel = Robolectric.buildActivity(Painel.class).setup().get();
        painel.carregar();
    }

    /** Shows a tab as ReservaActivity's tab buttons do, and lays the cards out. */
    private void mostrar(String tab) {
        painel.adapter.getFilter().filter(tab);
        Esperar.ate(() -> {
            painel.lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            painel.lista.layout(0, 0, 480, 4000);
            return painel.lista.getChildCount() == painel.adapter.getItemCount() && painel.lista.getChildCount() > 0;
        });
    }

    private View cartao(String nome) {
        for (int i = 0; i < painel.lista.getChildCount(); i++) {
            View v = painel.lista.getChildAt(i);
            if (((TextView) v.findViewById(R.id.nome_reserva)).getText().toString().equals(nome))
                return v;
        }
        throw new AssertionError("sem cartão de " + nome);
    }

    /** Clicks a card's button, then the dialog's button, and waits for the server's answer. */
    private void agir(View cartao, int botao, String tag, int escolha) {
        cartao.findViewById(botao).performClick();
        painel.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) painel.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        if (escolha >= 0)
            dialogo.getListView().setItemChecked(escolha, true);
        painel.alterada = null;
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Esperar.ate(() -> painel.alterada != null);
        assertTrue(painel.alterada);
        painel.carregar();
    }

    private static List<String> nomes(List<Reserva> reservas) {
        List<String> nomes = new ArrayList<>();
        for (Reserva r : reservas)
            nomes.add(r.getNome() + " " + r.getStatus_reserva());
        return nomes;
    }

    @Test
    public void painelListaCadaReservaNaSuaAbaComOsRecursosEFotos() {
        assertEquals("[MARIA SOUZA solicitada, JOÃO LIMA solicitada]", nomes(painel.pendentes).toString());
        assertEquals("[ANA COSTA agendada, JOÃO LIMA agendada, PEDRO ALVES agendada]", nomes(painel.solicitadas).toString());
        assertEquals("[ANA COSTA cancelada, MARIA SOUZA utilizada]", nomes(painel.historico).toString());

        mostrar("pendentes");
        View maria = cartao("MARIA SOUZA");
        assertEquals("Salão de festas", ((TextView) maria.findViewById(R.id.reserva_tv)).getText().toString());
        assertEquals("A/Apto/101", ((TextView) maria.findViewById(R.id.unidade_reserva)).getText().toString());
        // A later page of scheduled ones stays off the pending tab.
        painel.solicitadas = null;
        painel.servico.ObtemSolicitadas("00017000", "17332", 0);
        Esperar.ate(() -> painel.solicitadas != null);
        assertEquals(2, painel.adapter.getItemCount());
        mostrar("historico");
        assertEquals("Motivo: Área em manutenção", ((TextView) cartao("ANA COSTA").findViewById(R.id.motivo_reserva_painel)).getText().toString());

        Condominio c = Preferencias.getCondominio();
        painel.servico.GetListPatrimonios(c.getCodigoAdm(), c.getCodCond());
        Esperar.ate(() -> painel.patrimonios);
        assertEquals(3, Preferencias.getPatrimonios().size());
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), painel.getString(R.string.app_name) + "/Patrimonios");
        assertTrue(new File(pasta, "SALÃO_DE_FESTAS.jpeg").exists());
    }

    @Test
    public void confirmarMoveAReservaParaAsAgendadas() {
        mostrar("pendentes");
        agir(cartao("MARIA SOUZA"), R.id.confirmar_solicitada_bt, "ConfirmarReserva", -1);
        assertEquals("[JOÃO LIMA solicitada]", nomes(painel.pendentes).toString());
        assertTrue(nomes(painel.solicitadas).contains("MARIA SOUZA agendada"));
    }

    @Test
    public void cancelarLevaOMotivoEscolhidoAoHistorico() {
        Condominio c = Preferencias.getCondominio();
        painel.servico.ObtemMotivos(c.getCodigoAdm(), c.getCodCond(), "");
        Esperar.ate(() -> Preferencias.getMotivos().contains("Conflito"));
        mostrar("pendentes");
        agir(cartao("JOÃO LIMA"), R.id.cancelar_reserva_solicitada_bt, "CancelarReserva", 2);
        assertEquals("[MARIA SOUZA solicitada]", nomes(painel.pendentes).toString());
        Reserva cancelada = painel.historico.get(0);
        assertEquals("JOÃO LIMA cancelada Conflito de horário", cancelada.getNome() + " " + cancelada.getStatus_reserva() + " " + cancelada.getMotivo());
    }

    @Test
    public void utilizadaSoAparteDoDiaDaReservaEVaiAoHistorico() {
        mostrar("solicitadas");
        assertEquals(View.GONE, cartao("PEDRO ALVES").findViewById(R.id.confirmar_agendada_bt).getVisibility());
        agir(cartao("ANA COSTA"), R.id.confirmar_agendada_bt, "ConfirmarUtilizada", -1);
        assertFalse(nomes(painel.solicitadas).contains("ANA COSTA agendada"));
        assertTrue(nomes(painel.historico).contains("ANA COSTA utilizada"));
    }
}
