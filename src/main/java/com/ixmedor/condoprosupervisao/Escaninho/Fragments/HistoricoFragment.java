/*
 * Shows the notifications sent in a date window, fetched from the server the first time the
 * fragment becomes visible to the user. setUserVisibleHint builds a seven-day window ending today
 * and calls makeRequest, which posts that filter on a worker thread. requestCompleted replaces the
 * local HistoricoCrud table with the response, reads it back ordered by date, blanks repeated
 * dates for grouping, and gives the result to a new adapter on the UI thread. requestError and the
 * offline branch both end by choosing between the list and the empty message.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Adapters.HistoricoAdapter;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.HistoricoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.EscaninhoActivity;
import com.ixmedor.condoprosupervisao.Escaninho.Model.FiltroCalendario;
import com.ixmedor.condoprosupervisao.Escaninho.Model.HistoricoNotificacoes;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ListaNotificacaoHistorico;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoricoFragment extends Fragment implements JsonRequest.PostCommentResponseListener {

    /**
     * Set from the inflater in onCreateView and returned by the overridden getContext; it is null
     * before the view exists.
     */
    Context context;

    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    RecyclerView recyclerView;
    HistoricoAdapter adapter;
    Activity activity;
    Gson gson = new Gson();
    /**
     * Rows read back from the local table before grouping.
     */
    List<HistoricoNotificacoes> mDatasetAux2 = new ArrayList<>();
    List<HistoricoNotificacoes> mDataset = new ArrayList<>();
    final Map<String, String> header = new ArrayMap<>();
    JSONObject jsonObject;
    TextView txtNenhumHistorico, dataFiltro;
    ProgressBar progressBar;
    Calendar calendar;
    /**
     * Window bounds as dd/MM/yyyy strings, set once on the first visible load.
     */
    String dtinicio = null, dtfim = null;
    /**
     * Reused scratch field for the latest serialized JSON, either the request filter or a history
     * row.
     */
    String save = null;
    String url = null;
    /**
     * Guards the first load so that the request is sent at most once per fragment instance.
     */
    boolean aberto = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historico, container, false);
        setContext(inflater.getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        txtNenhumHistorico = view.findViewById(R.id.txt_nenhum_historico);
        dataFiltro = view.findViewById(R.id.layout_data_text);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        // If the fragment is already visible when its view is created, the hint is applied again
        // so the load runs now that dataFiltro exists.
        if (getUserVisibleHint())
            setUserVisibleHint(true);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is visible, has not loaded yet, and its view exists
        // (dataFiltro is set in onCreateView).
        if (isVisibleToUser && !aberto && dataFiltro != null) {
            aberto = true;
            calendar = Calendar.getInstance();
            dtfim = convertDateFromCalendar(calendar);
            // Steps back seven days from today, so day 15 gives a window from day 8 to day 15.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            dtinicio = convertDateFromCalendar(calendar);
            dataFiltro.setText(String.format("Histórico de %s a %s", dtinicio, dtfim));
            // The activity, header and url must be set before makeRequest, since the worker thread
            // and the callbacks read them.
            activity = (EscaninhoActivity) getContext();
            header.put("Token", Preferencias.getToken());
            url = "https://backend.example/api/Escaninho/Envios";
            makeRequest(new FiltroCalendario(dtinicio, dtfim));
        }
    }

    /**
     * Displays the window, serializes the filter through Gson into jsonObject, and posts it from a
     * new thread when a connection exists; without a connection it hides the spinner and shows the
     * empty message instead.
     */
    public void makeRequest(FiltroCalendario data) {
        progressBar.setVisibility(View.VISIBLE);
        dataFiltro.setText(String.format("Histórico de %s a %s", data.getDataInicio(), data.getDataFim()));
        save = gson.toJson(data);
        try {
            jsonObject = new JSONObject(save);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.setVisibility(View.VISIBLE);
        // The connectivity check decides between sending the request and showing the empty message
        // straight away.
        if (Conexao.checkInternetConnection(getContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 1 = POST
                    JsonRequest.jsonObjectRequest(getContext(), 1, url, jsonObject, header, HistoricoFragment.this);
                }
            }).start();
        } else {
            progressBar.setVisibility(View.GONE);
            txtNenhumHistorico.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the calendar's current instant as dd/MM/yyyy, with a new formatter made on each
     * call.
     */
    private String convertDateFromCalendar(Calendar date) {
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        Date dateStart = date.getTime();
        return format1.format(dateStart);
    }

    @Override
    public void requestCompleted(String result, String url) {
        HistoricoCrud historicoCrud = new HistoricoCrud();
        // Only responses from the history endpoint are processed.
        if (url.contains("api/Escaninho/Envios")) {
            try {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                // Empties the current list and the local table before the new response is written,
                // so old and new rows never mix.
                if (adapter != null)
                    adapter.clearList();

                historicoCrud.DeletarTodos();
                // The parse runs inside the try, so a malformed body is sent on to requestError.
                final ListaNotificacaoHistorico listaNotificacaoHistorico = gson.fromJson(result, ListaNotificacaoHistorico.class);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        for (int i = 0; i < listaNotificacaoHistorico.getRetorno().size(); i++) {

                            // Splits the ISO timestamp into date and time parts
                            String estruturaData = listaNotificacaoHistorico.getRetorno().get(i).getData();
                            // Text before the "T" becomes the date and text after it becomes the
                            // time.
                            String[] data = estruturaData.split("T");

                            String estruturaDataAux = data[0];
                            String formataData = data[1];
                            String hora = formataData;

                            HistoricoNotificacoes notificacao = new HistoricoNotificacoes(estruturaDataAux
                                    , hora
                                    , listaNotificacaoHistorico.getRetorno().get(i).getUnidade()
                                    , listaNotificacaoHistorico.getRetorno().get(i).getUsuario());


                            save = gson.toJson(notificacao);
                            // Each entry is stored as its own JSON row through HistoricoCrud.
                            historicoCrud.Gravar(save);
                        }

                        // Reads the whole table back, ordered by the data column.
                        mDatasetAux2 = HistoricoNotificacoes.listAll(HistoricoNotificacoes.class, "data");

                        String aux = "";
                        final List<HistoricoNotificacoes> novaLista = new ArrayList<>();

                        // Only the first entry of each date keeps the date; the following ones get it blank
                        for (int l = 0; l < mDatasetAux2.size(); l++) {
                            if (mDatasetAux2.get(l).getData().equals(aux)) {
                                HistoricoNotificacoes notificacoes = new HistoricoNotificacoes("", mDatasetAux2.get(l).getHora(), mDatasetAux2.get(l).getUnidade(), mDatasetAux2.get(l).getUsuario());
                                novaLista.add(notificacoes);
                            } else {
                                aux = mDatasetAux2.get(l).getData();
                                HistoricoNotificacoes notificacoes = new HistoricoNotificacoes(mDatasetAux2.get(l).getData(), mDatasetAux2.get(l).getHora(), mDatasetAux2.get(l).getUnidade(), mDatasetAux2.get(l).getUsuario());
                                novaLista.add(notificacoes);
                            }
                        }

                        // The list is built on this worker thread; the adapter is created and
                        // attached only on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDataset = novaLista;
                                adapter = new HistoricoAdapter(mDataset);
                                progressBar.setVisibility(View.INVISIBLE);

                                // With no rows the empty message is shown and the recycler keeps
                                // its earlier, already cleared adapter.
                                if (adapter.getItemCount() < 1) {
                                    txtNenhumHistorico.setVisibility(View.VISIBLE);
                                } else {
                                    txtNenhumHistorico.setVisibility(View.GONE);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                    }
                });
                thread.start();

                Log.i("", "");
            } catch (Exception e) {
                Log.i("", "");
                requestError(result, url);
            }
        }
    }

    @Override
    public void requestError(String result, String url) {
        Log.i("", "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);

                if (adapter == null || adapter.getItemCount() < 1) {
                    txtNenhumHistorico.setVisibility(View.VISIBLE);
                } else {
                    txtNenhumHistorico.setVisibility(View.GONE);
                }

            }
        });
    }
}
