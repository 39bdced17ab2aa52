/*
 * Draws a bar chart of one meter's values over a date range, the meter being the "Controle"
 * fragment argument. onCreateView picks the range from saved preferences or the last six months
 * and calls filter. When online, filter requests fresh data on a background thread; otherwise it
 * draws from the ChartDao cache. A reply replaces that meter's cached rows, and both the success
 * and error callbacks then redraw through getBancoDados, so bars are only drawn from stored rows.
 * getBancoDados reads the dataInicio and dataFinal that filter sets.
 */
package com.ixmedor.condoprosupervisao.Consumo.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmedor.condoprosupervisao.Consumo.Database.ChartDao;
import com.ixmedor.condoprosupervisao.Consumo.Model.ConsumoParametros;
import com.ixmedor.condoprosupervisao.Consumo.Model.ListRetornoChart;
import com.ixmedor.condoprosupervisao.Consumo.Model.RetornoChart;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartLeituraUnidadeFragment extends Fragment implements JsonRequest.PostCommentResponseListener {

    BarChart consumoChart;
    DatePickerDialog datePickerDialogInicial;
    DatePickerDialog datePickerDialogFinal;
    TextView editDataInicio;
    TextView editDataFinal;
    Calendar calendar;
    Calendar calendarPassado;
    TextView textOffline;
    Activity activity;
    ProgressBar progressBar;

    Gson gson = new Gson();
    ConsumoParametros parametros;
    /**
     * Range of the last filter call, as dd/MM/yyyy text.
     */
    String dataInicio = "";
    String dataFinal = "";
    JSONObject jsonObject = null;
    /**
     * Reused across requests; filter overwrites the Token entry each time.
     */
    final Map<String, String> header = new ArrayMap<>();

    public ChartLeituraUnidadeFragment() {
    }

    /**
     * With the no-argument constructor, onCreateView takes getActivity instead.
     */
    public ChartLeituraUnidadeFragment(Activity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chart_leitura_unidade, container, false);

        if (activity == null) {
            activity = getActivity();
        }

        calendar = Calendar.getInstance();
        consumoChart = view.findViewById(R.id.barchart);
        progressBar = view.findViewById(R.id.progressChart);
        textOffline = view.findViewById(R.id.text_offline);
        calendarPassado = Calendar.getInstance();
        // Run in August 2024, this gives February 2024, the default start of the range.
        calendarPassado.add(Calendar.MONTH, -6);

        String dataInicial = Preferencias.getStringByKey("dataInicioUnidade");
        String dataFinal = Preferencias.getStringByKey("dataFinalUnidade");

        // The default applies only when both saved bounds are empty; with just one saved, both
        // saved values go to filter unchanged.
        if (dataInicial.equals("") && dataFinal.equals("")) {
            filter(DateHelper.timeStampToBr(calendarPassado.getTimeInMillis()),
                    DateHelper.timeStampToBr(calendar.getTimeInMillis()));
        } else {
            filter(dataInicial, dataFinal);
        }

        return view;
    }

    @Override
    public void requestCompleted(final String response, String error) {

        if (textOffline != null) {
            textOffline.setVisibility(View.INVISIBLE);
        }

        ListRetornoChart list = gson.fromJson(response, ListRetornoChart.class);

        // deleteAll runs before saving so this meter's stale periods are not read back together
        // with the new ones.
        ChartDao.INSTANCE.deleteAll(getArguments().getString("Controle"));
        saveBancoDados(list);

        // consumoChart is only set in onCreateView; before that the cache is written but nothing
        // is drawn.
        if (consumoChart != null) {
            getBancoDados();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Shows the progress bar, stores the bounds and builds the request from them and this meter's
     * controle. It then either fetches or falls back to the cache; online results arrive later
     * through requestCompleted or requestError.
     */
    public void filter(String dataInicio, String dataFinal) {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        this.dataInicio = dataInicio;
        this.dataFinal = dataFinal;

        // Gson serialises the parameters, and the text is reparsed into the JSONObject that
        // JsonRequest takes.
        parametros = new ConsumoParametros(this.dataInicio, this.dataFinal,
                getArguments().getString("Controle"));

        header.put("Token", Preferencias.getToken());

        try {
            jsonObject = new JSONObject(gson.toJson(parametros));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (Conexao.checkInternetConnection(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // method 1 = POST
                    JsonRequest.jsonObjectRequest(activity, 1,
                            "https://api.example/api/Consumo/Grafico", jsonObject, header,
                            ChartLeituraUnidadeFragment.this);
                }
            }).start();
        } else {
            // Offline: the notice is shown and whatever the cache holds for this range is drawn.
            textOffline.setVisibility(View.VISIBLE);
            textOffline.setText("Você está offline. Dados podem não estar atualizados");
            getBancoDados();
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A periodo of "8/2024" becomes "01/08/2024", and that date's timestamp is stored as
     * periodotime so the cache can be searched by range. Each row is tagged with this meter's
     * controle and saved as JSON text.
     */
    private void saveBancoDados(ListRetornoChart list) {

        for (RetornoChart retorno : list.retorno) {

            String stringPeriodo = retorno.periodo;
            String[] separaPeriodo = stringPeriodo.split("/");
            String dataFormatada = String.format("01/%02d/%04d", Integer.valueOf(separaPeriodo[0]),
                    Integer.valueOf(separaPeriodo[1]));
            long timestampPeriodo = DateHelper.getTimeStamp(dataFormatada, "dd/MM/yyyy");

            retorno.setPeriodo(dataFormatada);
            retorno.setPeriodotime(timestampPeriodo);
            retorno.setControle(getArguments().getString("Controle"));

            String stringToSave = gson.toJson(retorno);

            ChartDao.INSTANCE.save(stringToSave);
        }
    }

    /**
     * With fewer than two cached rows in range, or if anything throws, the chart is hidden and the
     * insufficient-data notice is shown instead.
     */
    private void getBancoDados() {

        consumoChart.clearChart();
        ListRetornoChart listRetornoChart = new ListRetornoChart();

        // Snaps both bounds to the first of the month to match the stored periods, e.g.
        // "15/08/2024" becomes "01/08/2024". This overwrites the fields; an empty bound stays empty.
        if (dataInicio.length() >= 2) dataInicio = "01" + dataInicio.substring(2);
        if (dataFinal.length() >= 2) dataFinal = "01" + dataFinal.substring(2);

        // Parsed like the stored periodotime values, so both bounds are first-of-month timestamps.
        String inicio = String.valueOf(DateHelper.getTimeStamp(dataInicio, "dd/MM/yyyy"));
        String fim = String.valueOf(DateHelper.getTimeStamp(dataFinal, "dd/MM/yyyy"));

        listRetornoChart.retorno = ChartDao.INSTANCE.find(getArguments().getString("Controle"),
                inicio, fim);

        new ArrayList<>();

        try {
            // One row counts as no data: at least two periods are needed to draw.
            if (listRetornoChart.retorno.size() > 1) {
                preencheGrafico(listRetornoChart);
            } else {
                consumoChart.setVisibility(View.GONE);
                textOffline.setVisibility(View.VISIBLE);
                textOffline.setText("Dados insuficientes para preenchimento do gráfico!");
            }
        } catch (Exception e) {
            textOffline.setVisibility(View.VISIBLE);
            consumoChart.setVisibility(View.GONE);
            consumoChart.clearChart();
            textOffline.setText("Dados insuficientes para preenchimento do gráfico!");
            consumoChart.clearChart();
        }
    }

    /**
     * Labels each bar as month/two-digit year: "01/08/2024" gives "08/2024" after substring(3), so
     * mes is "08", ano is "24" and the label is "08/24". If any row throws, for example on
     * Float.valueOf, earlier bars stay but the animation is not started.
     */
    private void preencheGrafico(ListRetornoChart listRetornoChart) {

        try {
            consumoChart.setVisibility(View.VISIBLE);

            for (int i = 0; i <= listRetornoChart.retorno.size() - 1; i++) {
                String mesAno = listRetornoChart.retorno.get(i).getPeriodo().substring(3);

                String mes = mesAno.split("/")[0];
                String ano = mesAno.split("/")[1].substring(2);

                consumoChart.addBar(new BarModel(mes + "/" + ano,
                        Float.valueOf(listRetornoChart.retorno.get(i).getValor()), 0xFF1BA4E6));
            }
            consumoChart.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the offline path, this redraws from the cache, but it shows no offline message of its
     * own.
     */
    @Override
    public void requestError(final String error, String response) {

        getBancoDados();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

}
