/*
 * Hosts a two-tab ViewPager screen, titled from the em_andamento and finalizadas strings, with a
 * floating menu that opens the UnidadeStepActivity and AtividadeStepActivity flows and an options
 * item that opens FiltrosActivity. On creation it posts each Baixa stored in BaixaDao to the
 * server, one background request per item, and the JsonRequest and IFileRequest callbacks at the
 * end of the class handle the replies. Filter values live in Preferencias. They are cleared when
 * the screen opens without an "action" extra and when the user leaves it with back.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias.UnidadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento.AtividadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Adapters.TabAdapters.CorrespondenciasTabAdapter;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.BaixaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Fragments.EntreguesFragments;
import com.ixmedor.condoprosupervisao.Correspondencias.Fragments.NovasCorrespondenciasFragments;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Baixa;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.IFileRequest;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrespondenciasActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        JsonRequest.PostCommentResponseListener,
        IFileRequest {
    /**
     * Request code for the filter screen. onActivityResult acts on any RESULT_OK result without
     * comparing codes.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Page indexes follow the order in which configureTabs adds the tabs; onTabSelected compares
     * against ENTREGUES_POSITION.
     */
    public static final int NOVA_CORRESPONDENCIA_POSITION = 0;
    public static final int ENTREGUES_POSITION = 1;
    private String unidade;
    private String status;
    private String dataInicial;
    private String dataFinal;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingActionButton fabCorrespondenica, fabRastreio;
    FloatingActionMenu fabMenu;
    ProgressBar progressBar;
    CoordinatorLayout coordinatorLayout;
    Calendar calendarInicial = Calendar.getInstance();
    Calendar calendarFinal   = Calendar.getInstance();
    /**
     * Shared across syncBaixa iterations. Each iteration copies it into a final local before
     * starting its thread, so a later reassignment does not change what an earlier thread sends.
     */
    private JSONObject jsonObject;
    CorrespondenciasTabAdapter tabAdapter;
    NovasCorrespondenciasFragments novasCorrespondenciasFragment;
    EntreguesFragments entreguesFragments;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correspondencias);
        // Moves the start of the window back seven days, so dataInicial is one week before
        // dataFinal, both formatted as dd/MM/yyyy strings.
        calendarInicial.add(Calendar.DAY_OF_MONTH, -7);

        dataInicial = DateHelper.timeStampToBr(calendarInicial.getTimeInMillis(), "dd/MM/yyyy");
        dataFinal   = DateHelper.timeStampToBr(calendarFinal.getTimeInMillis(), "dd/MM/yyyy");

        // Opening without an "action" extra starts with empty filters; opening with one keeps the
        // values saved earlier.
        if(getIntent().getStringExtra("action") == null){
            resetPreferences();
        }

        initializeViews();
        syncBaixa();
    }

    /**
     * Each stored Baixa is turned into Gson JSON, then into a JSONObject, and posted on its own
     * thread. Connectivity is checked per item, so items are skipped while offline, and nothing
     * here removes them from BaixaDao. The spinner shown here is hidden in requestCompleted or
     * requestError.
     */
    private void syncBaixa(){
        List<Baixa> listBaixa = BaixaDao.getAll();
        if(listBaixa.size() > 0){
            for(Baixa baixa: listBaixa){
                if(Conexao.checkInternetConnection(this)){
                    progressBar.setVisibility(View.VISIBLE);
                    Map<String, String> headers = new ArrayMap<>();
                    headers.put("Token", Preferencias.getToken());
                    String json = gson.toJson(baixa);
                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final JSONObject requestBody = jsonObject;
                    // The network call runs off the UI thread, which is why the callbacks below
                    // use runOnUiThread to change the spinner.
                    new Thread(() -> {
                        // method 1 = POST
                        JsonRequest.jsonObjectRequest(
                                CorrespondenciasActivity.this,
                                1,
                                "https://apicorrespondencia.example/api/Correspondencia/Baixa",
                                requestBody,
                                headers,
                                CorrespondenciasActivity.this
                        );
                    }).start();
                }
            }
        }
    }

    private void initializeViews(){
        toolbar   = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        fabCorrespondenica = findViewById(R.id.correspondencia_fab);
        fabRastreio        = findViewById(R.id.rastreio_fab);
        fabMenu            = findViewById(R.id.fab_menu);
        progressBar        = findViewById(R.id.progress_circular);
        coordinatorLayout  = findViewById(R.id.coordinatorLayout);

        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.azul_claro), PorterDuff.Mode.SRC_IN);

        // Tapping the background closes an open menu. The touch listener returns false, so the
        // event still reaches the click listener and other handlers.
        fabMenu.setClosedOnTouchOutside(true);
        coordinatorLayout.setOnClickListener(view -> {
            if(fabMenu.isOpened()){
                fabMenu.close(true);
            }
        });
        coordinatorLayout.setOnTouchListener((view, motionEvent) -> {
            if(fabMenu.isOpened()){
                fabMenu.close(true);
            }
            return false;
        });

        setSupportActionBar(toolbar);
        getSupportActionBar();
        getSupportActionBar().setTitle(getString(R.string.correspondencias));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        configureTabs();

        // Any "atividade" extra containing "Entrega" opens the second page; an absent or different
        // value opens the first.
        String atividade = getIntent().getStringExtra("atividade");
        if(atividade != null){
            if(atividade.contains("Entrega")){
                viewPager.setCurrentItem(1);
            }else{
                viewPager.setCurrentItem(0);
            }
        }else{
            viewPager.setCurrentItem(0);
        }

        fabCorrespondenica.setOnClickListener(view -> {
            Intent intent = new Intent(CorrespondenciasActivity.this, UnidadeStepActivity.class);
            intent.putExtra(getString(R.string.action), getString(R.string.nova_correspondencia_action));
            startActivity(intent);
        });

        fabRastreio.setOnClickListener(view -> {
            Intent intent = new Intent(CorrespondenciasActivity.this, AtividadeStepActivity.class);
            // The tracking flow always starts with an empty correspondencia extra.
            intent.putExtra(getString(R.string.correspondencia), "");
            startActivity(intent);
        });
    }

    private void configureTabs(){
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.em_andamento)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.finalizadas)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setOnTabSelectedListener(this);
        tabAdapter = new CorrespondenciasTabAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this);
        // With two tabs, a limit of 2 keeps both pages created while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        // Keeps the tab indicator in step with swipes, while the tab listener set above moves the
        // pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    /**
     * A back press while the menu is open only closes it, without animation. The next press leaves
     * the screen and clears the filter preferences.
     */
    @Override
    public void onBackPressed() {
        if(fabMenu.isOpened()){
            fabMenu.close(false);
        } else{
            super.onBackPressed();
            resetPreferences();
        }
    }

    /**
     * Writes empty strings under the date-from, date-to, unit and status filter keys.
     */
    public void resetPreferences() {
        Preferencias.saveWithKeyValue(getString(R.string.dataDe), "");
        Preferencias.saveWithKeyValue(getString(R.string.dataAte), "");
        Preferencias.saveWithKeyValue(getString(R.string.unidade_string), "");
        Preferencias.saveWithKeyValue(getString(R.string.status), "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the menu without animation on every resume, so the screen never comes back with
        // it open.
        fabMenu.close(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_correspondencias, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_filter){
            Intent intentFilter = new Intent(CorrespondenciasActivity.this, FiltrosActivity.class);
            // The chosen filters come back in onActivityResult.
            startActivityForResult(intentFilter, REQUEST_CODE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        fabMenu.close(true);
        viewPager.setCurrentItem(tab.getPosition());
        // The floating menu is hidden on the delivered tab and shown on the other one.
        if(tab.getPosition() == ENTREGUES_POSITION){
            fabMenu.setVisibility(View.GONE);
        } else{
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The filter screen returns a CorrespondenciaRequest as JSON under "filtros", parsed once and
     * sent to both pages. setEntregues(true) is called only after the first page's makeRequest, so
     * at that call the flag is as the filter screen sent it, and the second page's call sees it
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            String request = data.getStringExtra("filtros");
            CorrespondenciaRequest correspondenciaRequest = gson.fromJson(request, CorrespondenciaRequest.class);


            novasCorrespondenciasFragment = (NovasCorrespondenciasFragments) viewPager.getAdapter().instantiateItem(viewPager, 0);
            novasCorrespondenciasFragment.makeRequest(correspondenciaRequest);

            entreguesFragments = (EntreguesFragments) viewPager.getAdapter().instantiateItem(viewPager, 1);
            correspondenciaRequest.setEntregues(true);
            entreguesFragments.makeRequest(correspondenciaRequest);
        }
    }

    @Override
    public void onRequestError(String error) {
        // The error arrives from a background thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(CorrespondenciasActivity.this, error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onRequestFinished(String response) {

    }

    /**
     * The first argument is parsed as a Baixa. A Synchronize task is started for "assinatura" and
     * another for "foto" when each image is present, so zero, one or two tasks start per reply.
     */
    @Override
    public void requestCompleted(String requestType, String context) {
        Baixa baixa = gson.fromJson(requestType, Baixa.class);
        if (baixa.getImageAssinatura() != null) {
            new Synchronize(baixa, "assinatura", CorrespondenciasActivity.this, progressBar).execute();
        }
        if (baixa.getImageDocumento() != null) {
            new Synchronize(baixa, "foto", CorrespondenciasActivity.this, progressBar).execute();
        }
        runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
    }

    @Override
    public void requestError(String requestType, String context) {
        runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
        Toast.makeText(CorrespondenciasActivity.this, requestType, Toast.LENGTH_SHORT).show();
    }
}
