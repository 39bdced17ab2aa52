/*
 * Loads completed inspections from the REALIZADAS endpoint in pages of 50 and lists them in a
 * RecyclerView, showing each completion date once at the start of a run of rows with that date.
 * onCreateView shows the progress bar, sends the first window's request on a background thread,
 * and installs a scroll listener that requests the next window when row offset - 1 is fully
 * visible. requestCompleted seeds the last shown date from the adapter on appended pages and
 * blanks dataRealizacao on rows that repeat it. It then builds or extends the adapter according to
 * the scroll flag. requestError shows a toast, and both callbacks hide the progress bar.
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
import com.ixmedor.condoprosupervisao.Inspecoes.Adapter.InspecaoRealizadasAdapter;
import com.ixmedor.condoprosupervisao.Inspecoes.Constantes;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.Inspecoes.InspecoesActivity;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.ListaInspecao;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.util.Map;

public class InspecaoRealizadasFragment extends Fragment implements GenericService.PostCommentResponseListener {

    RecyclerView recyclerView;

    InspecoesActivity inspecoesActivity;

    InspecaoRealizadasAdapter adapter;

    ProgressBar progress;

    LinearLayoutManager layoutManager;

    ListaInspecao mDataSet, dataSetAgrupado;

    TextView  txtNoData;

    /**
     * The window starts at 0–50 when the fragment is constructed. onCreateView does not reset it,
     * so the values last for the whole life of the fragment instance.
     */
    int inicial = 0, offset = inicial+50;

    /**
     * Set by the first scroll event and never cleared. requestCompleted reads it to decide whether
     * to create the adapter or append, and whether to seed the last shown date.
     */
    boolean scroll = false;

    public InspecaoRealizadasFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.fragment_inspecao_realizadas, container, false);

        recyclerView = view.findViewById(R.id.recycler_inspecao_realizadas);
        progress     = view.findViewById(R.id.progress2);
        txtNoData    = view.findViewById(R.id.txt_no_data);

        // Stays visible until one of the callbacks hides it.
        progress.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getContext());
        inspecoesActivity = (InspecoesActivity) getActivity();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);


        String url = URL;
        int method = METHOD;

        // This local header is captured by the scroll listener and reused for every later page
        // request.
        Map<String, String> header = new ArrayMap<>();
        header.put("Token", Preferencias.getToken());

        Map<String, String> param = new ArrayMap<>();
        param.put("Inicial", String.valueOf(inicial));
        param.put("Final", String.valueOf(offset));
        param.put("Tipo", String.valueOf(Constantes.INSPECAO));

        // Crie uma nova thread
        Thread t = new Thread() {
            @Override
            public void run() {
                // The first request passes the activity, while later page requests pass
                // getContext().
                GenericService.request(inspecoesActivity, method, url, InspecaoRealizadasFragment.this,param, header);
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
               scroll = true;

                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Fires only when the last fully visible row is at position offset - 1, row 49 for
                // the first window. Since offset then advances by 50, the same row cannot trigger
                // again. A short page stops further paging.
                if (offset == (lastVisibleItem+1) ) {

                    progress.setVisibility(View.VISIBLE);

                    String url = URL;
                    int method = METHOD;

                    Map<String, String> param2 = new ArrayMap<>();

                    // Advances the window before building param2, so from 0–50 it sends Inicial 50
                    // and Final 100.
                    inicial = inicial + 50;

                    param2.put("Inicial", String.valueOf(inicial));
                    offset = inicial + 50;
                    param2.put("Final", String.valueOf(offset));
                    param2.put("Tipo", String.valueOf(Constantes.INSPECAO));

                    // Crie uma nova thread
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            GenericService.request(getContext(), method, url, InspecaoRealizadasFragment.this,param2, header);
                        }
                    };

                    // Inicia a thread
                    t.start();

                } // fim if
            }
        });




        return view;
    }

    final int METHOD = 1;

    /**
     * Initialized with the other fields at construction, so it is set before onCreateView reads
     * it.
     */
    final String URL = Constantes.REALIZADAS;


    @Override
    public void requestCompleted(final String result, String message) {

        // Replaces the previous response on every call.
        mDataSet = new Deserialize().deserialize(result, ListaInspecao.class);

        String dataRealizacao = "";
        if (mDataSet.resultado.size() > 0) {

            dataSetAgrupado = new ListaInspecao();


            //PEGANDO A DATA DO ULTIMO ITEM DA LISTA.

            String dataLastItem = "";

            // On appended pages, scans the adapter's rows backward for the last non-null
            // dataRealizacao. Repeated dates are stored as null, so this finds the date the list
            // currently ends with.
            if(scroll) {
                for (int i = adapter.getmDataset().resultado.size(); i >= 1; i--) {
                    if (adapter.getmDataset().resultado.get(i - 1).getDataRealizacao() != null) {
                        dataLastItem = adapter.getmDataset().resultado.get(i - 1).getDataRealizacao();
                        break;
                    }
                }
            }

            for (int i = 0; i < mDataSet.resultado.size(); i++) {

                dataRealizacao = mDataSet.resultado.get(i).getDataRealizacao();

                com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao inspecao = new Inspecao();
                inspecao.setOcorrencia(mDataSet.resultado.get(i).getOcorrencia());
                inspecao.setPatrimonio(mDataSet.resultado.get(i).getPatrimonio());
                inspecao.setOcorrenciaDescricao(mDataSet.resultado.get(i).getOcorrenciaDescricao());



                //verifica se o item da lista é igual a data do ultimo item da lista anterior, e caso seja igual muda para null para não repetir a data.
                if (!dataRealizacao.equals(dataLastItem)) {
                    inspecao.setDataRealizacao(dataRealizacao);
                    dataLastItem = dataRealizacao;
                } else {
                    inspecao.setDataRealizacao(null);
                }

                dataSetAgrupado.resultado.add(inspecao);



            }

            // The first page creates the adapter from the grouped rows and attaches it. Later
            // pages add each row to the existing adapter.
            if (!scroll) {
                adapter = new InspecaoRealizadasAdapter(dataSetAgrupado);
                recyclerView.setAdapter(adapter);
            } else {

                for (Inspecao item : dataSetAgrupado.resultado) {
                    adapter.addItem(item);

                }

            }
        } else {
            // The no-data text is shown only when the first page is empty. An empty later page
            // leaves the list unchanged.
            if(!scroll)
            txtNoData.setVisibility(View.VISIBLE);
        }

        // Posted to the UI thread, so the progress bar is changed there whichever thread delivered
        // the callback.
        inspecoesActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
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
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }
}
