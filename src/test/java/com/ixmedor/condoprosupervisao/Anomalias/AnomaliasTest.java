/*
 * Robolectric tests that drive the anomaly screens end to end against the JSON held by
 * ServidorStandIn. Tests seed its "anomalias" array before opening a screen and read it back
 * afterwards to check what was written. Each test opens the session through Telas.entrar, builds
 * AnomaliaActivity with abrir, and uses Esperar.ate to poll until asynchronous replies have filled
 * the lists or shown a toast. Rows are read as text with Telas.linhas, which lays a RecyclerView
 * out tall enough to bind every row. Screens a test moves to are built by hand from the Intent the
 * previous Activity started.
 */
package com.ixmedor.condoprosupervisao.Anomalias;

import static com.ixmedor.condoprosupervisao.Anomalias.Telas.linhas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Anomalias.Fragment.AnomaliaRelacaoFragment;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.ServidorStandIn;

/**
 * Robolectric runs the Android framework inside the JVM, so Activities, dialogs and toasts can be
 * driven without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnomaliasTest {

    /**
     * abrir sets this field, and every test calls abrir before touching the screen.
     */
    AnomaliaActivity tela;

    /**
     * Runs before each test, so every test starts with the session Telas.entrar stores.
     */
    @Before
    public void entrar() {
        Telas.entrar();
    }

    /** Opens the anomalies screen and waits for both lists. */
    private void abrir() {
        tela = Robolectric.buildActivity(AnomaliaActivity.class).setup().get();
        // Both lists load asynchronously, so the test waits until the pending fragment and the
        // relation fragment both have adapters.
        Esperar.ate(() -> tela.anomaliaPendenteFragment.mAdapter != null && relacao().adapter != null);
    }

    private AnomaliaRelacaoFragment relacao() {
        // Item 1 of the tab adapter is the relation fragment; this returns the instance the pager
        // already holds.
        return (AnomaliaRelacaoFragment) tela.tabAdapter.instantiateItem(tela.viewPager, 1);
    }

    private List<String> pendentes() {
        return linhas(tela.anomaliaPendenteFragment.getView().findViewById(R.id.recycler_anomalias));
    }

    /** Taps a button of a pending row. */
    private void tocar(int linha, int botao) {
        RecyclerView lista = tela.anomaliaPendenteFragment.getView().findViewById(R.id.recycler_anomalias);
        // The list is laid out first; otherwise getChildAt can return null for a row that has not
        // been bound yet.
        linhas(lista);
        lista.getChildAt(linha).findViewById(botao).performClick();
    }

    private List<String> todas() {
        return linhas(relacao().getView().findViewById(R.id.recycler_anomalias));
    }

    /**
     * Returns the live JSON object from the shared data, so a test can change what is held for an
     * anomaly, as at 552. It returns null when no anomaly has that Controle.
     */
    private static JsonObject anomalia(int controle) {
        for (JsonElement a : ServidorStandIn.iniciar().dados("anomalias").getAsJsonArray("anomalias"))
            if (a.getAsJsonObject().get("Controle").getAsInt() == controle)
                return a.getAsJsonObject();
        return null;
    }

    private static void esperarToast(String texto) {
        // The toast comes after an asynchronous reply, so the test polls for it instead of reading
        // it once.
        Esperar.ate(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listasMostramPendentesERelacaoEPesquisamNoServidor() {
        abrir();
        List<String> pendentes = pendentes();
        // The seeded data has three pending anomalies; the first row is Controle 103.
        assertEquals(3, pendentes.size());
        assertTrue(pendentes.get(0).startsWith("Portão da garagem | Não liga | Início: 10/02/2025 às 07:15"));
        assertTrue(todas().contains("Bomba de recalque 2 | Ruído excessivo | Início: 10/01/2025 às 09:00 | Anomalia Resolvida 12/01/2025 às 16:40 | Custo: R$ 350.00"));

        SearchView busca = (SearchView) ((Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Typing without submitting is enough to narrow both lists to one row each.
        busca.setQuery("elev", false);
        Esperar.ate(() -> pendentes().size() == 1 && todas().size() == 1);
        assertTrue(pendentes().get(0).startsWith("Elevador social A | Porta não fecha"));
        assertTrue(todas().get(0).startsWith("Elevador de serviço A | Parado entre andares"));
    }

    @Test
    public void segundaPaginaEntraDepoisDaPrimeira() {
        JsonArray anomalias = ServidorStandIn.iniciar().dados("anomalias").getAsJsonArray("anomalias");
        // Adds 57 copies of anomaly 101 with Controle 200 to 256, for 60 pending in total.
        for (int controle = 200; controle < 257; controle++) {
            JsonObject a = anomalia(101).deepCopy();
            a.addProperty("Controle", controle);
            anomalias.add(a);
        }
        abrir();
        pendentes();
        // 60 rows can only be present after a second page has loaded.
        Esperar.ate(() -> tela.anomaliaPendenteFragment.mAdapter.getItemCount() == 60);
        List<Anomalia> lista = tela.anomaliaPendenteFragment.mAdapter.getmDataset().resultados;
        // Rows run by descending Controle, so index 49 is 256 - 49 = 207 and index 50 is 206.
        // These two indexes span the join of the pages, and the three seeded anomalies end the
        // list with 101 at index 59.
        assertEquals(207, lista.get(49).getId());
        assertEquals(206, lista.get(50).getId());
        assertEquals(101, lista.get(59).getId());
    }

    @Test
    public void cancelarTiraDaListaEGravaNoServidor() {
        abrir();
        tocar(0, R.id.bt_cancelar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarToast("Anomalia cancelada com sucesso!");
        assertEquals(2, pendentes().size());
        // The cancellation must have been written to the shared data, not just removed from the
        // screen.
        assertEquals("Cancelada", anomalia(103).get("Status").getAsString());
    }

    @Test
    public void cancelarRecusadoPeloServidorMostraAMensagemEMantemALinha() {
        abrir();
        // After the list has loaded, the data already marks 103 as cancelled, so the server
        // rejects the request while the screen still shows the row.
        anomalia(103).addProperty("Status", "Cancelada");
        tocar(0, R.id.bt_cancelar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperarToast("Anomalia não encontrada entre as pendentes.");
        assertEquals(3, pendentes().size());
    }

    @Test
    public void resolverAntesDoInicioNaoEnvia() {
        abrir();
        tocar(0, R.id.bt_resolver);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edit_data)).setText("09/02/2025");
        dialogo.findViewById(R.id.btn_gravar).performClick();
        assertEquals("Data e hora de término não podem ser anteriores ao início.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pendente", anomalia(103).get("Status").getAsString());
    }

    @Test
    public void resolverPassaParaARelacaoComDataECusto() {
        abrir();
        tocar(0, R.id.bt_resolver);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edit_custo)).setText("1250");
        ((EditText) dialogo.findViewById(R.id.edit_obs)).setText("Motor trocado");
        // The dialog's default date and time are read back so the assertions do not depend on the
        // clock.
        String data = ((EditText) dialogo.findViewById(R.id.edit_data)).getText().toString();
        String hora = ((EditText) dialogo.findViewById(R.id.edit_hora)).getText().toString();
        dialogo.findViewById(R.id.btn_gravar).performClick();
        esperarToast("Anomalia finalizada com sucesso!");
        assertEquals(2, pendentes().size());
        // The resolved anomaly appears first in the relation list, with its end date and the cents
        // converted to reais.
        assertEquals("Portão da garagem | Não liga | Início: 10/02/2025 às 07:15 | Anomalia Resolvida " + data + " às " + hora + " | Custo: R$ 12.50", todas().get(0));
        JsonObject noServidor = anomalia(103);
        assertEquals("Resolvida", noServidor.get("Status").getAsString());
        assertEquals("12,50", noServidor.get("Custo").getAsString());
        assertEquals(data, noServidor.get("DataResolvida").getAsString());
    }

    @Test
    public void novaAnomaliaEscolhePatrimonioEAnomaliaPadrao() {
        abrir();
        tela.novaAnomalia(null);
        // Robolectric records started Intents but does not open them, so each next screen is built
        // from the recorded Intent.
        NovaAnomalia passo1 = Robolectric.buildActivity(NovaAnomalia.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        Esperar.ate(() -> passo1.mAdapter != null);
        List<String> patrimonios = linhas(passo1.recyclerView);
        assertEquals("Elevadores | Elevador de serviço A | Bloco A", patrimonios.get(0));
        assertEquals("Elevador social A | Bloco A", patrimonios.get(1));
        passo1.recyclerView.getChildAt(1).performClick();

        NovaAnomaliaDadosActivity passo2 = Robolectric.buildActivity(NovaAnomaliaDadosActivity.class, shadowOf(passo1).getNextStartedActivity()).setup().get();
        Esperar.ate(() -> passo2.anomaliasAdapter != null);
        // Index 0 is the "Selecione" placeholder, which the first save attempt must reject.
        assertEquals("[Selecione, Não liga, Porta não fecha, Parado entre andares, Outro]", passo2.anomaliasList.toString());
        passo2.btnGravar.performClick();
        assertEquals("Selecione a anomalia.", ShadowToast.getTextOfLatestToast());
        // Index 2, "Porta não fecha", is stored with IdAnomaliaPadrao 4, as checked below.
        passo2.spinner.setSelection(2);
        passo2.custo.setText("8000");
        passo2.observacao.setText("Sensor sujo");
        passo2.btnGravar.performClick();
        esperarToast("Anomalia criada com sucesso!");
        Intent volta = shadowOf(passo2).getNextStartedActivity();
        assertEquals(AnomaliaActivity.class.getName(), volta.getComponent().getClassName());
        // The new anomaly gets Controle 104, one past the highest seeded one.
        JsonObject nova = anomalia(104);
        // 21 is the Controle of the asset in row 1, "Elevador social A".
        assertEquals(21, nova.get("ControlePatrimonio").getAsInt());
        assertEquals(4, nova.get("IdAnomaliaPadrao").getAsInt());
        assertEquals("Porta não fecha", nova.get("Descricao").getAsString());
        assertEquals("80,00", nova.get("Custo").getAsString());
        assertEquals("Pendente", nova.get("Status").getAsString());
    }

    @Test
    public void pesquisaDePatrimonioSubstituiALista() {
        abrir();
        tela.novaAnomalia(null);
        NovaAnomalia passo1 = Robolectric.buildActivity(NovaAnomalia.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        Esperar.ate(() -> passo1.mAdapter != null);
        // Six assets before the search; "Bomba" leaves two.
        assertEquals(6, linhas(passo1.recyclerView).size());
        passo1.searchView.setQuery("Bomba", false);
        // The user scrolls a short list before the search's reply arrives.
        passo1.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        passo1.recyclerView.layout(0, 0, 480, 100);
        passo1.recyclerView.scrollBy(0, 50);
        // When the reply arrives, the list must be replaced by exactly the matches even though it
        // was scrolled.
        Esperar.ate(() -> linhas(passo1.recyclerView).size() == 2);
        assertEquals("Hidráulica | Bomba de recalque 1 | Casa de bombas", linhas(passo1.recyclerView).get(0));
    }

    @Test
    public void editarTrocaAAnomaliaPadraoEOCusto() {
        abrir();
        // Row 1 of the pending list is anomaly 102.
        tocar(1, R.id.bt_editar);
        EditAnomaliaActivity editar = Robolectric.buildActivity(EditAnomaliaActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        // The form is ready only once both the spinner options and the asset's name have loaded.
        Esperar.ate(() -> editar.anomaliasAdapter != null && editar.txtPatrimonio.getText().length() > 0);
        assertEquals("Porta não fecha", editar.spinner.getSelectedItem());
        editar.spinner.setSelection(editar.anomaliasList.indexOf("Parado entre andares"));
        editar.custo.setText("15000");
        // gravar is the button's click handler; null stands in for the clicked View.
        editar.gravar(null);
        esperarToast("Anomalia editada com sucesso!");
        JsonObject editada = anomalia(102);
        assertEquals("Parado entre andares", editada.get("Descricao").getAsString());
        assertEquals(5, editada.get("IdAnomaliaPadrao").getAsInt());
        assertEquals("150,00", editada.get("Custo").getAsString());
        // Editing must keep the original start date.
        assertEquals("05/02/2025", editada.get("DataInicio").getAsString());
    }
}
