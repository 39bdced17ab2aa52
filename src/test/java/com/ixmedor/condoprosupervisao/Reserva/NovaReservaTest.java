package com.ixmedor.condoprosupervisao.Reserva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;

import standin.ServidorStandIn;

/** The three steps of a new reservation: unit and resource, day and period, confirmation. */
@RunWith(RobolectricTestRunner.class)
public class NovaReservaTest {

    private final Unidade unidade = new Unidade("A", "Apto", "101");

    @Before
    public void abrir() {
        PainelReservaTest.entrar();
        // The panel loads the resources first, as ReservaActivity does.
        PainelReservaTest.Painel painel = Robolectric.buildActivity(PainelReservaTest.Painel.class).setup().get();
        Condominio c = Preferencias.getCondominio();
        painel.servico.GetListPatrimonios(c.getCodigoAdm(), c.getCodCond());
        Esperar.ate(() -> painel.patrimonios);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    @Test
    public void passo1EscolheUnidadeERecurso() {
        unidade.save();
        NovaReservaActivity tela = Robolectric.buildActivity(NovaReservaActivity.class).setup().get();
        ClearableAutoCompleteTextView campo = tela.findViewById(R.id.unidade_actv);
        campo.requestFocus();
        campo.setText("101");
        Esperar.ate(() -> campo.getAdapter().getCount() == 1);
        // The pick from the drop-down list (Robolectric shows no popup).
        ListView sugestoes = new ListView(tela);
        sugestoes.setAdapter(campo.getAdapter());
        campo.getOnItemClickListener().onItemClick(sugestoes, null, 0, 0);

        ListView lista = tela.getListView();
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(3, lista.getAdapter().getCount());
        lista.performItemClick(null, 1, 1);
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(NovaDataReservaAcitivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("CHURRASQUEIRA", ((Patrimonio) aberta.getSerializableExtra(Patrimonio.TAG)).getDescricao());
        assertEquals("A/Apto/101", ((Unidade) aberta.getSerializableExtra(Unidade.TAG)).getunidadeFormatada());
    }

    private NovaDataReservaAcitivity calendario(int recurso) {
        Intent intent = new Intent().putExtra(Patrimonio.TAG, Preferencias.getPatrimonios().get(recurso)).putExtra(Unidade.TAG, unidade);
        ActivityController<NovaDataReservaAcitivity> c = Robolectric.buildActivity(NovaDataReservaAcitivity.class, intent).setup();
        return c.get();
    }

    /** The calendar's shown cell of that day (the library's DayView, a CheckedTextView with getDate). */
    private static View dia(View v, CalendarDay dia) throws Exception {
        if (v instanceof CheckedTextView && v.getVisibility() == View.VISIBLE) {
            Method data = v.getClass().getMethod("getDate");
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
    private AlertDialog escolherDia(NovaDataReservaAcitivity tela, int dias) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, dias);
        View area = tela.findViewById(R.id.calendar_area);
        Esperar.ate(() -> {
            tela.getSupportFragmentManager().executePendingTransactions();
            return tela.getSupportFragmentManager().findFragmentByTag("periodo") == null;
        });
        Esperar.ate(() -> ((ViewGroup) area).getChildCount() > 0);
        dia(area, CalendarDay.from(c)).performClick();
        Esperar.ate(() -> tela.getSupportFragmentManager().findFragmentByTag("periodo") != null);
        tela.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("periodo")).getDialog();
    }

    @Test
    public void passo2DiaLivreDaUmPeriodoEDiaLotadoSoPeriodosReservados() throws Exception {
        NovaDataReservaAcitivity tela = calendario(0);
        assertEquals("Unidade: A/Apto/101", ((TextView) tela.findViewById(R.id.unidade_tv)).getText().toString());

        // Three days from today both periods of the party room are taken.
        AlertDialog lotado = escolherDia(tela, 3);
        ListView periodos = lotado.getListView();
        assertEquals(2, periodos.getAdapter().getCount());
        assertFalse(periodos.getAdapter().isEnabled(0) || periodos.getAdapter().isEnabled(1));
        lotado.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        AlertDialog livre = escolherDia(tela, 1);
        assertTrue(livre.getListView().getAdapter().isEnabled(1));
        livre.getListView().setItemChecked(1, true);
        livre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Esperar.ate(() -> shadowOf(tela).peekNextStartedActivity() != null);

        Intent aberta = shadowOf(tela).getNextStartedActivity();
        Reserva reserva = (Reserva) aberta.getSerializableExtra(Reserva.TAG);
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DAY_OF_YEAR, 1);
        String data = amanha.get(Calendar.DAY_OF_MONTH) + "/" + (amanha.get(Calendar.MONTH) + 1) + "/" + amanha.get(Calendar.YEAR);
        assertEquals("SALÃO DE FESTAS 112 " + data + " 0",
                reserva.getPatrimonioNome() + " " + reserva.getPeriodo_controle() + " " + reserva.getDataReserva() + " " + reserva.getCienteForaPeriodoCondoProSupervisao());
    }

    @Test
    public void recursoSemDataDisponivelVolta() {
        NovaDataReservaAcitivity tela = calendario(2);
        Esperar.ate(tela::isFinishing);
        assertEquals("Nenhuma data disponível", toast());
    }

    @Test
    public void passo3CriaAReservaSolicitadaEVoltaAoPainel() {
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DAY_OF_YEAR, 1);
        String data = amanha.get(Calendar.DAY_OF_MONTH) + "/" + (amanha.get(Calendar.MONTH) + 1) + "/" + amanha.get(Calendar.YEAR);
        Reserva reserva = new Reserva("A/Apto/101", "566171", data, "SALÃO DE FESTAS", "Noite (18h às 23h)", "", "112", "11");
        ConfirmarReservaAcitivity tela = Robolectric.buildActivity(ConfirmarReservaAcitivity.class,
                new Intent().putExtra(Reserva.TAG, reserva)).setup().get();
        tela.findViewById(R.id.confirmar_reserva_bt).performClick();
        Esperar.ate(tela::isFinishing);

        Intent painel = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.ixmedor.condoprosupervisao.Reserva.ReservaActivity", painel.getComponent().getClassName());
        assertTrue((painel.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JsonElement nova = null;
        for (JsonElement r : ServidorStandIn.iniciar().dados("reserva").getAsJsonArray("reservas"))
            nova = r;
        assertEquals("Reserva solicitada ZELADOR CENTRAL A/Apto/101 Noite (18h às 23h)", nova.getAsJsonObject().get("Status").getAsString()
                + " " + nova.getAsJsonObject().get("Observacao").getAsString() + " " + nova.getAsJsonObject().get("Unidade").getAsString()
                + " " + nova.getAsJsonObject().get("Periodo").getAsString());

        // The same period again is refused: the screen stays and says so.
        ConfirmarReservaAcitivity outra = Robolectric.buildActivity(ConfirmarReservaAcitivity.class,
                new Intent().putExtra(Reserva.TAG, reserva)).setup().get();
        outra.findViewById(R.id.confirmar_reserva_bt).performClick();
        Esperar.ate(() -> "Período indisponível nesta data, escolha outro.".equals(toast()));
        assertFalse(outra.isFinishing());
    }
}
