/*
 * Lists the activities a user can pick for a new tracking. With a connection, it fetches the list
 * from the server on a background thread through JsonRequest. On a successful reply it replaces
 * the local AtividadesDao cache and shows the result. Without a connection, it shows the cached
 * list directly. Picking an activity sends it as JSON to ScannerStepActivity, or to
 * ConfirmStepActivity when a correspondencia extra came in with the starting intent, forwarding
 * that extra.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.RecyclerViewAdapters.AtividadesAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.AtividadesDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.AtividadesLista;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class AtividadeStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener, AtividadesAdapter.IAtividadeClick{


    Toolbar toolbar;
    RecyclerView recyclerAtividades;
    ProgressBar progressBar;
    AtividadesAdapter adapter;
    TextView txtNenhumaAtividade;
    Gson gson = new Gson();
    Button btnRecarregar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atividade_step);
        initView();
    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        recyclerAtividades = findViewById(R.id.recycler_atividades);
        btnRecarregar = findViewById(R.id.btnRecarregar);
        txtNenhumaAtividade = findViewById(R.id.txtNenhumaAtividade);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerAtividades.setLayoutManager(new LinearLayoutManager(this));
        // Connectivity is checked only once, when the view is set up. The reload button always
        // goes to the server, whatever the connection state.
        if(Conexao.checkInternetConnection(this)) {
            makeRequest();
        }else{
            adapter = new AtividadesAdapter(getAtividades(),this);
            recyclerAtividades.setAdapter(adapter);
            // Offline, the progress bar is hidden at once. Online, it stays visible until
            // requestCompleted or requestError hides it.
            progressBar.setVisibility(View.INVISIBLE);
        }

        btnRecarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button hides itself while the new request runs; requestError shows it
                // again if that request also fails.
                btnRecarregar.setVisibility(View.GONE);
                makeRequest();
            }
        });

    }

    private void makeRequest(){
        Map<String,String> header = new ArrayMap<>();
        String url = "https://api.example/api/Correspondencia/Atividades/Lista";
        // The stored token is sent under the header name held in the token string resource.
        header.put(getString(R.string.token), Preferencias.getToken());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries no body, and this activity receives the reply through
                // requestCompleted or requestError.
                JsonRequest.jsonObjectRequest(AtividadeStepActivity.this, 0, url, null, header, AtividadeStepActivity.this);
            }
        }).start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(Atividades atividades) {
        String jsonAtividades = gson.toJson(atividades);
        String extra = getIntent().getStringExtra(getString(R.string.correspondencia));
        Intent intent;
        // A missing or empty correspondencia extra sends the user to the scanner. Any other value
        // skips straight to confirmation, carrying the extra along.
        if(extra==null||extra.equals("")) {
            intent = new Intent(this, ScannerStepActivity.class);
        }else{
            intent = new Intent(this, ConfirmStepActivity.class);
            intent.putExtra(getString(R.string.correspondencia), extra);
        }
        intent.putExtra(getString(R.string.atividade), jsonAtividades);
        // The action is always "new" for steps started from this screen.
        intent.putExtra(getString(R.string.action), "new");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    @Override
    public void requestCompleted(String objectResponse, String requestType) {
        AtividadesLista atividadesLista = gson.fromJson(objectResponse, AtividadesLista.class);
        // For a non-empty reply, the cache is cleared and refilled with the full server list
        // before anything is removed from it.
        if (atividadesLista.getRetorno().size()>0) {
            deleteAtividades();
            saveAtividades(atividadesLista.getRetorno());
            String extra = getIntent().getStringExtra(getString(R.string.correspondencia));
            if(extra != null && !extra.equals("")) {
                // The first item is removed only from the displayed list, after saving, so the
                // cache keeps it. For example, a reply of 4 activities is cached as 4 and shown as
                // 3.
                atividadesLista.getRetorno().remove(0);
            }
            txtNenhumaAtividade.setVisibility(View.GONE);
            recyclerAtividades.setVisibility(View.VISIBLE);
            btnRecarregar.setVisibility(View.GONE);
            // Connectivity is checked again here. If the connection is lost by now, the list just
            // cached is shown instead, and that includes the first item.
            if (Conexao.checkInternetConnection(this)) {
                adapter = new AtividadesAdapter(atividadesLista.getRetorno(), this);
            } else {
                adapter = new AtividadesAdapter(getAtividades(), this);
            }
            recyclerAtividades.setAdapter(adapter);
        }else{
            txtNenhumaAtividade.setText(getString(R.string.nenhuma_atividade));
            txtNenhumaAtividade.setVisibility(View.VISIBLE);
        }
        // Only the progress bar change is posted to the UI thread; the view updates above run on
        // whichever thread delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void deleteAtividades(){
        AtividadesDao.deleteAll();
    }

    @Override
    public void requestError(String errorResponse, String requestType) {
        // On failure, the reload button appears and the error text is shown where the empty-list
        // message normally goes.
        btnRecarregar.setVisibility(View.VISIBLE);
        txtNenhumaAtividade.setVisibility(View.VISIBLE);

        txtNenhumaAtividade.setText(errorResponse);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Activities are saved one at a time, in the order the server returned them.
     */
    private void saveAtividades(List<Atividades> atividades){
        for (Atividades atividade : atividades) {
            AtividadesDao.save(atividade);
        }
    }

    private List<Atividades> getAtividades(){
        return AtividadesDao.getAll();
    }

}
