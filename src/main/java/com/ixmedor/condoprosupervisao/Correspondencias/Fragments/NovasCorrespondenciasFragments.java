/*
 * Shows a list of correspondence from the server for a request whose first flag is false, keeps a
 * local copy of each reply and falls back to that copy when offline. onCreateView binds the views,
 * takes the hosting CorrespondenciasActivity, builds the request from the same date and filter
 * preferences as the delivered tab and calls makeRequest. makeRequest posts from a worker thread,
 * and JsonRequest calls back requestCompleted, which saves every returned item through
 * CorrespondenciaDao before filling the adapter, or requestError. When the item before has the
 * same date string, the item's date is blanked. A launch intent carrying cadastro -1 scrolls the
 * list to its last row.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.CorrespondenciasActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.DetalhesCorrespondenciaActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento.AtividadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.CorrespondeciasAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.CorrespondenciaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRequest;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRetornoList;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NovasCorrespondenciasFragments extends Fragment implements CorrespondeciasAdapter.INovaCorrespondenciaClicks, JsonRequest.PostCommentResponseListener {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtNenhumaCorrespondenca;
    Button btnRecarregar;

    /**
     * Used as the Context for the tracking screen, as the source of the launch intent's cadastro
     * extra and for runOnUiThread.
     */
    CorrespondenciasActivity activity;

    CorrespondeciasAdapter correspondeciasAdapter;
    List<Correspondencia> mDataset;

    Gson gson = new Gson();
    CorrespondenciaRequest correspondenciaRequest;
    JSONObject jsonObject = null;
    Calendar calendarInicial = Calendar.getInstance();
    Calendar calendarFinal = Calendar.getInstance();
    final Map<String, String> header = new ArrayMap<>();

    /**
     * Instances built here, as the system does when it rebuilds the screen, get activity when
     * their view is made.
     */
    public NovasCorrespondenciasFragments() {

    }

    /**
     * Stores the activity given by the tab adapter; onCreateView then replaces it with
     * getActivity().
     */
    public NovasCorrespondenciasFragments(CorrespondenciasActivity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_novas_correspondencias_fragments, container, false);

        recyclerView = view.findViewById(R.id.recycler_correspondencias);
        progressBar = view.findViewById(R.id.progressBar);
        txtNenhumaCorrespondenca = view.findViewById(R.id.txtNenhumaCorrespondencia);
        btnRecarregar = view.findViewById(R.id.btnRecarregar);

        // The cast requires the host to be a CorrespondenciasActivity; any other host throws
        // ClassCastException here.
        activity = (CorrespondenciasActivity) getActivity();
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, R.color.azul_claro), PorterDuff.Mode.SRC_IN);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        mDataset = new ArrayList<>();
        correspondeciasAdapter = new CorrespondeciasAdapter(mDataset, NovasCorrespondenciasFragments.this,  true);
        recyclerView.setAdapter(correspondeciasAdapter);

        // Same default range as the delivered tab: from seven days before now to now, with each
        // end replaceable by the dataDe or dataAte preference.
        calendarInicial.add(Calendar.DATE, -7);
        String dataInicial = DateHelper.timeStampToBr(calendarInicial.getTimeInMillis(), "dd/MM/yyyy");

        dataInicial = Preferencias.getStringByKey(getString(R.string.dataDe), dataInicial);

        String dataFinal = DateHelper.timeStampToBr(calendarFinal.getTimeInMillis(), "dd/MM/yyyy");
        dataFinal = Preferencias.getStringByKey(getString(R.string.dataAte), dataFinal);

        String etiqueta = Preferencias.getStringByKey(getString(R.string.status), "");

        String condominio = Preferencias.getStringByKey(getString(R.string.unidade_string), "");


        // The false flag is what sets this request apart from the delivered tab's.
        correspondenciaRequest = new CorrespondenciaRequest(false, dataInicial, dataFinal, etiqueta, condominio);

        makeRequest(correspondenciaRequest);

        // Retry hides the button and posts the stored request again.
        btnRecarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRecarregar.setVisibility(View.GONE);
                makeRequest(correspondenciaRequest);
            }
        });

        return view;
    }


    /**
     * The null check skips the spinner step when no view has been made yet.
     */
    public void makeRequest(CorrespondenciaRequest correspondenciaRequest) {

        if(progressBar != null){

            progressBar.setVisibility(View.VISIBLE);
        }


        // The header key comes from a string resource, unlike the literal "Token" used by the
        // delivered tab.
        header.put(getString(R.string.token), Preferencias.getToken());
        this.correspondenciaRequest = correspondenciaRequest;
        String input = gson.toJson(correspondenciaRequest);
        try {

            jsonObject = new JSONObject(input);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // With a connection, the request is posted from a new thread; the reply arrives through
        // requestCompleted or requestError.
        if (Conexao.checkInternetConnection(getActivity())) {

            // 1 = POST
            new Thread(() -> {
                JsonRequest.jsonObjectRequest(getActivity(), 1, "https://api.mail-service.example/api/Correspondencia/Listar", jsonObject, header, NovasCorrespondenciasFragments.this);

            }).start();
        } else {

            // Offline: show the locally stored list
            progressBar.setVisibility(View.INVISIBLE);
            // Stored rows are appended in listAll order, without clearing the adapter first and
            // without the date blanking applied to replies.
            List<Correspondencia> correspondenciaList = CorrespondenciaDao.getAll();
            if (correspondenciaList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                btnRecarregar.setVisibility(View.GONE);
                for (Correspondencia correspondencia : correspondenciaList) {

                    correspondeciasAdapter.add(correspondencia);
                }

            } else {
                // With nothing stored, the list is hidden and the empty message is shown.
                recyclerView.setVisibility(View.GONE);
                txtNenhumaCorrespondenca.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Uses the activity field as the Context; the item goes to the tracking screen as Gson JSON.
     */
    @Override
    public void rastrearClick(Correspondencia correspondencia) {

        Intent intent = new Intent(activity, AtividadeStepActivity.class);
        String input = gson.toJson(correspondencia);
        intent.putExtra(getString(R.string.correspondencia), input);
        startActivity(intent);

    }

    /**
     * Sends the item as JSON plus its controle and status as separate extras, then plays the slide
     * animation for this launch.
     */
    @Override
    public void detalhesClick(Correspondencia correspondencia) {

        Intent intent = new Intent(getActivity(), DetalhesCorrespondenciaActivity.class);
        String input = gson.toJson(correspondencia);
        intent.putExtra(getString(R.string.correspondencia_intent), input);
        intent.putExtra(getString(R.string.controle), correspondencia.getControle());
        intent.putExtra(getString(R.string.status), correspondencia.getStatus());

        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);



    }

    /**
     * Clears the adapter, parses the reply and, if it holds any items, saves all of them locally
     * before showing them, so the offline branch of makeRequest shows the latest reply.
     */
    @Override
    public void requestCompleted(String result, String tag) {

        correspondeciasAdapter.removeAll();

        CorrespondenciaRetornoList correspondenciaRetorno = gson.fromJson(result, CorrespondenciaRetornoList.class);

        if (correspondenciaRetorno.getRetorno().size() > 0) {

            saveCorrespondencia(correspondenciaRetorno.getRetorno());

            recyclerView.setVisibility(View.VISIBLE);
            txtNenhumaCorrespondenca.setVisibility(View.GONE);

            // The date is compared as a raw string, so X, X, Y displays as X, blank, Y. The
            // blanking happens after saving, so the stored rows keep their date.
            String ultimoData = "";
            for (int i = 0; i < correspondenciaRetorno.getRetorno().size(); i++) {
                Correspondencia correspondencia = correspondenciaRetorno.getRetorno().get(i);
                String novaData = correspondencia.getData();
                if (novaData.equals(ultimoData)) {
                    correspondencia.setData("");
                } else {
                    ultimoData = novaData;
                }
                correspondeciasAdapter.add(correspondencia);
            }

            // A cadastro extra of -1 on the activity's launch intent scrolls to index
            // mDataset.size() - 1, the list handed to the adapter; the default of 0 leaves the
            // scroll position alone.
            int cadastro = activity.getIntent().getIntExtra(getString(R.string.cadastro), 0);
            if(cadastro == -1){
                recyclerView.scrollToPosition(mDataset.size() -1);
            }

        } else {
            // An empty reply shows the empty message and saves nothing.
            txtNenhumaCorrespondenca.setVisibility(View.VISIBLE);
        }

        // Uses the activity field, set when the view was made.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the message as a toast, hides the list and reveals the retry button; the spinner is
     * hidden through the activity field.
     */
    @Override
    public void requestError(String errorMessage, String tag) {

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        recyclerView.setVisibility(View.GONE);
        btnRecarregar.setVisibility(View.VISIBLE);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * Each item goes through CorrespondenciaDao.save, which overwrites the row with the same
     * controle or inserts a new one; rows missing from this reply are not removed.
     */
    private void saveCorrespondencia(List<Correspondencia> correspondenciaList) {

        for (Correspondencia correspondencia : correspondenciaList) {

            CorrespondenciaDao.save(correspondencia);

        }

    }
}
