/*
 * Walks a new reservation through its three screens: unit and resource, calendar and period, then
 * confirmation. entrar resets the seeded data and gives the first user another id before logging
 * in through the main screen. It then opens the panel and waits until the units and resources are
 * cached in Preferencias. calendario performs step 1 and escolherDia opens a day's period dialog.
 * The tests check a full day with no free period, a free period that becomes the session user's
 * reservation, the server refusing the same period twice, and a resource with no dates, whose
 * screen closes by itself.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.InicioTest;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.iZeladorMain;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Calendar;

import standin.ServidorStandIn;

/** The three steps of a new reservation, from the panel that the main screen's side menu opens. */
@RunWith(RobolectricTestRunner.class)
public class NovaReservaTest {

    /**
     * Set in entrar and used by calendario to start each new reservation from the panel.
     */
    private ReservaActivity painel;

    /** The zelador logs in, under an id other than the "566171" written in the code, and opens the panel. */
    @Before
    public void entrar() {
        ServidorStandIn.reiniciar();
        // The change is made before login. The Usuario checked in the second test then has to come
        // from the session, not from the code.
        ServidorStandIn.iniciar().dados("inicio").getAsJsonArray("usuarios").get(0).getAsJsonObject().addProperty("idUser", "566180");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        iZeladorMain main = InicioTest.entrar();
        main.findViewById(R.id.appmenubt).performClick();
        InicioTest.clicar(main.getWindow().getDecorView(), "Reservas");
        painel = InicioTest.ate(main, ReservaActivity.class);
        // Step 1 reads the units and resources from Preferencias, so the test waits until all 4
        // units and 3 resources are stored.
        Esperar.ate(() -> Unidade.count(Unidade.class) == 4 && Preferencias.getPatrimonios().size() == 3);
    }

    /** Step 1 from the panel's "Nova reserva": unit 101 picked from the drop-down, then the resource; gives the calendar. */
    private NovaDataReservaAcitivity calendario(int recurso) {
        InicioTest.clicar(painel.getWindow().getDecorView(), "Nova reserva");
        NovaReservaActivity tela = InicioTest.ate(painel, NovaReservaActivity.class);
        ClearableAutoCompleteTextView campo = tela.findViewById(R.id.unidade_actv);
        campo.requestFocus();
        campo.setText("101");
        // Filtering runs asynchronously. Exactly one suggestion means unit 101 alone matched
        // "101".
        Esperar.ate(() -> campo.getAdapter().getCount() == 1);
        // The pick from the drop-down list (Robolectric shows no popup).
        ListView sugestoes = new ListView(tela);
        sugestoes.setAdapter(campo.getAdapter());
        // The listener gets a parent whose adapter is the field's own, at position 0, which is the
        // single suggestion.
        campo.getOnItemClickListener().onItemClick(sugestoes, null, 0, 0);
        ListView recursos = tela.getListView();
        assertEquals(3, recursos.getAdapter().getCount());
        // Position 0 is "Salão de festas", as the first test checks. Position 2 is the resource
        // with no available date.
        recursos.performItemClick(null, recurso, recurso);
        return InicioTest.ate(tela, NovaDataReservaAcitivity.class);
    }

    /** The calendar's shown cell of that day (the library's DayView, a CheckedTextView with getDate). */
    private static View dia(View v, CalendarDay dia) throws Exception {
        // Only visible cells count, so hidden cells cannot match the day. If nothing matches, the
        // method returns null and the click that follows fails.
        if (v instanceof CheckedTextView && v.getVisibility() == View.VISIBLE) {
            Method data = v.getClass().getMethod("getDate");
            // setAccessible lets the reflective call go through even when the cell's class is not
            // public.
            data.setAccessible(true);
            if (dia.equals(data.invoke(v)))
                return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View d = dia(((ViewGroup) v).getChildAt(i), dia);
                if (d != null)
                    return d;
            }
        return null;
    }

