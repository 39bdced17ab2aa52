/*
 * Lists related anomalies from Constantes.RELACAO in pages of 50 rows, using the window fields
 * inicial and offset and the name filter termo for both paging and search. Each request gets its
 * own listener from ouvintePara, which remembers the search generation current when the request
 * started and whether its reply should be appended. search increments geracao, so replies to
 * requests started before the latest search are dropped instead of overwriting newer results. A
 * reply that is kept sets scroll from its listener and goes on to requestCompleted, which rebuilds
 * or extends the adapter.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Fragment;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Anomalias.Adapter.AnomaliasRelacaoAdapter;
import com.ixmedor.condoprosupervisao.Anomalias.AnomaliaActivity;
import com.ixmedor.condoprosupervisao.Anomalias.Constantes;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomalias;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.util.Map;

public class AnomaliaRelacaoFragment extends Fragment implements GenericService.PostCommentResponseListener {

    RecyclerView recyclerView;
    ProgressBar progress;
    AnomaliaActivity activity;
    public AnomaliasRelacaoAdapter adapter;
    ListaAnomalias mDataset;
    LinearLayoutManager layoutManager;
    Map<String, String> header = new ArrayMap<>();
    int METHOD = 1;
    final String URL = Constantes.RELACAO;
    boolean scroll = false;
    int inicial = 0;
    String termo = "";
    /**
     * Counts searches; volatile so that a value written by search is seen by any thread that later
     * compares it inside a listener.
     */
    volatile int geracao = 0;
    /**
     * Always inicial + 50: the row one past the end of the requested window, e.g. 50 for the first
     * page.
     */
    int offset = inicial + 50;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_anomalias_relacao, container, false);
        recyclerView = view.findViewById(R.id.recycler_anomalias);
        progress = view.findViewById(R.id.progress);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        activity = (AnomaliaActivity) getActivity();
        header.put("Token", Preferencias.getToken());
        Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicial));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", termo);
        // Shown before the first request and hidden again when its reply or error arrives.
        progress.setVisibility(View.VISIBLE);
        // Built here, before the thread starts, so it captures the generation current now rather
        // than when the reply comes back.
        final GenericService.PostCommentResponseListener ouvinte = ouvintePara(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(getContext(), METHOD, URL, ouvinte, params, header);

            }
        });
        thread.start();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement sets this. Each reply sets it again from the kind of request
                // that produced it.
                scroll = true;
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                // With offset 50, fully reaching row 49 gives 49 + 1 == 50 and requests rows 50 to
                // 100; offset then moves to 100, so the same row does not trigger again.
                if (offset == position + 1) {
                    progress.setVisibility(View.VISIBLE);
                    final Map<String, String> params = new ArrayMap<>();
                    ;
                    inicial += 50;
                    params.put("Inicial", String.valueOf(inicial));
                    offset = inicial + 50;
                    params.put("Final", String.valueOf(offset));
                    params.put("NomePatrimonio", termo);
                    progress.setVisibility(View.VISIBLE);
                    // Page replies are appended; if a search starts before this reply arrives, the
                    // captured generation no longer matches and the reply is discarded.
                    final GenericService.PostCommentResponseListener ouvinte = ouvintePara(true);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GenericService.request(getContext(), METHOD, URL, ouvinte, params, header);
                        }
                    });
                    thread.start();

                }
            }
        });

        return view;
    }

    public void search(String termo) {
        progress.setVisibility(View.VISIBLE);
        scroll = false;
        this.termo = termo;
        inicial = 0;
        offset = inicial + 50;
        header.put("Token", Preferencias.getToken());
        Map<String, String> params = new ArrayMap<>();
        params.put("Inicial", String.valueOf(inicial));
        params.put("Final", String.valueOf(offset));
        params.put("NomePatrimonio", this.termo);
        // Incremented before ouvintePara captures it, so this search's listener holds the new
        // value and every earlier listener no longer matches. E.g. the first load captured 0;
        // after one search geracao is 1 and that first reply is dropped.
        geracao++;
        final GenericService.PostCommentResponseListener ouvinte = ouvintePara(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(getContext(), METHOD, URL, ouvinte, params, header);
            }
        });
        thread.start();
    }

    /**
     * Wraps this fragment as a listener bound to the current generation and to whether its reply
     * should be appended (anexar) or should replace the list.
     */
    private GenericService.PostCommentResponseListener ouvintePara(final boolean anexar) {
        final int gen = geracao;
        return new GenericService.PostCommentResponseListener() {
            @Override
            public void requestCompleted(String resposta, String metodo) {
                // Stale reply: neither scroll nor the adapter is touched, and the progress bar is
                // left for the newer request's reply to hide.
                if (gen != geracao) {
                    return;
                }
                // Set just before delegating because the scroll listener sets scroll on any
                // movement; this restores the kind of request that produced this reply.
                scroll = anexar;
                AnomaliaRelacaoFragment.this.requestCompleted(resposta, metodo);
            }

            @Override
            public void requestError(String mensagem) {
                // Errors are passed on whatever their generation.
                AnomaliaRelacaoFragment.this.requestError(mensagem);
            }
        };
    }

    @Override
    public void requestCompleted(String resposta, String metodo) {
        Deserialize d = new Deserialize();
        mDataset = d.deserialize(resposta, ListaAnomalias.class);
        // There is no empty check here: an empty first page or search result gives an adapter with
        // no rows, and an empty page appends nothing.
        if (!scroll) {
            adapter = new AnomaliasRelacaoAdapter(mDataset, getContext());
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
        } else {
            for (Anomalia a : mDataset.resultados) {
                // Each row goes to the adapter's current end, keeping the order of the reply.
                adapter.addItem(adapter.getItemCount(), a);
                adapter.notifyDataSetChanged();
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String mensagem) {
        if (mensagem == null) {
            Toast.makeText(getContext(), "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), mensagem, Toast.LENGTH_SHORT).show();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

}
