/*
 * Loads the pending inspections from the PENDENTES endpoint in pages of 50 into a RecyclerView,
 * grouping consecutive rows that share a date. onCreateView resets the paging window and the
 * scroll flag, sends the first request from a background thread, and adds a scroll listener that
 * asks for the next 50 rows once row offset - 1 is fully visible. requestCompleted copies each row
 * and keeps its date only where it differs from the row before it, carrying the last shown date
 * over from the adapter across pages. It then creates the adapter for the first page or appends
 * for later ones. requestError shows a toast, and both callbacks hide the progress bar.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Fragments;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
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
import com.ixmedor.condoprosupervisao.Inspecoes.Adapter.InspecaoPendentesAdapter;
import com.ixmedor.condoprosupervisao.Inspecoes.Constantes;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.Inspecoes.InspecoesActivity;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.Inspecao;
import com.ixmedor.condoprosupervisao.Inspecoes.Model.ListaInspecao;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.util.Map;

public class InspecaoPendentesFragment extends Fragment implements GenericService.PostCommentResponseListener {

    RecyclerView recyclerView;

    InspecoesActivity inspecoesActivity;

    public InspecaoPendentesAdapter adapter;

    public TextView  newTab, txtNoData;

    LinearLayoutManager layoutManager;

    /**
     * Both maps are replaced with fresh ones in onCreateView. The scroll listener reuses header
     * for every later page.
     */
    Map<String, String> param = new ArrayMap<>();

    Map<String, String> header = new ArrayMap<>();

    ProgressBar progressBar;

    ListaInspecao mDataSet, dataSetAgrupado;

    /**
     * Request window sent as Inicial and Final. It starts at 0–50 and moves forward by 50 for each
     * page.
     */
    int offset, inicial;
    /**
     * Set by the first scroll event. requestCompleted uses it to choose between building a new
     * adapter and appending, and to seed the last shown date.
     */
    boolean scroll = false;

    public InspecaoPendentesFragment() {

        // Initial window 0–50; onCreateView sets the same values again.
        inicial = 0;
        offset = inicial+50;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.fragment_inspecao_pendentes, container , false);

        recyclerView = view.findViewById(R.id.recycler_inspecao_pendentes);

        progressBar = view.findViewById(R.id.progress2);

        txtNoData = view.findViewById(R.id.txt_no_data);

        inspecoesActivity = (InspecoesActivity) getActivity();

        layoutManager= new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // Reset here as well as in the constructor, so a view recreated for this same fragment
        // instance starts again from the first page and gets a new adapter.
        inicial = 0;
        offset = inicial+50;
        scroll = false;



        String url = URL;
        int method = METHOD;

        // HEADER
        header = new ArrayMap<>();
        header.put("Token", Preferencias.getToken());

        //PARAMETROS
        param = new ArrayMap<>();
        param.put("Inicial", String.valueOf(inicial));
        param.put("Final", String.valueOf(offset));
        param.put("Tipo", String.valueOf(Constantes.INSPECAO));

        // Crie uma nova thread
        Thread t = new Thread() {
            @Override
            public void run() {
                // The first request passes the activity's base context, while page requests from
                // the scroll listener pass the activity itself.
                GenericService.request(inspecoesActivity.getBaseContext(), method, url, InspecaoPendentesFragment.this,param, header);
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
                // the first window. offset then advances, so the same row does not fire twice. A
                // page shorter than 50 rows means the next trigger position is never reached.
                if (offset == (lastVisibleItem+1) ) {

                    progressBar.setVisibility(View.VISIBLE);


                    //PAGINAÇÂO
                    Map<String, String> param2 = new ArrayMap<>();

                    // Moves the window forward before filling param2: from 0–50 it sends Inicial
                    // 50 and Final 100.
                    inicial = inicial + 50;

                    param2.put("Inicial", String.valueOf(inicial));
                    offset = inicial + 50;
                    param2.put("Final", String.valueOf(offset));
                    param2.put("Tipo", String.valueOf(Constantes.INSPECAO));

                    String url = URL;
                    int method = METHOD;

                    // Crie uma nova thread
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            GenericService.request(inspecoesActivity, method, url, InspecaoPendentesFragment.this,param2, header);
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

        Log.i("Result", result);

        Deserialize deserialize = new Deserialize();

        mDataSet = deserialize.deserialize(result, ListaInspecao.class);


        String data = "";

        if (mDataSet.resultado.size() > 0) {


            dataSetAgrupado = new ListaInspecao();

            //PEGANDO A DATA DO ULTIMO ITEM DA LISTA.


            String dataLastItem = "";

            // On an appended page, walks the adapter's rows from the end to find the last non-null
            // date. Repeated dates are stored as null, so this is the date of the group the list
            // currently ends in.
            if(scroll) {
                for (int i = adapter.getmDataset().resultado.size(); i >= 1; i--) {
                    if (adapter.getmDataset().resultado.get(i - 1).getData() != null) {
                        dataLastItem = adapter.getmDataset().resultado.get(i - 1).getData();
                        break;
                    }
                }
            }

            // Keeps a row's date only when it differs from the previous shown date. Example: dates
            // X, X, Y become X, null, Y. If the next page starts with Y, its first row gets null
            // because dataLastItem was seeded with Y.
            for (int i = 0; i < mDataSet.resultado.size(); i++) {


                data = mDataSet.resultado.get(i).getData();

                Inspecao inspecao = new Inspecao();
                inspecao.setOcorrencia(mDataSet.resultado.get(i).getOcorrencia());
                inspecao.setPatrimonio(mDataSet.resultado.get(i).getPatrimonio());
                inspecao.setOcorrenciaDescricao(mDataSet.resultado.get(i).getOcorrenciaDescricao());


                //verifica se o item da lista é igual a data do ultimo item da lista anterior, e caso seja igual muda para null para não repetir a data.
               if (!data.equals(dataLastItem)) {
                    inspecao.setData(data);
                    dataLastItem = data;
                } else {
                    inspecao.setData(null);
                }

                dataSetAgrupado.resultado.add(inspecao);
            }

            // The first page creates and attaches the adapter. Later pages append to it, so the
            // adapter field must already be set once scroll is true.
            if (!scroll) {
                adapter = new InspecaoPendentesAdapter(dataSetAgrupado, inspecoesActivity);
                recyclerView.setAdapter(adapter);
            } else {

                for (Inspecao item : dataSetAgrupado.resultado) {
                    adapter.addItem(item);
                    // Runs after each appended row, so the whole list is refreshed once per row.
                    adapter.notifyDataSetChanged();
                }


            }
        } else {
            // Shown only when the first page is empty; an empty later page leaves the list as it is.
            if(!scroll)
            txtNoData.setVisibility(View.VISIBLE);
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

    final int METHOD = 1; // Metodo POST

    /**
     * Declared below the callbacks but initialized with the other fields at construction, before
     * onCreateView reads it.
     */
    final String URL = Constantes.PENDENTES;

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
