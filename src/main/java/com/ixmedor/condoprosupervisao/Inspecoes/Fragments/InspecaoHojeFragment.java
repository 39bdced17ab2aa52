/*
 * Loads today's inspection list from the PENDENTES_DIA endpoint in pages of 50 and shows it in a
 * RecyclerView under a heading with today's date. onCreateView builds the token header and the
 * first window's parameters, sends the request on a background thread, and installs a scroll
 * listener that requests the next window once the last loaded row is fully visible. Each response
 * reaches requestCompleted, which copies the rows and then either creates the adapter or appends
 * to it, chosen by the shared scroll flag. requestError shows a toast. Both callbacks end by
 * hiding the progress bar, unless requestCompleted finds the fragment detached.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Fragments;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Adapter.InspecoesHojeAdapter;
import com.ixmedor.condoprosupervisao.Inspecoes.Constantes;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.DataHelper;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.Inspecoes.InspecoesActivity;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.ListaInspecao;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.util.Calendar;
import java.util.Map;

/**
 * Acts as its own response listener, so every page request reports back to requestCompleted or
 * requestError on this instance.
 */
public class InspecaoHojeFragment extends Fragment implements GenericService.PostCommentResponseListener {

    InspecoesActivity inspecoesActivity;
    InspecoesHojeAdapter adapter;

    RecyclerView recyclerView;

    /**
     * mDataSet holds the last deserialized response and is replaced on every response;
     * dataSetAgrupado holds the rows copied from it and is replaced only when the response is
     * non-empty.
     */
    ListaInspecao mDataSet, dataSetAgrupado;

    LinearLayoutManager layoutManager;

    TextView dataHoje, msgTxt;

    Calendar calendar;

    ProgressBar progressBar;

    /**
     * Request window: inicial is the first index and offset the end index sent as Final, kept 50
     * apart. The scroll listener moves both forward by 50, so the windows go 0–50, 50–100,
     * 100–150.
     */
    int inicial=0,  offset = inicial+50;

    /**
     * Set by the first scroll event and never cleared. requestCompleted reads it to choose between
     * creating the adapter and appending to it.
     */
    boolean scroll = false;

    final int METHOD = 1; // Metodo POST
    String URL = Constantes.PENDENTES_DIA ;

    public InspecaoHojeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.fragment_inspecao_hoje, container , false);

        dataHoje  = view.findViewById(R.id.data_text_view);

        msgTxt = view.findViewById(R.id.txt_no_data);

        progressBar = (ProgressBar) view.findViewById(R.id.progress2);
        // Stays visible until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        calendar   = Calendar.getInstance();

        //inicialisar a activity
        inspecoesActivity = (InspecoesActivity) getContext();

        // Calendar.MONTH is zero-based, so DataHelper.getMonth receives 0 for the first month of
        // the year; day and year are printed as numbers.
        dataHoje.setText(String.format("%d de %s de %d",
                (calendar.get(Calendar.DAY_OF_MONTH)),DataHelper.getMonth(calendar.get(Calendar.MONTH)), (calendar.get(Calendar.YEAR)) ) );

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_inspecao_hoje);

        // The layout manager is kept in a field because the scroll listener asks it for the last
        // fully visible position.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));


        String url = URL;
        int method = METHOD;

        // This local header map is captured by the scroll listener and reused for every later page
        // request.
        Map<String, String> header = new ArrayMap<>();
        header.put("Token", Preferencias.getToken());
        Map<String, String> param = new ArrayMap<>();
        // First window: Inicial 0 and Final 50.
        param.put("Inicial", String.valueOf(inicial));
        param.put("Final", String.valueOf(offset));
        param.put("Tipo", String.valueOf(Constantes.INSPECAO));

        // Crie uma nova thread
        Thread t = new Thread() {
            @Override
            public void run() {
                GenericService.request(getContext(), method, url, InspecaoHojeFragment.this,param, header);
            }
        };

        // Inicia a thread
        t.start();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll, even one before the first page has arrived, puts later responses
                // into append mode.
                scroll = true;

                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Fires only when the last fully visible row is at position offset - 1, which is
                // row 49 for the first window. offset then moves to 100, so the same position does
                // not fire again. If a page returns fewer than 50 rows, the list never reaches the
                // next trigger position and paging stops.
                if (offset == (lastVisibleItem+1) ) {

                    progressBar.setVisibility(View.VISIBLE);

                    String url = URL;
                    int method = METHOD;

                    Map<String, String> param2 = new ArrayMap<>();

                    // Advances the window before the parameters are built, so from 0–50 this sends
                    // Inicial 50 and Final 100.
                    inicial = inicial + 50;

                    param2.put("Inicial", String.valueOf(inicial));
                    offset = inicial + 50;
                    param2.put("Final", String.valueOf(offset));
                    param2.put("Tipo", String.valueOf(Constantes.INSPECAO));

                    // Crie uma nova thread
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            GenericService.request(getContext(), method, url, InspecaoHojeFragment.this,param2, header);
                        }
                    };

                    // Inicia a thread
                    t.start();

                } // fim if
            }
        });

        return view;
    }

    @Override
    public void requestCompleted(final String result, String message) {
        // Skips the response when the fragment is no longer attached, because the code below casts
        // and uses the activity.
        if (getActivity() == null) {
            return;
        }
        try {

            Deserialize deserialize = new Deserialize();

            //inicialisar a activity
            inspecoesActivity = (InspecoesActivity) getActivity();

            // Any exception from deserializing or updating the list is caught below and only
            // printed, so the progress bar is still hidden afterwards.
            mDataSet = deserialize.deserialize(result, ListaInspecao.class);

            String dataRealizacao = "";
            // An empty first page only shows the no-data text and leaves the adapter unchanged; an
            // empty later page changes nothing.
            if (mDataSet.resultado.size() > 0) {

                dataSetAgrupado = new ListaInspecao();
                // Copies four fields of each row into a new Inspecao and keeps every row's
                // dataRealizacao. Unlike the pending and completed lists, this list does not blank
                // out repeated dates.
                for (int i = 0; i < mDataSet.resultado.size(); i++) {

                    dataRealizacao = mDataSet.resultado.get(i).getDataRealizacao();


                        Inspecao inspecao = new Inspecao();
                        inspecao.setOcorrencia(mDataSet.resultado.get(i).getOcorrencia());
                        inspecao.setPatrimonio(mDataSet.resultado.get(i).getPatrimonio());
                        inspecao.setOcorrenciaDescricao(mDataSet.resultado.get(i).getOcorrenciaDescricao());
                        inspecao.setDataRealizacao(dataRealizacao);
                        dataSetAgrupado.resultado.add(inspecao);



                }

                // The first response creates the adapter and attaches it. Once scroll is set, rows
                // are appended to the existing adapter instead.
                if (!scroll) {
                    adapter = new InspecoesHojeAdapter(dataSetAgrupado, inspecoesActivity);
                    recyclerView.setAdapter(adapter);
                } else {
                    for (Inspecao item : dataSetAgrupado.resultado) {
                        adapter.addItem(item);

                    }

                }
            } else if (!scroll) {
                msgTxt.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted to the UI thread, so the progress bar is changed there whichever thread delivered
        // the callback.
        inspecoesActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void requestError(String error) {

        // A null error falls back to a generic message.
        if (error == null) {
            Toast.makeText(inspecoesActivity, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(inspecoesActivity, error, Toast.LENGTH_SHORT).show();
        }

        inspecoesActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
