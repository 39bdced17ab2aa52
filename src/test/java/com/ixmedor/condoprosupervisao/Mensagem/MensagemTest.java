package com.ixmedor.condoprosupervisao.Mensagem;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Historico.HistMensagemFragment;
import com.ixmedor.condoprosupervisao.Mensagem.Historico.HistoricoRecyclerAdapter;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoMensagem;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MensagemTest {

    /** The message screen's part (MensagemActivity comes with the start): it calls the service as that screen does. */
    public static class Tela extends FragmentActivity implements EnviarMensagemUnidadeFragment.OnFragmentInteractionListener,
            EnviarMensagemOutrosFragment.OnFragmentInteractionListener, ServicoMensagem.InfoMensagemResposta,
            HistMensagemFragment.OnFragmentInteractionListener, HistoricoRecyclerAdapter.HistoricoListener {
        ServicoMensagem servico;
        ArrayList<Mensagem> mensagens;
        ArrayList<Mensagem> push;
        HistMensagemFragment historico;
        Boolean enviada;
        String erro;
        int total;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.msgframe);
            setContentView(frame);
            servico = new ServicoMensagem(this);
        }

        void mostrar(androidx.fragment.app.Fragment f) {
            getSupportFragmentManager().beginTransaction().replace(R.id.msgframe, f).commitNow();
        }

        @Override public void OnEnviarUnidadeClick(String m, String a, String u) { servico.EnviarMensagens("566171", m, a, "", "", u, ServicoMensagem.TIPOCHAMADO.ICONDOMINIO); }
        @Override public void OnEnviarSindicoClick(String m, String a) { servico.EnviarMensagens("566171", m, a, "113", "113", "Operacional", ServicoMensagem.TIPOCHAMADO.ICONDOMINIO); }
        @Override public void OnEnviarPortariaClick(String m, String a) { servico.EnviarMensagens("566171", m, a, "", "", "Operacional", ServicoMensagem.TIPOCHAMADO.PORTARIA); }
        @Override public void MensagemEnviada(boolean e) { enviada = e; mensagens = null; total = 0; servico.ObtemMensagens("00017000", "17332", 0); }
        @Override public void MensagensAtualizadas(ArrayList<Mensagem> msg) {
            if (mensagens != null && !mensagens.isEmpty()) {
                mensagens.addAll(msg);
                historico.getAdapter().AddMensagens(total);
            } else {
                mensagens = msg;
                historico = HistMensagemFragment.newInstance(mensagens, -1);
                mostrar(historico);
            }
        }
        @Override public void MensagensNovas(ArrayList<Mensagem> msg) { historico.getAdapter().AddMensagensNovas(msg); }
        @Override public void MensagensPush(ArrayList<Mensagem> msg) { push = msg; }
        @Override public void NenhumaMensgem() { push = new ArrayList<>(); }
        @Override public void ToolbarPush(ArrayList<Mensagem> msg) { }
        @Override public void ErroNoServico(String e) { erro = e; }
        @Override public void CarregarMaisMensagens() { total += 15; servico.ObtemMensagens("00017000", "17332", total); }
        @Override public void OnClickMensagem(int posicao) { startActivity(new Intent(this, AndamentoActivity.class).putExtra(Mensagem.TAG, mensagens.get(posicao))); }
    }

    private Tela tela;

    @Before
    public void sessao() {
        // A picked subject reaches the listener after the next layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Sessao.abrirComUsuario();
        new Unidade("A", "Apto", "101").save();
        tela = Robolectric.buildActivity(Tela.class).setup().get();
    }

    private RecyclerView lista() {
        RecyclerView rv = tela.findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private String texto(RecyclerView rv, int linha, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(linha).itemView.findViewById(id)).getText().toString();
    }

    /** Lets the screen lay out, as it has before the user can touch it. */
    private void desenhar() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String ultimoToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void enviaAUmaUnidadeEAMensagemAbreOHistorico() {
        tela.mostrar(EnviarMensagemFragment.newInstance());
        tela.findViewById(R.id.unidade_bt).performClick();
        Esperar.ate(() -> tela.findViewById(R.id.unidade_actv) != null);
        desenhar();
        ClearableAutoCompleteTextView unidade = tela.findViewById(R.id.unidade_actv);
        ListView sugestoes = new ListView(tela);
        sugestoes.setAdapter(unidade.getAdapter());
        unidade.getOnItemClickListener().onItemClick(sugestoes, unidade, 0, 0);
        ((Spinner) tela.findViewById(R.id.assunto_sp)).setSelection(2);
        ((EditText) tela.findViewById(R.id.enviar_et)).setText("Vazamento na garagem & no hall: 50% +urgente");
        desenhar();
        tela.findViewById(R.id.enviar_msg_bt).performClick();

        Esperar.ate(() -> tela.historico != null && tela.historico.getView() != null);
        assertEquals(Boolean.TRUE, tela.enviada);
        RecyclerView rv = lista();
        assertEquals("A/apto/101", texto(rv, 0, R.id.msg_unidade));
        assertEquals("Vazamento na garagem & no hall: 50% +urgente", texto(rv, 0, R.id.msg));
    }

    @Test
    public void enviaAPortariaSoComAssunto() {
        tela.mostrar(EnviarMensagemFragment.newInstance());
        tela.findViewById(R.id.portaria_bt).performClick();
        assertEquals("Residencial jardim das flores", ((TextView) tela.findViewById(R.id.destino_tv)).getText().toString());
        Esperar.ate(() -> tela.findViewById(R.id.enviar_bt) != null);
        desenhar();
        ((EditText) tela.findViewById(R.id.enviar_et)).setText("Chegou uma encomenda grande");
        tela.findViewById(R.id.enviar_bt).performClick();
        assertEquals("Preencha todos os campos.", ultimoToast());
        assertEquals(null, tela.enviada);

        ((Spinner) tela.findViewById(R.id.assunto_sp)).setSelection(1);
        desenhar();
        tela.findViewById(R.id.enviar_bt).performClick();

        Esperar.ate(() -> tela.historico != null && tela.historico.getView() != null);
        RecyclerView rv = lista();
        assertEquals("Operacional", texto(rv, 0, R.id.msg_unidade));
        assertEquals("Chegou uma encomenda grande", texto(rv, 0, R.id.msg));
    }

    @Test
    public void historicoPaginaDe15EmDiante() {
        tela.servico.ObtemMensagens("00017000", "17332", 0);
        Esperar.ate(() -> tela.historico != null && tela.historico.getView() != null);
        RecyclerView rv = lista();
        assertEquals(16, rv.getAdapter().getItemCount());
        assertEquals("Infiltração no teto da sala.", texto(rv, 0, R.id.msg));
        assertTrue(texto(rv, 0, R.id.msg_date).endsWith(" de 2026 / 14:52"));

        rv.findViewHolderForAdapterPosition(15).itemView.performClick();
        Esperar.ate(() -> tela.mensagens.size() == 16);
        rv = lista();
        assertEquals(17, rv.getAdapter().getItemCount());
        assertEquals("A torneira do salão de festas está vazando.", texto(rv, 15, R.id.msg));

        rv.findViewHolderForAdapterPosition(16).itemView.performClick();
        Esperar.ate(() -> tela.erro != null);
        assertEquals("Não existem mais mensagens.", tela.erro);
        assertEquals(17, rv.getAdapter().getItemCount());
    }

    @Test
    public void novasMensagensSoAsAcimaDoControleEntramNoTopo() {
        tela.servico.ObtemMensagens("00017000", "17332", 0);
        Esperar.ate(() -> tela.historico != null && tela.historico.getView() != null);
        Tela outra = Robolectric.buildActivity(Tela.class).setup().get();
        outra.servico.EnviarMensagens("566171", "Reunião às 18h", "Informação", "", "", "B/Apto/201", ServicoMensagem.TIPOCHAMADO.ICONDOMINIO);
        Esperar.ate(() -> outra.enviada != null);

        tela.servico.ObtemMensagensNovas("00017000", "17332", 15);
        Esperar.ate(() -> tela.push != null);
        assertEquals(2, tela.push.size());
        assertEquals(17, tela.push.get(1).getNumControle());
        assertEquals(17, Preferencias.getMensagemControle());
        RecyclerView rv = lista();
        assertEquals("Reunião às 18h", texto(rv, 0, R.id.msg));
        assertEquals("Infiltração no teto da sala.", texto(rv, 1, R.id.msg));

        tela.push = null;
        tela.servico.ObtemMensagensNovas("00017000", "17332", 17);
        Esperar.ate(() -> tela.push != null);
        assertTrue(tela.push.isEmpty());
    }

    @Test
    public void conversaDaMensagemERespostaDoZelador() {
        tela.servico.ObtemMensagens("00017000", "17332", 0);
        Esperar.ate(() -> tela.historico != null && tela.historico.getView() != null);
        lista().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        AndamentoActivity conversa = Robolectric.buildActivity(AndamentoActivity.class, aberta).setup().get();
        assertEquals("De: Ana Costa", ((TextView) conversa.findViewById(R.id.msg_remetente)).getText().toString());
        RecyclerView rv = conversa.findViewById(R.id.andamento_rv);
        Esperar.ate(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);

        ((EditText) conversa.findViewById(R.id.msg_andamento_et)).setText("Técnico confirmado & a caminho");
        conversa.findViewById(R.id.msg_andamento_bt).performClick();
        Esperar.ate(() -> rv.getAdapter().getItemCount() == 3);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        assertEquals("Técnico confirmado & a caminho", texto(rv, 2, R.id.andamento));
        assertEquals("Zelador Central", texto(rv, 2, R.id.remetente_andamento));
        assertTrue(texto(rv, 1, R.id.andamento_data).endsWith(" de 2026 às 16:05"));
        assertEquals(0, rv.getAdapter().getItemViewType(2));
        assertEquals(1, rv.getAdapter().getItemViewType(0));
    }

    @Test
    public void conversaSemSessaoAvisaEFechaOCarregando() {
        Mensagem mensagem = new Mensagem("Manutenção", "ANA COSTA", "B/Apto/201", "Infiltração no teto da sala.", "2026-12-09T14:52:00", 16);
        Preferencias.setNIU("0");
        AndamentoActivity conversa = Robolectric.buildActivity(AndamentoActivity.class,
                new Intent().putExtra(Mensagem.TAG, mensagem)).setup().get();
        Esperar.ate(() -> ShadowToast.getLatestToast() != null);
        desenhar();
        assertEquals("Existe um problema com a sua conexão.", ultimoToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
