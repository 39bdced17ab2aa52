/*
 * Shows the list of scanned mail items for one activity step and confirms them. onCreate decodes
 * the activity and the first item from Gson-encoded intent extras and seeds the list. novaLeitura
 * opens the scanner, onActivityResult adds a returned item if its label is new, and onDeleteClick
 * removes items. confirmar either hands the items to the delivery screen or posts one tracking
 * record per item to the activity-change service. On a true reply, requestCompleted sends one Alta
 * GET per listed item and counts the replies down in altas before opening the finish screen; both
 * request paths share the header map filled in confirmar.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.FinishStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.CorrespondenciaRastreioAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.CorrespondenciaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.ListEntregas;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.ListRastreamento;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoAlta;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoModificaAtividades;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Rastreamento;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's delete-click listener and as the JSON request listener for the
 * activity-change POST and for every Alta GET; requestCompleted tells these replies apart by URL.
 */
public class ConfirmStepActivity extends AppCompatActivity implements CorrespondenciaRastreioAdapter.IDeleteClick, JsonRequest.PostCommentResponseListener {

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView txtAtividade;
    CorrespondenciaRastreioAdapter adapter;
    Button btnConfirm;
    Button btnNovaLeitura;
    Gson gson = new Gson();
    Atividades atividade;
    JSONObject jsonObject = null;
    /**
     * The list handed to the adapter when it is built; onCreate puts the first scanned item in it,
     * so the screen opens with one entry.
     */
    List<Correspondencia> mDataset = new ArrayList<>();
    Correspondencia correspondencia = null;
    /**
     * Request headers; confirmar puts the Token entry in before the POST, and the Alta GETs reuse
     * the same map.
     */
    Map<String, String> header = new ArrayMap<>();
    ProgressBar progress;
    // Alta replies still awaited for the items sent.
    int altas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_step);

        //init view
        this.initView();

        //get atividade serializada
        String strAtividade = getIntent().getStringExtra(getString(R.string.atividade));

        //seta a atividade selecionada
        this.atividade = gson.fromJson(strAtividade, Atividades.class);

        // Decoded the same way as the activity; this item is the one the list starts with.
        String strCorrespondencia = getIntent().getStringExtra(getString(R.string.correspondencia));

        this.correspondencia = gson.fromJson(strCorrespondencia, Correspondencia.class);

        //add a primeira etiqueta lida ao recyclerview
        mDataset.add(correspondencia);

        adapter = new CorrespondenciaRastreioAdapter(mDataset, this);

        //seta o txt atividasde
        txtAtividade.setText(atividade.getDescricao());

        //altera descrição do botão
        validEntrega();

        recyclerView.setAdapter(adapter);
    }

    //altera o texto do botão
    private void validEntrega() {
        // Only the exact status Entrega relabels the confirm button; other statuses keep the
        // layout's text, and nothing sets the label back.
        if (atividade.getStatus().equals("Entrega")) {
            btnConfirm.setText("AVANÇAR");
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_rastreamento);
        txtAtividade = findViewById(R.id.txtAtividade);
        btnConfirm = findViewById(R.id.bt_continuar);
        btnNovaLeitura = findViewById(R.id.bt_adicionar);
        progress = findViewById(R.id.progressBar);

        //button voltar
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it uses the same exit animation as the back
        // key.
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    /**
     * Bound to the confirm button. The branch depends on the activity description, not its status:
     * a description containing Entrega de correspondencia goes to EntregaStepActivity, one
     * containing Saída saves locally and finishes at once, and any other waits for the server
     * replies.
     */
    public void confirmar(View v) {
        String meio = atividade.getDescricao();

        //atividade de entrega segue para a tela de entrega
        if (meio.contains("Entrega de correspondencia")) {
            // Gathers each listed item's control id for the controle extra; the full items are
            // sent separately as JSON in correspondencias.
            ListEntregas list = new ListEntregas();
            for (Correspondencia c : adapter.getmDataset()) {
                list.getControles().add(c.getControle());
            }
            String json = gson.toJson(list);
            Intent intent = new Intent(ConfirmStepActivity.this, EntregaStepActivity.class);
            intent.putExtra("controle", json);
            intent.putExtra("atividade", atividade.getStatus());
            intent.putExtra("atividadeDesc", atividade.getDescricao());
            intent.putExtra("correspondencias", gson.toJson(adapter.getmDataset()));
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {

            // The spinner stays up until requestCompleted or requestError hides it.
            progress.setVisibility(View.VISIBLE);

            ListRastreamento l = new ListRastreamento();
            //um registro de rastreamento por correspondência
            for (Correspondencia c : adapter.getmDataset()) {

                Rastreamento r = new Rastreamento();

                // An empty label leaves the code unset; any other label must parse as an integer,
                // otherwise Integer.valueOf throws NumberFormatException.
                if (!c.getEtiqueta().equals("")) {
                    r.setCodigo(Integer.valueOf(c.getEtiqueta()));
                }

                // Every record carries the same activity control; only the code differs between
                // items.
                r.setAtividade(atividade.getControle());

                l.getLista().add(r);

                //salva localmente
                if (meio.contains("Saída")) {
                    // For Saída, each item is stored on the device with the description as its
                    // status before any request is sent.
                    saveToLocal(meio, c);
                }

            }

            // A Saída step opens the finish screen once, without waiting for the server.
            if (meio.contains("Saída")) {
                Intent intent = new Intent(ConfirmStepActivity.this, FinishStepActivity.class);
                intent.putExtra("mensagem", "Correspondência cadastrada com sucesso.");
                intent.putExtra("atividade", atividade.getStatus());
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                // FinishStepActivity instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // After finish(), the isFinishing check in requestCompleted keeps the Alta replies
                // from opening the finish screen again; the POST below is still sent.
                finish();
            }

            String json = gson.toJson(l);

            try {
                // The Gson output is parsed again into a JSONObject for the request helper; if
                // parsing fails, jsonObject keeps its earlier value, which starts as null.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The token is read again on each confirm. The POST then runs on a new thread and
            // reports back to this activity.
            header.put("Token", Preferencias.getToken());

            //service modifica/atividades (POST)
            new Thread(() -> JsonRequest.jsonObjectRequest(ConfirmStepActivity.this,
                    1, "https://api.mailroom.example/api/Correspondencia/Modifica/Atividades", jsonObject, header, ConfirmStepActivity.this)).start();

        }
    }

    /**
     * Salva a correspondência no dispositivo com o status informado.
     */
    private void saveToLocal(String meio, Correspondencia c) {
        new TypeToken<List<Correspondencia>>() {
        }.getType();
        // Replaces the item's status with the step description before CorrespondenciaDao stores
        // it.
        c.setStatus(meio);
        CorrespondenciaDao.save(c);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked; requestCode and resultCode are not read.
        if (data != null) {
            //pega a etiqueta
            String etiqueta = data.getStringExtra("correspondencia");

            this.correspondencia = gson.fromJson(etiqueta, Correspondencia.class);

            boolean valid = false;
            //valida se já existe na lista
            for (Correspondencia c : adapter.getmDataset()) {
                // For Entrega, an item from a different unit than any listed item is rejected and
                // the method returns early, leaving the list, the button visibility and the label
                // unchanged.
                if (atividade.getStatus().equals("Entrega") && !this.correspondencia.getUnidade().equals(c.getUnidade())) {
                    Toast.makeText(this, "Entrega em lote só pode ser feita por correspondências da mesma unidade.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Duplicates are matched by label only; scanning label 123 twice adds it once and
                // shows the toast.
                if (c.getEtiqueta().equals(correspondencia.getEtiqueta())) {
                    valid = true;
                }
            }

            //Se não existir add
            if (!valid) {
                adapter.add(correspondencia);
                // Scrolls so the item just appended, now last, is visible.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                Toast.makeText(this, "Correspondência já está na lista.", Toast.LENGTH_SHORT).show();
            }

            verificarQuantidade();

            validEntrega();
        }
    }

    @Override
    public void onDeleteClick(int p) {
        adapter.remove(p);
        // Deleting the last item hides the confirm button.
        verificarQuantidade();
        validEntrega();
    }

    public void novaLeitura(View v) {
        Intent intent = new Intent(ConfirmStepActivity.this, ScannerStepActivity.class);
        intent.putExtra("action", "fromResult");
        // Request code 100 tags the scan, though onActivityResult does not check it.
        startActivityForResult(intent, 100);
    }

    //vrifica a quantidade de itens na lista para habilitar botão continuar
    private void verificarQuantidade() {
        // The confirm button is visible only while at least one item is listed.
        if (adapter.getItemCount() > 0) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
    }

    //callback das requisições
    @Override
    public void requestCompleted(String result, String url) {

        // Replies are routed by a substring of the request URL, so the POST reply and the Alta
        // replies can arrive through the same callback.
        if (url.contains("Modifica/Atividades")) {
            //tratar o objeto
            RetornoModificaAtividades modificaAtividades = gson.fromJson(result, RetornoModificaAtividades.class);

            if (modificaAtividades.isRetorno()) {
                // Set to the item count before any GET starts, and each successful Alta reply
                // decrements it: with 3 items it starts at 3, and the third success brings it to
                // 0.
                altas = adapter.getItemCount();
                //executa o GET para dar a ALTA
                for (Correspondencia c : adapter.getmDataset()) {
                    // Built inside the loop, so each thread's lambda captures its own item's URL.
                    String url2 = "https://api.mailroom.example/api/Correspondencia/Alta?controle=" + c.getControle();
                    new Thread(() -> JsonRequest.jsonObjectRequest(ConfirmStepActivity.this, 0, url2, null, header, ConfirmStepActivity.this)).start();
                }
            } else {
                Toast.makeText(ConfirmStepActivity.this, "Não foi possível atualizar o status da correspondência.", Toast.LENGTH_SHORT).show();
            }
        }
        if (url.contains("Correspondencia/Alta?controle=")) {

            RetornoAlta retornoAlta = gson.fromJson(result, RetornoAlta.class);

            // The finish screen opens once, when the last listed item's Alta has succeeded. A Saída
            // step has opened it already.
            if (retornoAlta.getRetorno().isAlta()) {

                // Failed Alta replies do not decrement, so after any failure the count stays above
                // zero and the finish screen does not open from here.
                if (--altas == 0 && !isFinishing()) {
                    Intent intent = new Intent(ConfirmStepActivity.this, FinishStepActivity.class);
                    intent.putExtra("mensagem", "Correspondência cadastrada com sucesso.");
                    intent.putExtra("atividade", atividade.getStatus());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(ConfirmStepActivity.this, "Não foi possível atualizar o status da correspondência.", Toast.LENGTH_SHORT).show();

            }

        }

        // Runs after every reply, including each Alta reply, and is posted to the UI thread
        // because it touches a view.
        runOnUiThread(() -> {
            progress.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void requestError(String error, String url) {
        // Any failed request, whether the POST or an Alta, shows the same message and hides the
        // spinner without changing altas.
        Toast.makeText(ConfirmStepActivity.this, "Não foi possível atualizar o status da correspondência.", Toast.LENGTH_SHORT).show();
        runOnUiThread(() -> {
            progress.setVisibility(View.INVISIBLE);
        });
    }

}
