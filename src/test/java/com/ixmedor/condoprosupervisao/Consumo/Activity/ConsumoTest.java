/*
 * Robolectric tests for the consumption screens: the meter list for common areas and unit types,
 * each meter's reading history as a list and as a chart, the unit lists, and the new-reading
 * forms. servidor() opens a session through TelaConsumo and stores date ranges in Preferencias, so
 * the histories include the seeded readings up to today. Tests build one activity at a time, tap a
 * row, and feed the intent that tap started into the next activity, so the extras passed between
 * screens are checked too. Screen content is compared through TelaConsumo.textos, which brackets
 * every visible text, so an expected string like "[Leitura: 1320]" must match a whole view's text.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity;

import static com.ixmedor.condoprosupervisao.Consumo.TelaConsumo.esperarTexto;
import static com.ixmedor.condoprosupervisao.Consumo.TelaConsumo.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraComumActivity;
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraUnidadeActivity;
import com.ixmedor.condoprosupervisao.Consumo.TelaConsumo;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConsumoTest {

    @Before
    public void servidor() {
        TelaConsumo.sessao();
        // The history shows this year's seeded readings and today's.
        Preferencias.saveWithKeyValue("dataInicio", "01/01/2026");
        // The pair whose names end in Unidade holds a second range, and both pairs get the same
        // start and today as the end.
        Preferencias.saveWithKeyValue("dataFinal", TelaConsumo.hoje());
        Preferencias.saveWithKeyValue("dataInicioUnidade", "01/01/2026");
        Preferencias.saveWithKeyValue("dataFinalUnidade", TelaConsumo.hoje());
    }

    /**
     * Waits until the row is attached, taps it, and returns the intent that tap started, or null
     * if none. getNextStartedActivity also removes that intent from the shadow's queue, so a
     * second call returns the next one.
     */
    private static Intent tocarLinha(android.app.Activity tela, int lista, int linha) {
        RecyclerView recycler = tela.findViewById(lista);
        Esperar.ate(() -> recycler.getChildCount() > linha);
        recycler.getChildAt(linha).performClick();
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void areaComumListaOsMedidoresEAbreAsLeituras() {
        // Built with no extras, this starts on the common-area meter list.
        ConsumoActivity tela = Robolectric.buildActivity(ConsumoActivity.class).setup().get();
        esperarTexto(tela, "RELOGIO DE LUZ / ENERGIA - GARAGEM");
        // Row 0 is the piscina meter even though the wait was for the garagem one; the wait only
        // proves the list has loaded.
        Intent leituras = tocarLinha(tela, R.id.recyclerViewConsumo, 0);
        assertEquals(LeituraComumActivity.class.getName(), leituras.getComponent().getClassName());
        assertEquals("RELÓGIO DE ÁGUA - PISCINA", leituras.getStringExtra("Consumo"));
        assertEquals("CM01", leituras.getStringExtra("Controle"));
    }

    @Test
    public void unidadeListaOsTiposEAsUnidadesDeCadaUm() {
        // With novaLeitura set, the test works on the unit-type list, recycler_tipo_unidade,
        // rather than the meters.
        ConsumoActivity consumo = Robolectric.buildActivity(ConsumoActivity.class,
                new Intent().putExtra("novaLeitura", true)).setup().get();
        esperarTexto(consumo, "GÁS - UNIDADES");
        Intent tipo = tocarLinha(consumo, R.id.recycler_tipo_unidade, 0);
        assertEquals("TU01", tipo.getStringExtra("Controle"));

        // The tap's intent carries the type's Controle (TU01), and that opens the type's units.
        UnidadeActivity unidades = Robolectric.buildActivity(UnidadeActivity.class, tipo).setup().get();
        esperarTexto(unidades, "B - Apto 201");
        // Two adjacent brackets with the same unit label would mean a unit rendered twice in the
        // list.
        assertFalse(textos(unidades).contains("[A - Apto 101][A - Apto 101]"));
        Intent unidade = tocarLinha(unidades, R.id.recycler_unidade, 0);
        // Tapping unit row 0 starts its history with Controle UA01. The type's name travels along
        // as Patrimonio.
        assertEquals(LeituraUnidadeActivity.class.getName(), unidade.getComponent().getClassName());
        assertEquals("UA01", unidade.getStringExtra("Controle"));
        assertEquals("ÁGUA - UNIDADES", unidade.getStringExtra("Patrimonio"));
    }

    @Test
    public void historicoDeAreaComumEmListaEEmGrafico() {
        Intent medidor = new Intent().putExtra("Consumo", "RELÓGIO DE ÁGUA - PISCINA").putExtra("Controle", "CM01");
        LeituraComumActivity tela = Robolectric.buildActivity(LeituraComumActivity.class, medidor).setup().get();
        // Each reading renders as separate views for date, value, author and time. The expected
        // strings fix both the order of those views and the number format: 1295.5 keeps its
        // decimal and 1320 shows none.
        esperarTexto(tela, "[20/10/2026][Leitura: 1320][Realizado por: PORTEIRO NOTURNO][16:30]");
        assertTrue(textos(tela).contains("[Leitura: 1295.5][Realizado por: ZELADOR CENTRAL][08:50][05/09/2026]"));

        // The chart button swaps the list for the bar chart and hides the search menu item; the
        // list button restores both. mMenu is the activity's field, read directly.
        tela.findViewById(R.id.btn_chart).performClick();
        Esperar.ate(() -> tela.findViewById(R.id.barchart) != null && tela.findViewById(R.id.barchart).getVisibility() == View.VISIBLE);
        assertFalse(tela.mMenu.findItem(R.id.action_search).isVisible());
        tela.findViewById(R.id.btn_list).performClick();
        esperarTexto(tela, "Leitura: 1320");
        assertTrue(tela.mMenu.findItem(R.id.action_search).isVisible());
    }

    @Test
    public void graficoDeUmSoMesPedeMaisDados() {
        // Per the test's name, CM02's readings fall in a single month, so the chart is refused
        // with a message instead of drawn.
        Intent medidor = new Intent().putExtra("Consumo", "RELOGIO DE LUZ").putExtra("Controle", "CM02");
        LeituraComumActivity tela = Robolectric.buildActivity(LeituraComumActivity.class, medidor).setup().get();
        tela.findViewById(R.id.btn_chart).performClick();
        esperarTexto(tela, "Dados insuficientes para preenchimento do gráfico!");
    }

    /** Opens a meter's history, waits for one of its readings and turns to the chart. */
    private static LeituraComumActivity historico(String controle, String leitura) {
        LeituraComumActivity tela = Robolectric.buildActivity(LeituraComumActivity.class,
                new Intent().putExtra("Consumo", controle).putExtra("Controle", controle)).setup().get();
        esperarTexto(tela, leitura);
        tela.findViewById(R.id.btn_chart).performClick();
        return tela;
    }

    /**
     * Opens one unit type's list and waits until one of its units is shown.
     */
    private static void unidades(String tipo, String unidade) {
        esperarTexto(Robolectric.buildActivity(UnidadeActivity.class,
                new Intent().putExtra("Consumo", tipo).putExtra("Controle", tipo)).setup().get(), unidade);
    }

    @Test
    public void outroMedidorNaoApagaOGuardadoParaUsoSemRede() {
        // The cache is filled with two meters and then two unit types, in that order. If only the
        // last fetch were kept, CM01 and TU01 would be missing when the network is cut below.
        LeituraComumActivity piscina = historico("CM01", "Leitura: 1320");
        Esperar.ate(() -> piscina.findViewById(R.id.barchart) != null && piscina.findViewById(R.id.barchart).getVisibility() == View.VISIBLE);
        esperarTexto(historico("CM02", "Leitura: 53010"), "Dados insuficientes para preenchimento do gráfico!");
        unidades("TU01", "B - Apto 201");
        unidades("TU02", "A - Apto 101");

        // A null active network means no connection for the app. The same CM01 history must then
        // come from what was kept, with an offline notice and the chart still visible.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LeituraComumActivity semRede = historico("CM01", "Leitura: 1320");
        esperarTexto(semRede, "Você está offline. Dados podem não estar atualizados");
        assertEquals(View.VISIBLE, semRede.findViewById(R.id.barchart).getVisibility());
        // TU01's units must also survive TU02 having been loaded after them.
        unidades("TU01", "B - Apto 201");
    }

    @Test
    public void filtroAbreNosUltimosSeisMesesACadaVez() {
        // With the stored start date empty, the filter dialog must default to six months before
        // today, every time it opens.
        Preferencias.saveWithKeyValue("dataInicio", "");
        LeituraComumActivity tela = Robolectric.buildActivity(LeituraComumActivity.class,
                new Intent().putExtra("Consumo", "RELÓGIO DE ÁGUA - PISCINA").putExtra("Controle", "CM01")).setup().get();
        Calendar inicio = Calendar.getInstance();
        inicio.add(Calendar.MONTH, -6);
        // The dialog is opened twice, checked, and closed each time. Closing it must not change
        // what the next opening shows.
        for (int vez = 0; vez < 2; vez++) {
            shadowOf(tela).clickMenuItem(R.id.action_filter);
            Dialog filtro = ShadowDialog.getLatestDialog();
            // For example, a run on 20/10/2026 expects 20/04/2026. Calendar.add clamps the day, so
            // 31/08/2026 gives 28/02/2026.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(inicio.getTime()),
                    ((EditText) filtro.findViewById(R.id.edit_data_inicio)).getText().toString());
            filtro.findViewById(R.id.img_close).performClick();
        }
    }

    @Test
    public void historicoDeUnidade() {
        // A unit history needs the meter type as Patrimonio, the unit's label and its Controle.
        Intent unidade = new Intent().putExtra("Patrimonio", "ÁGUA - UNIDADES").putExtra("Unidade", "A - Apto 101").putExtra("Controle", "UA01");
        LeituraUnidadeActivity tela = Robolectric.buildActivity(LeituraUnidadeActivity.class, unidade).setup().get();
        esperarTexto(tela, "[10/11/2026][Leitura: 331][Realizado por: ZELADOR CENTRAL]");
        tela.findViewById(R.id.btn_chart).performClick();
        Esperar.ate(() -> tela.findViewById(R.id.barchart) != null && tela.findViewById(R.id.barchart).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historicosMostramUmaListaDepoisDeGirarATela() {
        ActivityController<LeituraComumActivity> comum = Robolectric.buildActivity(LeituraComumActivity.class,
                new Intent().putExtra("Consumo", "RELÓGIO DE ÁGUA - PISCINA").putExtra("Controle", "CM01")).setup();
        // recreate() destroys and recreates the activity as a rotation would.
        comum.recreate();
        String leitura = "[20/10/2026][Leitura: 1320][Realizado por: PORTEIRO NOTURNO][16:30]";
        esperarTexto(comum.get(), leitura);
        // indexOf equal to lastIndexOf means the reading appears once, so recreation did not stack
        // a second list or duplicate rows. esperarTexto already proved it appears at all.
        assertEquals(textos(comum.get()).indexOf(leitura), textos(comum.get()).lastIndexOf(leitura));

        ActivityController<LeituraUnidadeActivity> unidade = Robolectric.buildActivity(LeituraUnidadeActivity.class, new Intent()
                .putExtra("Patrimonio", "ÁGUA - UNIDADES").putExtra("Unidade", "A - Apto 101").putExtra("Controle", "UA01")).setup();
        unidade.recreate();
        leitura = "[10/11/2026][Leitura: 331][Realizado por: ZELADOR CENTRAL]";
        esperarTexto(unidade.get(), leitura);
        assertEquals(textos(unidade.get()).indexOf(leitura), textos(unidade.get()).lastIndexOf(leitura));
    }

    @Test
    public void novaLeituraDeAreaComumVaiParaOHistorico() {
        // More meters than the screen shows, so a typed row leaves the screen and comes back.
        JsonArray medidores = ServidorStandIn.iniciar().dados("consumo").getAsJsonArray("patrimonios");
        // Eight deep copies of meter 1 get new codes CM3 through CM10 and are appended before the
        // screen loads. Copying keeps edits off the original entry.
        for (int i = 3; i <= 10; i++) {
            JsonObject medidor = medidores.get(1).getAsJsonObject().deepCopy();
            medidor.addProperty("controle", "CM" + i);
            medidores.add(medidor);
        }
        ConsumoActivity consumo = Robolectric.buildActivity(ConsumoActivity.class).setup().get();
        esperarTexto(consumo, "RELÓGIO DE ÁGUA - PISCINA");
        consumo.findViewById(R.id.leitura_fab).performClick();
        NovaLeituraComumActivity nova = Robolectric.buildActivity(NovaLeituraComumActivity.class,
                shadowOf(consumo).getNextStartedActivity()).setup().get();
        RecyclerView linhas = nova.findViewById(R.id.recycler_leituras);
        Esperar.ate(() -> linhas.getChildCount() > 0);
        ((EditText) linhas.getChildAt(0).findViewById(R.id.edit_leitura)).setText("1350.5");
        // Scrolling 2000 pixels down detaches row 0 (its holder is null), and scrolling back
        // rebinds it. The typed 1350.5 must survive that, so it is kept with the row's data and
        // not only in the recycled EditText.
        linhas.scrollBy(0, 2000);
        assertNull(linhas.findViewHolderForAdapterPosition(0));
        linhas.scrollBy(0, -2000);
        assertEquals("1350.5", ((EditText) linhas.getChildAt(0).findViewById(R.id.edit_leitura)).getText().toString());
        // Gravar saves and finishes the form; the toast confirms the save completed.
        TelaConsumo.clicar(nova, "Gravar");
        Esperar.ate(nova::isFinishing);
        assertEquals("Gravação Finalizada!", ShadowToast.getTextOfLatestToast());

        // CM01's history now shows today's 1350.5, which proves row 0 of the form was CM01.
        LeituraComumActivity historico = Robolectric.buildActivity(LeituraComumActivity.class,
                new Intent().putExtra("Consumo", "RELÓGIO DE ÁGUA - PISCINA").putExtra("Controle", "CM01")).setup().get();
        esperarTexto(historico, "[" + TelaConsumo.hoje() + "][Leitura: 1350.5][Realizado por: ZELADOR CENTRAL]");
        // The typed value was sent: the next screen starts empty, with the last reading's date.
        NovaLeituraComumActivity denovo = Robolectric.buildActivity(NovaLeituraComumActivity.class).setup().get();
        esperarTexto(denovo, "Última leitura: " + TelaConsumo.hoje());
    }

    @Test
    public void novaLeituraDeUnidade() {
        // Started from type TU01. "Nova leitura" opens that type's unit form, whose header shows
        // the type's name.
        UnidadeActivity unidades = Robolectric.buildActivity(UnidadeActivity.class,
                new Intent().putExtra("Consumo", "ÁGUA - UNIDADES").putExtra("Controle", "TU01")).setup().get();
        esperarTexto(unidades, "B - Apto 201");
        TelaConsumo.clicar(unidades, "Nova leitura");
        NovaLeituraUnidadeActivity nova = Robolectric.buildActivity(NovaLeituraUnidadeActivity.class,
                shadowOf(unidades).getNextStartedActivity()).setup().get();
        assertTrue(textos(nova).contains("[ÁGUA - UNIDADES]"));
        RecyclerView linhas = nova.findViewById(R.id.recycler_nova_leitura);
        Esperar.ate(() -> linhas.getChildCount() > 0);
        ((EditText) linhas.getChildAt(0).findViewById(R.id.edit_leitura)).setText("340");
        TelaConsumo.clicar(nova, "Gravar");
        Esperar.ate(nova::isFinishing);

        // Only Controle is given, yet UA01's new reading of 340 must appear dated today, which
        // means row 0 of the form was UA01.
        LeituraUnidadeActivity historico = Robolectric.buildActivity(LeituraUnidadeActivity.class,
                new Intent().putExtra("Controle", "UA01")).setup().get();
        esperarTexto(historico, "[" + TelaConsumo.hoje() + "][Leitura: 340][Realizado por: ZELADOR CENTRAL]");
    }

    @Test
    public void semSessaoValidaAListaAvisaOErro() {
        // The server does not accept this token. The list load fails with the credentials toast,
        // and no meter is shown.
        Preferencias.setToken("vencido");
        ConsumoActivity tela = Robolectric.buildActivity(ConsumoActivity.class).setup().get();
        Esperar.ate(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Verifique seu nome de usuário e senha.", ShadowToast.getTextOfLatestToast());
        assertFalse(textos(tela).contains("PISCINA"));
    }
}
