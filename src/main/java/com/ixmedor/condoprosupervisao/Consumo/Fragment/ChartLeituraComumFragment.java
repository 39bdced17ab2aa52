/*
 * Draws a consumption bar chart for one meter, whose id comes from the fragment argument
 * "Controle", over a date range. When online, filter posts the range and meter to the chart
 * service on a background thread. requestCompleted then replaces the meter's stored chart rows
 * with the response and redraws, while offline mode and requestError redraw from whatever is
 * already stored. The chart is always filled from ChartDao rows, so online and offline output come
 * from the same stored data, and the "Controle" argument must be set before filter runs.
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

import java.util.Calendar;
import java.util.Map;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartLeituraComumFragment extends Fragment implements JsonRequest.PostCommentResponseListener {

    BarChart consumoChart;
    Calendar calendar;
    Calendar calendarPassado;
    Activity activity;
    DatePickerDialog datePickerDialogInicial;
    DatePickerDialog datePickerDialogFinal;
    Gson gson = new Gson();
    JSONObject jsonObject = null;
    ProgressBar progressBar;
    /**
     * Current range bounds as dd/MM/yyyy text; getBancoDados rewrites them to day 01.
     */
    String dataInicio = "";
    String dataFinal = "";
    TextView textOffline;
    ConsumoParametros parametros;

    /**
     * Reused header map; the Token entry is overwritten with the current token on each filter
     * call.
     */
    final Map<String, String> header = new ArrayMap<>();

    public ChartLeituraComumFragment() {
        super();
    }

    /**
     * The activity passed here is overwritten in onCreateView with getContext().
     */
    public ChartLeituraComumFragment(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_leitura_comum, container, false);
        calendar = Calendar.getInstance();
        consumoChart = view.findViewById(R.id.barchart);
        progressBar = view.findViewById(R.id.progress_bar_grafico);
        textOffline = view.findViewById(R.id.text_offline);
        activity = (Activity) getContext();

        calendarPassado = Calendar.getInstance();
        // The default range runs from six months ago to today.
        calendarPassado.add(Calendar.MONTH, -6);

        String tempDataInicio = Preferencias.getStringByKey("dataInicio");
        String tempDataFinal = Preferencias.getStringByKey("dataFinal");
        // The saved range is used unless both values are empty; one empty bound is still passed on
        // as it is.
        if(tempDataInicio.equals("") && tempDataFinal.equals("")){
            filter(DateHelper.timeStampToBr(calendarPassado.getTimeInMillis()), DateHelper.timeStampToBr(calendar.getTimeInMillis()));
        }else{
            filter(tempDataInicio, tempDataFinal);
        }
        return view;
    }

    public void filter(String dataInicio, String dataFinal){
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        this.dataInicio = dataInicio;
        this.dataFinal = dataFinal;

        // Request parameters are rebuilt on each call from the current range and meter.
        parametros = new ConsumoParametros(this.dataInicio, this.dataFinal, getArguments().getString("Controle"));
        header.put("Token", Preferencias.getToken());
        try {
            // If serialization fails, jsonObject keeps its previous value and the request still
            // goes out with it.
            jsonObject = new JSONObject(gson.toJson(parametros));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Conexao.checkInternetConnection(activity)) {
            // The request is started off the main thread, and its result comes back through
            // requestCompleted or requestError because this fragment is the listener.
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //post de dados (method 1 = POST)
                    JsonRequest.jsonObjectRequest(activity, 1, "https://api.example/api/Consumo/Grafico", jsonObject, header, ChartLeituraComumFragment.this);
                }
            });
            myThread.start();
        } else {
            // Offline, the chart is drawn only from stored rows.
            textOffline.setVisibility(View.VISIBLE);
            textOffline.setText("Você está offline. Dados podem não estar atualizados");
            getBancoDados();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void requestCompleted(String response, String message) {
        if(textOffline != null)
            textOffline.setVisibility(View.INVISIBLE);

        ListRetornoChart retornoChart = gson.fromJson(response, ListRetornoChart.class);

        // This meter's stored chart rows are deleted before the new response is saved.
        ChartDao.INSTANCE.deleteAll(getArguments().getString("Controle"));
        saveBancoDados(retornoChart);
        // Before onCreateView sets the chart, the data is saved but not drawn.
        if(consumoChart != null)
            getBancoDados();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void saveBancoDados(ListRetornoChart listRetornoChart){

        for (RetornoChart retorno : listRetornoChart.retorno) {
            // The period arrives as month/year, e.g. "3/2024" becomes "01/03/2024", a day-01 date
            // that the range lookup can compare.
            String[] parts = retorno.periodo.split("/");
            String periodo = String.format("01/%02d/%04d", Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
            // The timestamp is stored as periodotime, which the range lookup in getBancoDados
            // compares against.
            long timestamp = DateHelper.getTimeStamp(periodo, "dd/MM/yyyy");
            retorno.setPeriodo(periodo);
            retorno.setPeriodotime(timestamp);
            retorno.setControle(getArguments().getString("Controle"));
            ChartDao.INSTANCE.save(gson.toJson(retorno));
        }
    }

    private void getBancoDados(){
        consumoChart.clearChart();
        ListRetornoChart listRetornoChart = new ListRetornoChart();
        // The stored bounds move to day 01 first, e.g. "15/03/2024" becomes "01/03/2024", so the
        // lookup takes in the stored periods of the first and last months. Any later call sees
        // these values.
        // An empty bound stays empty.
        if (dataInicio.length() >= 2) dataInicio = "01" + dataInicio.substring(2);
        if (dataFinal.length() >= 2) dataFinal = "01" + dataFinal.substring(2);
        // The bounds go to ChartDao.find as timestamp strings.
        String dataInicioToString = String.valueOf(DateHelper.getTimeStamp(dataInicio, "dd/MM/yyyy"));
        String dataFinaltoString = String.valueOf(DateHelper.getTimeStamp(dataFinal, "dd/MM/yyyy"));
        listRetornoChart.retorno = ChartDao.INSTANCE.find(getArguments().getString("Controle"), dataInicioToString, dataFinaltoString);
        try{
            // At least two rows are needed for a chart; a null result throws and ends in the catch
            // with the same message.
            if(listRetornoChart.retorno.size() > 1){
                preencheGrafico(listRetornoChart);
            }else{
                consumoChart.setVisibility(View.GONE);
                textOffline.setVisibility(View.VISIBLE);
                textOffline.setText("Dados insuficientes para preenchimento do gráfico!");
            }

        }catch (Exception e){
            consumoChart.setVisibility(View.GONE);
            textOffline.setVisibility(View.VISIBLE);
            textOffline.setText("Dados insuficientes para preenchimento do gráfico!");
            consumoChart.clearChart();
        }
    }


    private void preencheGrafico(ListRetornoChart listRetornoChart) {
        try {
            consumoChart.setVisibility(View.VISIBLE);
            for (int i = 0; i <= listRetornoChart.retorno.size() - 1; i++) {
                // For "01/03/2024", substring(3) gives "03/2024", so the label becomes "03/24".
                String meio = listRetornoChart.retorno.get(i).getPeriodo().substring(3);
                String mes = meio.split("/")[0];
                String ano = meio.split("/")[1].substring(2);
                // A value that does not parse as a float throws; the bars already added stay, and
                // startAnimation is skipped.
                consumoChart.addBar(new BarModel(mes + "/" + ano, Float.valueOf(listRetornoChart.retorno.get(i).getValor()), 0xFF1BA4E6));
            }
            consumoChart.startAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void requestError(String response, String message) {
        // On error the chart is redrawn from stored rows, and the offline notice is not shown.
        getBancoDados();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
