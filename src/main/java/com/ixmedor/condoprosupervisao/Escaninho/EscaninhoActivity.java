/*
 * Hosts the three-tab Escaninho screen (coleta, historico, relacao) in a ViewPager that is kept in
 * step with a TabLayout in both directions. The options menu is stored when it is created, so tab
 * changes can show or hide its first two items. Its search view forwards every query to the
 * fragment at position 2, and the filter action opens a date-range dialog that sends the chosen
 * range to the fragment at position 1. The dtinicio and dtFim fields carry that range from the
 * dialog's pickers to its save button. As a request listener, a non-null response replaces all
 * locally stored records with the parsed list.
 */
package com.ixmedor.condoprosupervisao.Escaninho;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixmedor.condoprosupervisao.Escaninho.Adapters.TabEscaninhoAdapter;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.Fragments.HistoricoFragment;
import com.ixmedor.condoprosupervisao.Escaninho.Fragments.RelacaoFrament;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SincronizarHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Model.FiltroCalendario;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class EscaninhoActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, JsonRequest.PostCommentResponseListener {

    TabLayout tabLayout;
    TabEscaninhoAdapter tabAdapter;
    ViewPager viewPager;
    Toolbar toolbar;
    Gson gson = new Gson();
    /**
     * Start and end dates as dd/MM/yyyy text. configureModal resets them each time the dialog
     * opens, and the pickers overwrite them.
     */
    String dtinicio, dtFim;
    /**
     * Defaults for the dialog: seven days ago and today. The pickers open on these values, and
     * picking a date does not change them.
     */
    Calendar calendar, calendarFinal;
    /**
     * Null until onCreateOptionsMenu runs; onTabSelected checks it before touching any menu item.
     */
    Menu mMenu;




    final Map<String, String> header = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaninho);

              initView();
    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.escaninho));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        configureTabs();
    }

    private void configureTabs(){
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.coleta)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.historico)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.relacao)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter receives the tab count of 3, so pages and tabs share positions 0 to 2.
        tabAdapter = new TabEscaninhoAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        // A limit of 2 keeps all three pages alive, so the fragments at positions 1 and 2 fetched
        // through instantiateItem stay the ones on screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        // Swiping the pager moves the tab indicator; tapping a tab moves the pager through
        // onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);

        // Se a activity for chamada e venha marcada qual tab deve chamar, faço o setCurrentItem

        String tab = getIntent().getStringExtra("tab");

        // Only the extras "coleta" and "relacao" choose a page; any other value, or no extra,
        // leaves the pager on its default page.
        if(tab != null && tab.equals("coleta")){
            viewPager.setCurrentItem(0);
        }

        if(tab != null && tab.equals("relacao")){
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        // O menu ainda pode não ter sido criado quando a tab é selecionada no onCreate
        if(mMenu == null){
            return;
        }

        // Item 0 is shown only on page 1 and item 1 only on page 2; for example, selecting page 0
        // hides both.
        if(viewPager.getCurrentItem() == 1){
            mMenu.getItem(0).setVisible(true);
        }
        else{
            mMenu.getItem(0).setVisible(false);
        }

        if(viewPager.getCurrentItem() == 2){
            mMenu.getItem(1).setVisible(true);
        }
        else{
            mMenu.getItem(1).setVisible(false);
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_escaninho, menu);
        mMenu = menu;

        // Pegar a instancia do search manager e configurar o searchview

        SearchManager searchManager = (SearchManager) getSystemService(this.SEARCH_SERVICE);

        // The search view comes from the action_search item. Both submitting and typing filter the
        // relacao list at once.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchRelacao(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                searchRelacao(query);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    // Metodo para pegar a instancia do fragmente enquanto pesquisa e envia a query para instancia

    private void searchRelacao(String query){
        // Asks the pager's adapter for the page-2 item and casts it to RelacaoFrament. This relies
        // on position 2 being the relacao tab added in configureTabs.
        RelacaoFrament fragmentToShow = (RelacaoFrament) viewPager.getAdapter().instantiateItem(viewPager,2);
        fragmentToShow.filter(query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Caso seja solicitado abrir o filtro de datas do histórico

        if(item.getItemId() == R.id.action_filter){
            configureModal();
        }

        // Every item, including action_filter, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Abre o modal do histórico

    public void configureModal(){

        AlertDialog alert;
        AlertDialog.Builder builder;
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.modal_filter_data, null);

        ImageView imgClose = view.findViewById(R.id.img_close);
        Button btnGravar = view.findViewById(R.id.btn_gravar);
        EditText edtInicio = view.findViewById(R.id.edit_data_inicio);
        EditText edtFim = view.findViewById(R.id.edit_data_final);

        // Final copies so the anonymous picker listeners can write into these fields.
        final EditText editInicio = edtInicio;
        final EditText editFinal = edtFim;

        // Instanciando o objeto calendar

        calendar = Calendar.getInstance();
        // Moves the start default back seven days, so the initial range covers the past week up to
        // today.
        calendar.add(Calendar.DAY_OF_WEEK, -7);
        calendarFinal = Calendar.getInstance();

        // Pegando a data, mês e ano

        dtinicio = String.format("%02d/%02d/%d", calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, hence the +1: day 5 with month index 2 is formatted as
        // 05/03/ followed by the four-digit year.
        dtFim = String.format("%02d/%02d/%d", calendarFinal.get(Calendar.DAY_OF_MONTH),
                calendarFinal.get(Calendar.MONTH)+1, calendarFinal.get(Calendar.YEAR));

        edtInicio.setText(dtinicio);
        editFinal.setText(dtFim);

        edtInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result overwrites both the visible text and dtinicio, which the
                // save button reads. The picker opens on the default start date, not on the last
                // date picked.
                DatePickerDialog data = new DatePickerDialog(EscaninhoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        editInicio.setText(String.format("%02d/%02d/%d", dayOfMonth, month+1, year));

                        dtinicio = String.format("%02d/%02d/%d", dayOfMonth, month+1, year);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                data.show();

            }
        });

        editFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the end date, writing dtFim.
                DatePickerDialog dataFinal = new DatePickerDialog(EscaninhoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        editFinal.setText(String.format("%02d/%02d/%d", dayOfMonth, month+1, year));

                        dtFim = String.format("%02d/%02d/%d", dayOfMonth, month+1, year);
                    }
                }, calendarFinal.get(Calendar.YEAR), calendarFinal.get(Calendar.MONTH), calendarFinal.get(Calendar.DAY_OF_MONTH));
                dataFinal.show();
            }
        });

        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The dialog is created before the close and save listeners are set because both dismiss
        // this instance.
        alert = builder.create();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever dtinicio and dtFim hold at click time, either the defaults or the
                // picked values.
                FiltroCalendario filtro = new FiltroCalendario(dtinicio, dtFim);

                // Sends the range to the fragment at page 1, the historico tab, which makes its
                // own request.
                HistoricoFragment historicoFragment = (HistoricoFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
                historicoFragment.makeRequest(filtro);
                alert.dismiss();
            }
        });

        alert.show();

    }

    @Override
    public void requestCompleted(String response, String nameServico) {
        // A null response leaves the stored records untouched.
        if(response != null){
            SincronizarHelper sincronizarHelper = new SincronizarHelper();
            EscaninhoCrud crudEscaninho = new EscaninhoCrud();

            // All stored records are removed first, so the stored set is replaced by the parsed
            // list; an empty list leaves nothing stored.
            crudEscaninho.DeletarTodos();

            ArrayList<ModelTelaCadastro> lstEscaninho = sincronizarHelper.TratarDados(response);

            for(int i = 0; i < lstEscaninho.size(); i++){
                ModelTelaCadastro escaninho = (ModelTelaCadastro) lstEscaninho.get(i);
                // Each item is saved as its Gson JSON text.
                crudEscaninho.Gravar(gson.toJson(escaninho));
            }
        }
    }

    @Override
    public void requestError(String message, String nameServico) {
        // Errors are only shown as a short toast, and stored data is not changed.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
