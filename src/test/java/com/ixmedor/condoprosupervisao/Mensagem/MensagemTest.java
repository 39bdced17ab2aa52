/*
 * Robolectric tests of the message screen (MensagemActivity) and of the conversation screen for
 * one message, covering five cases: sending to a unit, sending to the front desk, refused input,
 * history paging, and replies with a valid or an ended session. abrir stores a session and opens
 * the screen with a MSG_OPTION. lista waits until the history shows an exact row count and lays it
 * out so that view holders exist. preencher sets the subject and text, and escolherUnidade picks
 * the first unit suggestion through the field's own item-click listener. Each case is checked
 * through the rendered rows, the latest toast, and the "mensagem" data of ServidorStandIn, which
 * holds 16 messages before any send.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import static android.os.Looper.getMainLooper;
import static com.ixmedor.condoprosupervisao.InicioTest.textoDoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.InicioTest;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Sessao;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.iZeladorMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MensagemTest {

    /**
     * Set before each test so the property holds before any activity or spinner is built.
     */
    @Before
    public void selecao() {
        // The device's part: a picked subject reaches the listener after the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The message screen with a stored session, opened with the intent of the side menu (ENVIAR) or of the messages panel (HISTORICO). */
    private static MensagemActivity abrir(MensagemActivity.MSG_OPTION opcao) {
        // The session must exist before the build, because the screen is created during setup().
        Sessao.abrirComUsuario();
        // The MSG_OPTION_STR extra chooses which panel opens: the send form or the history.
        return Robolectric.buildActivity(MensagemActivity.class, new Intent(RuntimeEnvironment.getApplication(), MensagemActivity.class)
                .putExtra(MensagemActivity.MSG_OPTION_STR, opcao)).setup().get();
    }

    /** The history list once it shows this many rows, laid out. */
    private static RecyclerView lista(Activity tela, int linhas) {
        // The view may not exist yet and the count must match exactly, since a lower count means a
        // page is still loading.
        Esperar.ate(() -> tela.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) tela.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == linhas);
        RecyclerView rv = tela.findViewById(R.id.recyclerview);
        // The rows are measured and laid out into a 1080 by 20000 box so every row is bound;
        // otherwise findViewHolderForAdapterPosition returns null for rows that were never laid
        // out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static String texto(RecyclerView rv, int linha, int id) {
        // Fails with a NullPointerException if the row at that position has not been laid out.
        return ((TextView) rv.findViewHolderForAdapterPosition(linha).itemView.findViewById(id)).getText().toString();
    }

    /** Picks a subject and types the message, letting the screen lay out as it has before the user touches it. */
    private static void preencher(Activity tela, int assunto, String mensagem) {
        // Idling before the selection lets the first layout finish; idling after it lets the real
        // spinner selection reach its listener.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) tela.findViewById(R.id.assunto_sp)).setSelection(assunto);
        ((EditText) tela.findViewById(R.id.enviar_et)).setText(mensagem);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the unit field and picks its first suggestion, as a tap in the drop-down list does. */
    private static ClearableAutoCompleteTextView escolherUnidade(Activity tela) {
        Esperar.ate(() -> tela.findViewById(R.id.unidade_bt) != null);
        tela.findViewById(R.id.unidade_bt).performClick();
        Esperar.ate(() -> tela.findViewById(R.id.unidade_actv) != null);
        ClearableAutoCompleteTextView unidade = tela.findViewById(R.id.unidade_actv);
        // The drop-down is never shown here, so a new ListView over the field's adapter serves as
        // the parent from which the listener reads item 0.
        ListView sugestoes = new ListView(tela);
        sugestoes.setAdapter(unidade.getAdapter());
        unidade.getOnItemClickListener().onItemClick(sugestoes, unidade, 0, 0);
        return unidade;
    }

    private static JsonArray mensagens() {
        return ServidorStandIn.iniciar().dados("mensagem").getAsJsonArray("mensagens");
    }

    @Test
    public void enviaAUmaUnidadeEAMensagemAbreOHistorico() {
        // A restart clears what earlier tests changed before the login through the main screen.
        ServidorStandIn.reiniciar();
        iZeladorMain main = InicioTest.entrar();
        // Waits until the four units are stored locally, since the suggestion list is built from
        // them.
        Esperar.ate(() -> Unidade.count(Unidade.class) == 4);
        main.findViewById(R.id.appmenubt).performClick();
        InicioTest.clicar(main.getWindow().getDecorView(), "Mensagens");
        MensagemActivity tela = InicioTest.ate(main, MensagemActivity.class);
        escolherUnidade(tela);
        // The text mixes &, %, + and a colon to show it reaches the server and comes back
        // unchanged.
        preencher(tela, 2, "Vazamento na garagem & no hall: 50% +urgente");
        tela.findViewById(R.id.enviar_msg_bt).performClick();

        // After sending, the screen shows the history; 16 rows are the first page plus one extra
        // row.
        RecyclerView rv = lista(tela, 16);
        assertEquals("Mensagem enviada com sucesso", textoDoToast());
        // Row 0 is the newest message: the unit that was picked and the text as typed.
        assertEquals("A/apto/101", texto(rv, 0, R.id.msg_unidade));
        assertEquals("Vazamento na garagem & no hall: 50% +urgente", texto(rv, 0, R.id.msg));
    }

    @Test
    public void unidadeEditadaDepoisDaEscolhaNaoRecebeAMensagem() {
        // Saves a unit locally so the suggestion list has one entry to pick.
        new Unidade("A", "apto", "101").save();
        MensagemActivity tela = abrir(MensagemActivity.MSG_OPTION.ENVIAR);
        // The user then types another unit without picking it.
        escolherUnidade(tela).setText("B/apto/202");
        preencher(tela, 2, "Barulho depois das 22h");
        tela.findViewById(R.id.enviar_msg_bt).performClick();
        // The typed unit no longer matches the picked one, so the send is refused and the server
        // still holds 16 messages.
        assertEquals("Preencha todos os campos.", textoDoToast());
        assertEquals(16, mensagens().size());
    }

    @Test
    public void enviaAPortariaSoComAssunto() {
        MensagemActivity tela = abrir(MensagemActivity.MSG_OPTION.ENVIAR);
        // The front-desk button exists only once the form is built.
        Esperar.ate(() -> tela.findViewById(R.id.portaria_bt) != null);
        tela.findViewById(R.id.portaria_bt).performClick();
        assertEquals("Residencial jardim das flores", ((TextView) tela.findViewById(R.id.destino_tv)).getText().toString());
        Esperar.ate(() -> tela.findViewById(R.id.enviar_bt) != null);
        // Subject index 0 counts as no subject chosen, so this send is refused.
        preencher(tela, 0, "Chegou uma encomenda grande");
        tela.findViewById(R.id.enviar_bt).performClick();
        assertEquals("Preencha todos os campos.", textoDoToast());
        assertEquals(16, mensagens().size());

        preencher(tela, 1, "Chegou uma encomenda grande");
        tela.findViewById(R.id.enviar_bt).performClick();
        RecyclerView rv = lista(tela, 16);
        assertEquals("Operacional", texto(rv, 0, R.id.msg_unidade));
        assertEquals("Chegou uma encomenda grande", texto(rv, 0, R.id.msg));
        // The new message is the 17th, at index 16, sent to ControleEntidade "Z".
        assertEquals("Z", mensagens().get(16).getAsJsonObject().get("ControleEntidade").getAsString());
    }

    @Test
    public void historicoPaginaDe15EmDiante() {
        MensagemActivity tela = abrir(MensagemActivity.MSG_OPTION.HISTORICO);
        RecyclerView rv = lista(tela, 16);
        // Only the end of the date is checked: the year, a slash and the time.
        assertEquals("Infiltração no teto da sala.", texto(rv, 0, R.id.msg));
        assertTrue(texto(rv, 0, R.id.msg_date).endsWith(" de 2026 / 14:52"));

        // Row 15 follows the first 15 messages; tapping it loads the next page and the list grows
        // to 17 rows.
        rv.findViewHolderForAdapterPosition(15).itemView.performClick();
        rv = lista(tela, 17);
        // The 16th message now sits at position 15, where the tapped row was.
        assertEquals("A torneira do salão de festas está vazando.", texto(rv, 15, R.id.msg));

        // Row 16 is again the last row; the server has no more messages, so the count stays at 17.
        rv.findViewHolderForAdapterPosition(16).itemView.performClick();
        Esperar.ate(() -> "Não existem mais mensagens.".equals(textoDoToast()));
        assertEquals(17, rv.getAdapter().getItemCount());
    }

    /** Opens the conversation of the history's first message as a tap on it does. */
    private static AndamentoActivity conversa(MensagemActivity tela) {
        // Taps the first history row and builds the next screen from the recorded intent.
        lista(tela, 16).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(AndamentoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
    }

    @Test
    public void conversaDaMensagemERespostaDoZelador() {
        AndamentoActivity conversa = conversa(abrir(MensagemActivity.MSG_OPTION.HISTORICO));
        assertEquals("De: Ana Costa", ((TextView) conversa.findViewById(R.id.msg_remetente)).getText().toString());
        RecyclerView rv = conversa.findViewById(R.id.andamento_rv);
        // The conversation opens with two entries.
        Esperar.ate(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);

        ((EditText) conversa.findViewById(R.id.msg_andamento_et)).setText("Técnico confirmado & a caminho");
        conversa.findViewById(R.id.msg_andamento_bt).performClick();
        Esperar.ate(() -> rv.getAdapter().getItemCount() == 3);
        // The list is laid out again so the new third row is bound before it is read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        assertEquals("Técnico confirmado & a caminho", texto(rv, 2, R.id.andamento));
        assertEquals("Zelador Central", texto(rv, 2, R.id.remetente_andamento));
        assertTrue(texto(rv, 1, R.id.andamento_data).endsWith(" de 2026 às 16:05"));
        // The reply just sent gets view type 0 and the first entry gets type 1, so the two kinds
        // of entry use different row layouts.
        assertEquals(0, rv.getAdapter().getItemViewType(2));
        assertEquals(1, rv.getAdapter().getItemViewType(0));
    }

    @Test
    public void conversaSemSessaoAvisaEFechaOCarregando() {
        MensagemActivity tela = abrir(MensagemActivity.MSG_OPTION.HISTORICO);
        lista(tela, 16);
        // The server ends every session.
        ServidorStandIn.reiniciar();
        conversa(tela);
        Esperar.ate(() -> "Existe um problema com a sua conexão.".equals(textoDoToast()));
        // Idling runs the pending dismissal, after which the loading dialog must be closed.
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
