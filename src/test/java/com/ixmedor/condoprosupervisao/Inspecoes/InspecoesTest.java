/*
 * Robolectric tests of the inspections screen (InspecoesActivity) and of AndamentoActivity, the
 * screen that records progress on one inspection. A login runs before each test. The test then
 * builds the activity and waits with Esperar.ate until a list's adapter is set, and compares the
 * rendered rows from Telas.linhas with fixed strings. The "anomalias" data of ServidorStandIn is
 * both seeded, to force a full page, and read back, to check the status and date the screen
 * writes. Expected dates come from dia, relative to today, so the assertions hold on any day the
 * tests run.
 */
package com.ixmedor.condoprosupervisao.Inspecoes;

import static com.ixmedor.condoprosupervisao.Anomalias.Telas.comTexto;
import static com.ixmedor.condoprosupervisao.Anomalias.Telas.linhas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Anomalias.Telas;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class InspecoesTest {

    /**
     * Runs before every test so each screen opens with a session; the invalid-session test
     * overwrites the token afterwards.
     */
    @Before
    public void entrar() {
        Telas.entrar();
    }

    /**
     * Calendar.add rolls over month and year ends, so dia(3) on 30/01/2026 gives "02/02/2026"; the
     * pattern matches the one the rows show.
     */
    private static String dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /** The list's rows once the server has answered. */
    private static List<String> lista(InspecoesActivity tela, int id) {
        // The adapter stays null until the server has answered, so reading the rows earlier would
        // see an empty list.
        Esperar.ate(() -> ((RecyclerView) tela.findViewById(id)).getAdapter() != null);
        return linhas(tela.findViewById(id));
    }

    /**
     * Linear scan of the server's activities by ControleOC; returns null when no activity has that
     * number, and a caller reading a field then fails with a NullPointerException.
     */
    private static JsonObject atividade(int oc) {
        for (JsonElement a : ServidorStandIn.iniciar().dados("anomalias").getAsJsonArray("atividades"))
            if (a.getAsJsonObject().get("ControleOC").getAsInt() == oc)
                return a.getAsJsonObject();
        return null;
    }

    @Test
    public void listasDeHojePendentesERealizadas() {
        // setup() runs create, start and resume, which starts the list requests.
        InspecoesActivity tela = Robolectric.buildActivity(InspecoesActivity.class).setup().get();
        List<String> hoje = lista(tela, R.id.recycler_inspecao_hoje);
        // Today's rows carry no date prefix, only "OC number - equipment | task".
        assertEquals("[OC 501 - Bomba de recalque 1 | Inspecionar pressão das bombas, "
                + "OC 502 - Caixa d'água superior | Verificar nível da caixa d'água]", hoje.toString());
        List<String> pendentes = lista(tela, R.id.recycler_inspecao_pendentes);
        // Rows are ordered by date from two days ago to three days ahead, and the date prefix
        // appears only on the first row of a day, so OC 502 follows OC 501 without one.
        assertEquals("[" + dia(-2) + " | OC 503 - Elevador social A | Inspecionar cabos do elevador, "
                + dia(0) + " | OC 501 - Bomba de recalque 1 | Inspecionar pressão das bombas, "
                + "OC 502 - Caixa d'água superior | Verificar nível da caixa d'água, "
                + dia(3) + " | OC 504 - Portão da garagem | Lubrificar trilhos do portão]", pendentes.toString());
        ((TabLayout) tela.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The done list is read only after its tab, index 2, is selected; its row keeps the fixed
        // date from the server data, not one relative to today.
        List<String> realizadas = lista(tela, R.id.recycler_inspecao_realizadas);
        assertEquals("[07/12/2025 | OC 490 - Elevador de serviço A | Inspecionar iluminação de emergência]", realizadas.toString());
    }

    @Test
    public void semSessaoValidaAListaMostraOErro() {
        // A token the server does not accept, so the first list request fails.
        Preferencias.setToken("vencido");
        Robolectric.buildActivity(InspecoesActivity.class).setup();
        // The toast appears only after the failed response, so it is polled rather than read at
        // once.
        Esperar.ate(() -> "Verifique seu nome de usuário e senha.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paginaCheiaSemProximaNaoMostraSemDados() {
        JsonArray atividades = ServidorStandIn.iniciar().dados("anomalias").getAsJsonArray("atividades");
        // Forty-eight copies of OC 501, numbered 600 to 647, join the seeded data; with the two
        // existing rows, today's list reaches exactly 50, a full page.
        for (int oc = 600; oc < 648; oc++) {
            // Each copy is a separate object, so renumbering it leaves OC 501 and the other copies
            // unchanged.
            JsonObject a = atividade(501).deepCopy();
            a.addProperty("ControleOC", oc);
            atividades.add(a);
        }
        InspecoesActivity tela = Robolectric.buildActivity(InspecoesActivity.class).setup().get();
        assertEquals(50, lista(tela, R.id.recycler_inspecao_hoje).size());
        assertEquals(50, lista(tela, R.id.recycler_inspecao_pendentes).size());
        // Laid out to their last row, both lists asked for the next page, which is empty.
        for (int id : new int[]{R.id.recycler_inspecao_hoje, R.id.recycler_inspecao_pendentes}) {
            // The spinner and the "no data" text are siblings of the RecyclerView, found through
            // its parent.
            View lista = (View) tela.findViewById(id).getParent();
            // A hidden spinner means the empty next page has come back, and the "no data" text
            // must then stay hidden because the list already has rows.
            Esperar.ate(() -> lista.findViewById(R.id.progress2).getVisibility() != View.VISIBLE);
            assertEquals(View.GONE, lista.findViewById(R.id.txt_no_data).getVisibility());
        }
    }

    @Test
    public void andamentoNaoRealizadaERealizada() {
        InspecoesActivity tela = Robolectric.buildActivity(InspecoesActivity.class).setup().get();
        ((TabLayout) tela.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Waits for the pending rows before the first child is clicked; that row is OC 503, the
        // earliest date.
        lista(tela, R.id.recycler_inspecao_pendentes);
        ((RecyclerView) tela.findViewById(R.id.recycler_inspecao_pendentes)).getChildAt(0).performClick();
        // Under Robolectric the click only records the intent, so the next screen is built from it
        // by hand.
        AndamentoActivity andamento = Robolectric.buildActivity(AndamentoActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        // The adapter field is set once the inspection's history has loaded.
        Esperar.ate(() -> andamento.adapter != null);
        assertEquals("[14/12/2025 - ZELADOR CENTRAL | Técnico agendado para a próxima semana.]", linhas(andamento.recyclerView).toString());

        // With the report empty, "Não realizada" is refused with a toast and nothing is sent.
        comTexto(andamento.getWindow().getDecorView(), "Não realizada").performClick();
        assertEquals("Preencha o campo de relato para continuar.", ShadowToast.getTextOfLatestToast());
        ((EditText) andamento.findViewById(R.id.edit_andamento)).setText("Cabo com desgaste");
        comTexto(andamento.getWindow().getDecorView(), "Não realizada").performClick();
        Esperar.ate(() -> "Ocorrência atualizada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The new entry comes first, dated today and signed with the user's name as the screen
        // shows it.
        assertEquals(hoje + " - Zelador Central | Cabo com desgaste", linhas(andamento.recyclerView).get(0));
        // Marking the inspection as not done keeps its status "Pendente".
        assertEquals("Pendente", atividade(503).get("Status").getAsString());

        comTexto(andamento.getWindow().getDecorView(), "Realizada").performClick();
        Esperar.ate(() -> "Ocorrência finalizada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Realizada", atividade(503).get("Status").getAsString());
        // The completion date is stored in the same dd/MM/yyyy form the screen shows.
        assertEquals(hoje, atividade(503).get("DataRealizada").getAsString());
        // After completion the screen starts InspecoesActivity again, and that intent opens the
        // pager on page 1, the pending tab.
        Intent volta = shadowOf(andamento).getNextStartedActivity();
        InspecoesActivity lista = Robolectric.buildActivity(InspecoesActivity.class, volta).setup().get();
        assertEquals(1, ((ViewPager) lista.findViewById(R.id.pager)).getCurrentItem());
        // OC 503 is done, so it must be gone from the reloaded pending list.
        assertFalse(lista(lista, R.id.recycler_inspecao_pendentes).toString().contains("OC 503"));
    }
}
