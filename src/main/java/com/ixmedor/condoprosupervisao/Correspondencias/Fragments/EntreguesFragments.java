/*
 * Shows a list of correspondence fetched from the server for a request whose first flag is true,
 * with the date range and filters read from preferences. onCreateView sets up the list and adapter
 * and calls makeRequest, which turns the request into JSON and posts it on a worker thread.
 * JsonRequest reports back through requestCompleted or requestError. Replies are not stored
 * locally: each one replaces the adapter's contents, and an item delivered on the same day as the
 * item before it gets a blank delivery date. Row clicks open tracking or detail screens, passing
 * the item as JSON.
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

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.DetalhesCorrespondenciaActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento.AtividadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.CorrespondeciasAdapter;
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

public class EntreguesFragments extends Fragment implements JsonRequest.PostCommentResponseListener, CorrespondeciasAdapter.INovaCorrespondenciaClicks {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtNenhumaCorrespondencia;
    Button btnRecarregar;

    CorrespondeciasAdapter correspondeciasAdapter;
    List<Correspondencia> mDataset;


    Gson gson = new Gson();
    CorrespondenciaRequest correspondenciaRequest;
    /**
     * Rebuilt by each makeRequest and read by the worker thread that call starts.
     */
    JSONObject jsonObject = null;
    /**
     * Both calendars start at the fragment's creation time; onCreateView moves calendarInicial
     * seven days back to form the default start date.
     */
    Calendar calendarInicial = Calendar.getInstance();
    Calendar calendarFinal = Calendar.getInstance();
    /**
     * The token is put again on every makeRequest, so the current stored token is sent each time.
     */
    final Map<String, String> header = new ArrayMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rastreamentos_fragments, container, false);

        recyclerView = view.findViewById(R.id.recycler_rastreamentos);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.azul_claro), PorterDuff.Mode.SRC_IN);
        txtNenhumaCorrespondencia = view.findViewById(R.id.txtNenhumaCorrespondencia);
        btnRecarregar = view.findViewById(R.id.btnRecarregar);

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.azul_claro), PorterDuff.Mode.SRC_IN);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        mDataset = new ArrayList<>();
        correspondeciasAdapter = new CorrespondeciasAdapter(mDataset, EntreguesFragments.this, false);
        recyclerView.setAdapter(correspondeciasAdapter);


        // Default range runs from seven days before now to now, both formatted as dd/MM/yyyy; a
        // stored dataDe or dataAte preference replaces the matching end.
        calendarInicial.add(Calendar.DATE, -7);
        String dataInicial = DateHelper.timeStampToBr(calendarInicial.getTimeInMillis(), "dd/MM/yyyy");
        dataInicial = Preferencias.getStringByKey(getString(R.string.dataDe), dataInicial);

        String dataFinal = DateHelper.timeStampToBr(calendarFinal.getTimeInMillis(), "dd/MM/yyyy");
        dataFinal = Preferencias.getStringByKey(getString(R.string.dataAte), dataFinal);

        // Status and unit filters default to empty strings when no preference is stored.
        String etiqueta = Preferencias.getStringByKey(getString(R.string.status), "");

        String condominio = Preferencias.getStringByKey(getString(R.string.unidade_string), "");

        // The true flag is what sets this request apart from the other tab's, which passes false.
        correspondenciaRequest = new CorrespondenciaRequest(true, dataInicial, dataFinal, etiqueta, condominio);

        makeRequest(correspondenciaRequest);

        // Retry hides the button and posts the same stored request again.
        btnRecarregar.setOnClickListener(btnView -> {
            btnRecarregar.setVisibility(View.GONE);
            makeRequest(correspondenciaRequest);
        });

        return view;
    }


    /**
     * Shows the spinner, refreshes the token header and converts the request to a JSONObject via
     * Gson. With a connection, it posts from a new thread; without one, it goes straight to
     * requestError with the Listar tag, so the retry button appears.
     */
    public void makeRequest(CorrespondenciaRequest correspondenciaRequest) {

        progressBar.setVisibility(View.VISIBLE);
        header.put("Token", Preferencias.getToken());
        this.correspondenciaRequest = correspondenciaRequest;
        String input = gson.toJson(correspondenciaRequest);
        try {

            jsonObject = new JSONObject(input);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        if (Conexao.checkInternetConnection(getActivity())) {

            // 1 = POST
            new Thread(() -> {
                JsonRequest.jsonObjectRequest(getActivity(), 1, "https://api.mail-service.example/api/Correspondencia/Listar", jsonObject, header, EntreguesFragments.this);

            }).start();
        } else {

            requestError("Verifique sua conexão de Internet!", "Listar");
        }

    }

    /**
     * Clears the adapter, parses the reply with Gson into CorrespondenciaRetornoList and adds each
     * item in the order the server sent them.
     */
    @Override
    public void requestCompleted(String result, String tag) {
        correspondeciasAdapter.removeAll();

        CorrespondenciaRetornoList correspondenciaRetorno = gson.fromJson(result, CorrespondenciaRetornoList.class);

        if (correspondenciaRetorno.getRetorno().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txtNenhumaCorrespondencia.setVisibility(View.GONE);

            // Grouping rule: the ISO timestamp is cut to dd/MM/yyyy, and an item whose day equals
            // the previous item's has its delivery date blanked, so days A, A, B display as A,
            // blank, B. Only equal days that sit next to each other in the reply are grouped.
            String ultimoData = "";
            for (int i = 0; i < correspondenciaRetorno.getRetorno().size(); i++) {
                Correspondencia correspondencia = correspondenciaRetorno.getRetorno().get(i);
                String novaData = DateHelper.convertDataWithFormats(correspondencia.getDataEntregue(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy");

                if (novaData.equals(ultimoData)) {
                    correspondencia.setDataEntregue("");
                } else {
                    ultimoData = novaData;
                }
                correspondeciasAdapter.add(correspondencia);
            }
        } else {
            // An empty reply shows the empty message and leaves the list cleared.
            txtNenhumaCorrespondencia.setVisibility(View.VISIBLE);
        }

        // Only the spinner change is posted through runOnUiThread; the steps above change views
        // directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the message as a toast, hides the list and reveals the retry button, whose handler
     * hides it again before posting.
     */
    @Override
    public void requestError(String errorMessage, String tag) {

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        recyclerView.setVisibility(View.GONE);
        btnRecarregar.setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * Passes the whole item to the tracking screen as Gson JSON under the correspondencia key.
     */
    @Override
    public void rastrearClick(Correspondencia correspondencia) {

        Intent intent = new Intent(getActivity(), AtividadeStepActivity.class);
        String input = gson.toJson(correspondencia);
        intent.putExtra(getString(R.string.correspondencia), input);
        startActivity(intent);

    }

    /**
     * Sends the item as JSON plus its controle and status as separate extras;
     * overridePendingTransition follows startActivity so the slide animation applies to this
     * launch.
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
}
