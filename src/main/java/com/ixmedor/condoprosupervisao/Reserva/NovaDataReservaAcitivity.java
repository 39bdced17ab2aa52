/*
 * Lets the user pick a reservation date for one resource (Patrimonio) on behalf of one unit, then
 * a period, and passes the result to ConfirmarReservaAcitivity. onCreate fills the header from the
 * Intent extras and asks ServicoPatrimonioDatas for the available dates, and the service answers
 * through the InfoDatasResposta callbacks below. DatasAtualizados builds the calendar. A tap on an
 * allowed day asks for that day's periods, PeriodosAtualizados opens PeriodoDialogFragment, and
 * its PeriodoSelecionado callback builds the Reserva. data_selecionada and foraPedidoReserva carry
 * the chosen day and its kind from the tap to that callback. Each failure callback hides the
 * loading overlay, shows a toast and leaves the screen.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoPatrimonioDatas;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public class NovaDataReservaAcitivity extends FragmentActivity implements PeriodoDialogFragment.OnFragmentInteractionListener, ServicoPatrimonioDatas.InfoDatasResposta {
    private Loading loading;
    private Condominio condominio;
    private Unidade unidade;
    private Patrimonio patrimonio;
    private ServicoPatrimonioDatas servicoPatrimonioDatas;
    private RelativeLayout calendar_area;
    private Drawable dia_disponivel;
    private MaterialCalendarView materialCalendarView;
    /**
     * Set to 0 when the tapped day is in the service's list and to 1 when it is not, then read in
     * PeriodoSelecionado.
     */
    private int foraPedidoReserva;
    private CustomToast customToast;
    /**
     * Chosen day as "day/month/year" with no zero padding; it is sent to the service and stored in
     * the Reserva.
     */
    private String data_selecionada;
    /**
     * Available days reported by the service; DatasAtualizados replaces the whole list, and the
     * calendar is built from it.
     */
    private ArrayList<GregorianCalendar> dias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicoPatrimonioDatas = new ServicoPatrimonioDatas(this);
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        condominio = Preferencias.getCondominio();
        setContentView(R.layout.activity_nova_data_reserva_acitivity);
        // Both extras are required, because unidade and patrimonio are dereferenced right below
        // and in every later request.
        patrimonio = (Patrimonio) getIntent().getSerializableExtra(Patrimonio.TAG);
        unidade = (Unidade) getIntent().getSerializableExtra(Unidade.TAG);
        customToast = new CustomToast(NovaDataReservaAcitivity.this);

        TextView unidade_tv = (TextView) findViewById(R.id.unidade_tv);
        unidade_tv.setText(String.format("Unidade: %s", unidade.getunidadeFormatada()));

        TextView patrimonio_nome_tv = (TextView) findViewById(R.id.patrimonio_nome_tv);
        // Lowercasing first leaves only the first letter upper case, so "SALAO DE FESTAS" shows as
        // "Salao de festas".
        patrimonio_nome_tv.setText(StringUtils.capitalize(patrimonio.getDescricao().toLowerCase()));

        SimpleDraweeView patrimonio_img = (SimpleDraweeView) findViewById(R.id.patrimonio_img);
        // The image is downsampled to the screen width in pixels and a height of 100; for example,
        // 360 dp at density 3.0 gives 1080 px.
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(patrimonio.getImagem()))
                .setResizeOptions(new ResizeOptions((int) (screenWidthDp * getResources().getDisplayMetrics().density), 100))
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new
        // one.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(patrimonio_img.getController())
                .setImageRequest(request)
                .build();
        patrimonio_img.setController(controller);

        calendar_area = (RelativeLayout) findViewById(R.id.calendar_area);


        // The overlay stays up until one of the service callbacks hides it.
        loading.showLoading();

        servicoPatrimonioDatas.ObtemDatasDisponiveis(condominio.getCodigoAdm(), condominio.getCodCond(), patrimonio.getControle());
    }

    @Override
    public void PeriodoSelecionado(Periodo periodo) {
        Reserva reserva = new Reserva(
                unidade.getunidadeFormatada(),
                Preferencias.getUsuario().getIdUser(),
                data_selecionada,
                patrimonio.getDescricao(),
                periodo.getDescricao(),
                patrimonio.getImagem(),
                periodo.getIdPeriodo(),
                "" + patrimonio.getControle());

        // The flag is only set for days outside the service's list; those days are marked yellow
        // in the date listener.
        if(foraPedidoReserva == 1)
        {
            reserva.setCienteForaPeriodoCondoProSupervisao(1);
        }

        startActivity(new Intent(NovaDataReservaAcitivity.this, ConfirmarReservaAcitivity.class).putExtra(Reserva.TAG, reserva));
    }

    /**
     * Closes this activity and every activity below it in the task that shares its affinity.
     */
    public void Fechar(View v) {
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Inflates a new calendar into calendar_area on each call; RemoverCalendario removes the old
     * one before calling it.
     */
    public void MostrarCalendario() {
        materialCalendarView = (MaterialCalendarView) View.inflate(NovaDataReservaAcitivity.this, R.layout.calendario_view, null);
        calendar_area.addView(materialCalendarView);


        // The set is final so the anonymous listener can read it, and lookups match by calendar
        // day because CalendarDay holds no time of day.
        final HashSet<CalendarDay> greenDays = new HashSet<>();

        for (GregorianCalendar dia : dias) {
            greenDays.add(CalendarDay.from(dia));
        }

        final HashSet<CalendarDay> yellowDays = new HashSet<>();
        // The loop starts at the current moment and walks 2000 consecutive days, and each one not
        // in greenDays becomes yellow. Days before today and days after that span end up in
        // neither set.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 2000; i++) {
            CalendarDay calendarDay = CalendarDay.from(c);
            if(!greenDays.contains(calendarDay))
                yellowDays.add(calendarDay);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        materialCalendarView.addDecorator(new GreenDayDecorator(this, greenDays));
        materialCalendarView.addDecorator(new YellowDayDecorator(this, yellowDays));

        materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (!greenDays.contains(date) && !yellowDays.contains(date))
                    widget.clearSelection();
                else {
                    data_selecionada = String.format("%s/%s/%s", date.getDay(), date.getMonth() + 1, date.getYear());

                    loading.showLoading();

                    servicoPatrimonioDatas.GetPeriodosRecurso(condominio.getCodigoAdm(), condominio.getCodCond(), patrimonio.getControle(), data_selecionada, 0);
                }
            }
        });

        // Green days request periods with a last argument of 0 and yellow days with 1. Any other
        // day, such as yesterday, has its selection cleared and sends nothing.
        materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (greenDays.contains(date)) {
                    // The CalendarDay month is zero-based, hence the + 1: day 5 of month index 2
                    // in year Y becomes "5/3/Y".
                    data_selecionada = String.format("%s/%s/%s", date.getDay(), date.getMonth() + 1, date.getYear());

                    // The overlay is shown before the request; PeriodosAtualizados or a failure
                    // callback hides it.
                    loading.showLoading();

                    foraPedidoReserva = 0;
                    servicoPatrimonioDatas.GetPeriodosRecurso(condominio.getCodigoAdm(), condominio.getCodCond(), patrimonio.getControle(), data_selecionada, 0);
                }
                else if (yellowDays.contains(date))
                {
                    data_selecionada = String.format("%s/%s/%s", date.getDay(), date.getMonth() + 1, date.getYear());

                    loading.showLoading();

                    foraPedidoReserva = 1;
                    servicoPatrimonioDatas.GetPeriodosRecurso(condominio.getCodigoAdm(), condominio.getCodCond(), patrimonio.getControle(), data_selecionada, 1);
                }
                else
                    widget.clearSelection();
            }
        });
    }

    /**
     * Discarding the calendar and inflating a new one clears the tapped selection and redraws the
     * decorators from the current dias.
     */
    public void RemoverCalendario() {
        RelativeLayout rl_calendario_area = (RelativeLayout) findViewById(R.id.calendar_area);
        rl_calendario_area.removeView(materialCalendarView);

        MostrarCalendario();
    }

    @Override
    public void NenhumPeriodoSelecionado() {

    }

    @Override
    public void DatasAtualizados(ArrayList<GregorianCalendar> datas) {
        // An empty list leaves every day in the 2000-day span yellow.
        dias = datas;
        loading.hideLoading();

        MostrarCalendario();
    }

    @Override
    public void DatasIndisponiveis() {
        loading.hideLoading();
        customToast.ToastCancel("Nenhuma data disponível");
        // Goes back to the previous screen because there is no day to pick.
        onBackPressed();
    }

    @Override
    public void PeriodosAtualizados(ArrayList<Periodo> periodos) {
        loading.hideLoading();
        // The calendar is rebuilt before the dialog opens, so backing out of the dialog leaves no
        // day selected.
        DialogFragment fragmentoPeriodos = PeriodoDialogFragment.newInstance(periodos);

        RemoverCalendario();

        fragmentoPeriodos.show(getSupportFragmentManager(), "periodo");
    }

    @Override
    public void SemConexao() {
        loading.hideLoading();
        customToast.ToastFalhaConexao();
        onBackPressed();
    }

    @Override
    public void ServicoErro() {
        loading.hideLoading();
        customToast.ToastErroDesconhecido();
        onBackPressed();
    }

    public void VoltarNovaReserva(View v) { onBackPressed(); }
}
