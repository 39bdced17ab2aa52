/*
 * Lists pending anomalies in a RecyclerView, loading them from Constantes.PENDENTES in pages of 50
 * rows. onCreateView requests the first page, the scroll listener requests the next page once the
 * last row of the current window is fully visible, and search restarts paging at row 0 with a new
 * name filter. Every request runs GenericService.request on a new thread with this fragment as
 * listener. requestCompleted either replaces or extends the adapter depending on the shared scroll
 * flag, while inicial, offset and termo hold the window and filter that the next request reads.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Fragment;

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

import com.ixmedor.condoprosupervisao.Anomalias.Adapter.AnomaliasPendentesAdapter;
import com.ixmedor.condoprosupervisao.Anomalias.AnomaliaActivity;
import com.ixmedor.condoprosupervisao.Anomalias.Constantes;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomalias;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.util.Map;

public class AnomaliaPendenteFragment extends Fragment implements GenericService.PostCommentResponseListener{

    RecyclerView recyclerViewPendentes;
    public AnomaliasPendentesAdapter mAdapter;
    LinearLayoutManager layoutManager;
    /**
     * When false, the next reply replaces the adapter; when true, its rows are appended to the
     * existing one.
     */
    boolean scroll = false;
    ListaAnomalias mDataset;
    public TextView txtNoData;
    public ProgressBar progressBar;
    AnomaliaActivity activity;
    /**
     * Passed unchanged as the method argument of every GenericService.request call made here.
     */
    final int METHOD = 1;
    final String URL = Constantes.PENDENTES;
    /**
     * inicial is the first row of the requested window and offset the row one past its end, always
     * 50 apart: 0 and 50 at first, then 50 and 100, and so on.
     */
    int inicial = 0;
    int offset = inicial + 50;
    String termo = "";
    /**
     * Token header shared by every request; onCreateView and search put a fresh value from
     * Preferencias before requesting.
     */
    final Map<String, String> header = new ArrayMap<>();;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anomalia_pendentes, container, false);
        recyclerViewPendentes = view.findViewById(R.id.recycler_anomalias);
        progressBar = view.findViewById(R.id.progress);
        txtNoData = view.findViewById(R.id.txt_no_data);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerViewPendentes.setLayoutManager(layoutManager);
        recyclerViewPendentes.setNestedScrollingEnabled(false);
        activity = (AnomaliaActivity) getActivity();
        header.put("Token", Preferencias.getToken());
        final Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicial));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", termo);
        // The request runs on its own thread, and its outcome comes back through requestCompleted
        // or requestError.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(getContext(), METHOD, URL, AnomaliaPendenteFragment.this, params, header);
            }
        });
        thread.start();

        recyclerViewPendentes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last fully visible row is the last row of the current window:
                // with offset 50, reaching position 49 gives 49 + 1 == 50 and loads rows 50 to
                // 100. Offset then becomes 100, so resting on row 49 does not ask again.
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                if (offset == position + 1) {
                    // Asking for the next page switches requestCompleted from replacing the
                    // adapter to appending to it. Only search sets this back to false.
                    scroll = true;
                    final Map<String, String> paramScroll = new ArrayMap<>();
                    // The window is advanced before the params are built, so inicial and offset
                    // match what this request asks for.
                    inicial += 50;
                    paramScroll.put("Inicial", String.valueOf(inicial));
                    offset = inicial + 50;
                    paramScroll.put("Final", String.valueOf(offset));
                    paramScroll.put("NomePatrimonio", termo);
                    progressBar.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GenericService.request(getContext(), METHOD, URL, AnomaliaPendenteFragment.this, paramScroll, header);
                        }
                    });
                    thread.start();
                }
            }
        });

        return view;
    }

    /**
     * Restarts paging from row 0 with a new NomePatrimonio filter; clearing scroll makes the reply
     * replace the current list instead of appending.
     */
    public void search(String termo) {
        progressBar.setVisibility(View.VISIBLE);
        scroll = false;
        this.termo = termo;
        inicial = 0;
        offset = inicial + 50;
        header.put("Token", Preferencias.getToken());
        final Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicial));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", this.termo);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(getContext(), METHOD, URL, AnomaliaPendenteFragment.this, params, header);
            }
        });
        thread.start();
    }

    @Override
    public void requestCompleted(String resposta, String metodo) {
        Deserialize deserialize = new Deserialize();
        // The reply is parsed as a ListaAnomalias, and the size of its resultados chooses between
        // showing rows and showing the no-data text.
        mDataset = deserialize.deserialize(resposta, ListaAnomalias.class);
        if (mDataset.resultados.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            if (!scroll) {
                mAdapter = new AnomaliasPendentesAdapter(mDataset, getContext(), activity);
                mAdapter.notifyDataSetChanged();
                recyclerViewPendentes.setAdapter(mAdapter);

            } else {
                // Each row is added at the adapter's current end, so the list keeps the order of
                // the reply.
                for (Anomalia a : mDataset.resultados) {
                    mAdapter.addItem(a, mAdapter.getItemCount());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else {
            // An empty reply to a page request leaves the list unchanged; only an empty first page
            // or search result shows txtNoData with an empty adapter.
            if(!scroll) {
                txtNoData.setVisibility(View.VISIBLE);
                mAdapter = new AnomaliasPendentesAdapter(mDataset, getContext(), activity);
                mAdapter.notifyDataSetChanged();
                recyclerViewPendentes.setAdapter(mAdapter);
            }
        }
        // The progress bar is hidden through runOnUiThread on both the empty and the non-empty
        // path.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String mensagem) {
        // A null message falls back to a generic error text; the progress bar is hidden the same
        // way as after a reply.
        if (mensagem == null) {
            Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), mensagem, Toast.LENGTH_SHORT).show();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

}