    /** Clicks the day (days from today) on the calendar and gives the period dialog that opens. */
    private static AlertDialog escolherDia(NovaDataReservaAcitivity tela, int dias) throws Exception {
        Calendar c = Calendar.getInstance();
        // DAY_OF_YEAR rolls over into the next month or year, so 1 day after 31 December gives 1
        // January.
        c.add(Calendar.DAY_OF_YEAR, dias);
        View area = tela.findViewById(R.id.calendar_area);
        // A "periodo" dialog left from an earlier pick must be gone first. Otherwise the wait
        // below would find the old one instead of the new one.
        Esperar.ate(() -> {
            tela.getSupportFragmentManager().executePendingTransactions();
            return tela.getSupportFragmentManager().findFragmentByTag("periodo") == null;
        });
        // The calendar is put into the area after the screen starts, so its cells may not exist
        // yet.
        Esperar.ate(() -> ((ViewGroup) area).getChildCount() > 0);
        dia(area, CalendarDay.from(c)).performClick();
        Esperar.ate(() -> tela.getSupportFragmentManager().findFragmentByTag("periodo") != null);
        tela.getSupportFragmentManager().executePendingTransactions();
        // The DialogFragment's dialog is the androidx AlertDialog, which gives both the list and
        // the buttons.
        return (AlertDialog) ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("periodo")).getDialog();
    }

    @Test
    public void passos1E2UnidadeERecursoAbremOCalendarioEDiaLotadoSoTemPeriodosReservados() throws Exception {
        NovaDataReservaAcitivity tela = calendario(0);
        assertEquals("Unidade: A/Apto/101 Salão de festas", ((TextView) tela.findViewById(R.id.unidade_tv)).getText() + " "
                + ((TextView) tela.findViewById(R.id.patrimonio_nome_tv)).getText());
        // Three days from today both periods of the party room are taken.
        ListView periodos = escolherDia(tela, 3).getListView();
        assertEquals(2, periodos.getAdapter().getCount());
        // Each row stays disabled, so the dialog shows both periods, but neither can be picked.
        assertFalse(periodos.getAdapter().isEnabled(0) || periodos.getAdapter().isEnabled(1));
    }

    @Test
    public void passos2E3PeriodoDeDiaLivreCriaAReservaDoUsuarioDaSessaoEVoltaAoPainel() throws Exception {
        NovaDataReservaAcitivity calendario = calendario(0);
        AlertDialog livre = escolherDia(calendario, 1);
        // Row 1 is the "Noite (18h às 23h)" period, which is free on the next day.
        assertTrue(livre.getListView().getAdapter().isEnabled(1));
        livre.getListView().setItemChecked(1, true);
        livre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ConfirmarReservaAcitivity tela = InicioTest.ate(calendario, ConfirmarReservaAcitivity.class);
        tela.findViewById(R.id.confirmar_reserva_bt).performClick();
        Esperar.ate(tela::isFinishing);

        JsonArray reservas = ServidorStandIn.iniciar().dados("reserva").getAsJsonArray("reservas");
        JsonObject nova = reservas.get(reservas.size() - 1).getAsJsonObject();
        // The date is tomorrow at midnight in ISO form, and the user is the 566180 set in entrar.
        // LocalDate.now and Calendar.getInstance both use the default zone, so they name the same
        // day.
        assertEquals("566180 A/Apto/101 Noite (18h às 23h) " + LocalDate.now().plusDays(1) + "T00:00:00", nova.get("Usuario").getAsString()
                + " " + nova.get("Unidade").getAsString() + " " + nova.get("Periodo").getAsString() + " " + nova.get("DataReserva").getAsString());
        Intent volta = shadowOf(tela).getNextStartedActivity();
        // CLEAR_TOP takes the flow back to the panel already open. Robolectric does not deliver
        // the intent, so the panel is built from it next.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        PainelReservaTest.ver(Robolectric.buildActivity(ReservaActivity.class, volta).setup().get(),
                "ZELADOR CENTRAL Solicitada, MARIA SOUZA Solicitada, JOÃO LIMA Solicitada");

        // The same period again is refused: the screen stays and says so.
        ConfirmarReservaAcitivity outra = Robolectric.buildActivity(ConfirmarReservaAcitivity.class, tela.getIntent()).setup().get();
        outra.findViewById(R.id.confirmar_reserva_bt).performClick();
        Esperar.ate(() -> "Período indisponível nesta data, escolha outro.".equals(InicioTest.textoDoToast()));
        assertFalse(outra.isFinishing());
    }

    @Test
    public void recursoSemDataDisponivelVolta() {
        NovaDataReservaAcitivity tela = calendario(2);
        // The calendar closes itself after the server reports no date.
        Esperar.ate(tela::isFinishing);
        assertEquals("Nenhuma data disponível", InicioTest.textoDoToast());
    }
}
