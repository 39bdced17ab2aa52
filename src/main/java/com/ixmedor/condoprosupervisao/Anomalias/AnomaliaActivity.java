package com.ixmedor.condoprosupervisao.Anomalias;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixmedor.condoprosupervisao.Anomalias.Adapter.AnomaliasTabAdapter;
import com.ixmedor.condoprosupervisao.Anomalias.Fragment.AnomaliaPendenteFragment;
import com.ixmedor.condoprosupervisao.Anomalias.Fragment.AnomaliaRelacaoFragment;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.DateHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.MonetaryMask;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.AnomaliaRetorno;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity que gerencia o Tab Layout das anomalias (Pendentes e Relação)
 */
public class AnomaliaActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, Anomalias_click, GenericService.PostCommentResponseListener {

    AnomaliasTabAdapter tabAdapter;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    Map<String, String> header = new ArrayMap<>();
    /**
     * GenericService.request receives these as its method argument: cancel goes out as GET with
     * the id in the URL, and resolve goes out as POST with a parameter map.
     */
    final int METHOD_GET = 0, METHOD_POST = 1;
    /**
     * Kept so the async callbacks can reach the pending list and its progress bar. It is
     * reassigned whenever page 0 is looked up through the adapter.
     */
    AnomaliaPendenteFragment anomaliaPendenteFragment = null;
    AnomaliaRelacaoFragment anomaliaRelacaoFragment = null;
    /**
     * The anomaly being resolved. requestCompleted later adds this same object to the Relação
     * list, so it must not be replaced between sending and the reply.
     */
    Anomalia anomalia = new Anomalia();
    //A posição atual do item selecionado
    int posiitonSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anomalia);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);

        //Configurando a toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Anomalias");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        //Add Pendentes
        tabLayout.addTab(tabLayout.newTab().setText("Pendentes"));
        //Relação
        tabLayout.addTab(tabLayout.newTab().setText("Relação"));

        //Gravidade do Tab Layout
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Tab order fixes page indices: 0 is Pendentes and 1 is Relação. The code below relies on
        // these indices everywhere.
        final int tabCount = tabLayout.getTabCount();

        //Configurando o adapter envio como parâmetro a quantidade de abas a serem criadas
        tabAdapter = new AnomaliasTabAdapter(getSupportFragmentManager(), tabCount);

        //Setando o adapter para o View Pager
        viewPager.setAdapter(tabAdapter);

        //Configurando quem recebe as atualizações em caso de mudanças
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(this);

        //Obtendo a instância do fragment pendentes
        anomaliaPendenteFragment = (AnomaliaPendenteFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_item, menu);

        // Configurando a SearchView
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        //Implementando os Listeners
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The same text filters both lists, whichever tab is visible.
                searchPendentes(s);
                searchRelacao(s);
                // Returning false leaves the SearchView to perform its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchPendentes(s);
                searchRelacao(s);
                return false;
            }
        });

        //Implementando o OnCloseListener
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // An empty query clears the filter on both lists when the search is closed.
                searchPendentes("");
                searchRelacao("");
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pesquisa o texto informado na lista de relação das anomalias
     */
    public void searchRelacao(String s) {
        // Page 1 is the Relação tab, following the tab order set in onCreate.
        anomaliaRelacaoFragment = (AnomaliaRelacaoFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        anomaliaRelacaoFragment.search(s);
    }

    public void searchPendentes(String s){
        anomaliaPendenteFragment = (AnomaliaPendenteFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        anomaliaPendenteFragment.search(s);
    }

    //Usado para que ao clicar na seta no canto superior da Activity, volte para a tela anterior
    @Override
    public boolean onSupportNavigateUp() {
        // Back finishes this screen, so up navigation returns to whatever screen opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //#region implements OnTabSelectedListener
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    //#endregion

    /**
     * Abri a Activity para a criação de uma nova anomalia
     */
    public void novaAnomalia(View v) {
        startActivity(new Intent(this, NovaAnomalia.class));
    }

    //#region Implements da Interface Anomalias_click
    @Override
    public void onCancelClick(Object object, final int position) {

        // Remembered so requestCompleted knows which row to remove once the server answers.
        posiitonSelected = position;

        final Anomalia anomalia = (Anomalia) object;

        //Só pode ser cancelada uma anomalia que estiver pendente
        if (viewPager.getCurrentItem() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //Mensagem do Alert
            builder.setMessage("Deseja realmente cancelar a anomalia?");

            //Definindo a ação para o botão "Sim" do alert
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Se usuario confirmar a opção cancelar
                    //Obtendo a URL para requisição para cancelar a anomalia
                    final String URL = Constantes.CANCELAR + String.valueOf(anomaliaPendenteFragment.mAdapter.getmDataset().resultados.get(position).getId());

                    //Setando o Token para ser enviador no Header da requisição
                    header.put("Token", Preferencias.getToken());

                    //Setando a ProgressBar para Visible
                    anomaliaPendenteFragment.progressBar.setVisibility(View.VISIBLE);

                    //Fazendo a chamada do serviço
                    Thread threadCancelar = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request runs off the UI thread. The reply arrives in
                            // requestCompleted or requestError.
                            GenericService.request(AnomaliaActivity.this, METHOD_GET, URL, AnomaliaActivity.this, null, header);
                        }
                    });
                    threadCancelar.start();
                }
            });
            //Definindo a ação para o botão "Não" do alert
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Recolocando o item na mesma posição e dando um notifyDataSetChanged para que o adapter leia novamente a lista
                    anomaliaPendenteFragment.mAdapter.removeItem(position);
                    anomaliaPendenteFragment.mAdapter.addItem(anomalia, position);
                    anomaliaPendenteFragment.mAdapter.notifyDataSetChanged();
                }
            });
            AlertDialog dialog = builder.create();
            //Exibindo o Alert
            dialog.show();
        }
    }

    /**
     * Chamado quando o usuario clica no botao "Resolver" de alguma anomalia pendente
     */
    @Override
    public void onResolvedClick(Object object, final int position) {
        //Esse evento só se aplica a anomalias pendentes
        if (viewPager.getCurrentItem() == 0) {
            anomalia = (Anomalia) object;

            //Inflando a View
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_anomalia, null);
            //Obtendo as referências dos componentes
            final EditText editData = view.findViewById(R.id.edit_data);
            final EditText editHora = view.findViewById(R.id.edit_hora);
            final EditText editCusto = view.findViewById(R.id.edit_custo);
            final EditText editObs = view.findViewById(R.id.edit_obs);
            final Button btnGravar = view.findViewById(R.id.btn_gravar);
            Button btnCancelar = view.findViewById(R.id.btn_cancelar);

            //Setando a data e hora atuais
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. For example, month index 2 with day 7
            // shows as 07/03/yyyy.
            editData.setText(String.format("%02d/%02d/%04d", calendar.get(Calendar.DAY_OF_MONTH), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.YEAR)));
            // Prefilled with the current time in HH:mm. Both fields are already non-empty when the
            // dialog opens.
            editHora.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

            //Array para guardar a data e hora escolhidas
            //- Item 0 -> Data
            //- Item 1 -> Hora
            final String[] dataRes = new String[2];

            //Mascara para os campos de moeda
            final MonetaryMask monetaryMask = new MonetaryMask(editCusto);
            editCusto.addTextChangedListener(monetaryMask);

            //Implementando o OnCLick para setar a data
            editData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Obtendo a instancia atual datas
                    final Calendar myCalendar = Calendar.getInstance();

                    //Executado quando o usuario clicar no OK do DatePickerDialog
                    final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            //Quando o usuario clicar em ok, será setado a data recebida por parâmetros
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            //Formato da data para exibir no EditText
                            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            dataRes[0] = simpleDateFormat.format(myCalendar.getTime());

                            //Setando no EditText da data
                            editData.setText(dataRes[0]);
                        }
                    };
                    //Exibindo o alert para escolher a data
                    new DatePickerDialog(AnomaliaActivity.this, datePicker, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            //Implementando o OnCLick para setar a hora
            editHora.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Obtendo a instancia atual da hora
                    final Calendar myCalendar = Calendar.getInstance();
                    int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = myCalendar.get(Calendar.MINUTE);

                    //Executado quando o usuario clicar no OK do TimePickerDialog
                    final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            //Aplicando a hora na instancia do calendar e em seguida formatando no formato padrao
                            myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            myCalendar.set(Calendar.MINUTE, selectedMinute);
                            myCalendar.set(Calendar.SECOND, 0);
                            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                            // Pads to two digits so the field keeps the HH:mm format. For example,
                            // 9h5 becomes "09:05".
                            String hour = StringUtils.leftPad(String.valueOf(myCalendar.get(Calendar.HOUR_OF_DAY)), 2, "0");
                            String minute = StringUtils.leftPad(String.valueOf(myCalendar.get(Calendar.MINUTE)), 2, "0");
                            //Setando no EditText de hora formatada
                            editHora.setText(hour + ":" + minute);
                            dataRes[1] = hour + ":" + minute + ":00";
                        }
                    };
                    //Exibindo o alert para escolher a hora
                    new TimePickerDialog(AnomaliaActivity.this, timePickerListener, hour, minute, true).show();
                }
            });

            //Instânciando o AlertDialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder((this));
            alertDialog.setView(view);
            final AlertDialog dialog = alertDialog.create();

            //Botão gravar do AlertDialog
            btnGravar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only date and time are required. Cost and notes may be empty.
                    if (!editData.getText().toString().equals("") && !editHora.getText().toString().equals("")) {
                        // Stored only when saving is attempted, so cancelling the dialog leaves
                        // the previous selection untouched.
                        posiitonSelected = position;
                        //Setando os valores neste modelo
                        anomalia.setDataResolucao(editData.getText().toString());
                        anomalia.setHoraResolucao(editHora.getText().toString());
                        // The cost is stored without the currency mask, as produced by
                        // MonetaryMask.valorSemMascara.
                        anomalia.setCusto(String.valueOf(monetaryMask.valorSemMascara(editCusto.getText().toString())));
                        anomalia.setObservacao(editObs.getText().toString());
                        anomalia.setStatus("Resolvida");

                        //Validando as datas
                        if (!DateHelper.compareTwoDates(String.format("%s %s", anomalia.getDataInicio(), anomalia.getHoraInicio()), String.format("%s %s", anomalia.getDataResolucao(), anomalia.getHoraResolucao()))) {
                            //Ocultando a ProgressBar
                            anomaliaPendenteFragment.progressBar.setVisibility(View.INVISIBLE);

                            Toast.makeText(AnomaliaActivity.this, "Data e hora de término não podem ser anteriores ao início.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //Adicionando o token ao header
                        header.put("Token", Preferencias.getToken());

                        //Criando o map de parâmetros
                        final ArrayMap<String, String> params = new ArrayMap<>();
                        // Only these four values go to the server. The notes are kept on the model
                        // alone.
                        params.put("Controle", String.valueOf(anomalia.getId()));
                        params.put("DataTermino", anomalia.getDataResolucao());
                        params.put("HoraTermino", anomalia.getHoraResolucao());
                        params.put("Custo", anomalia.getCusto());
                        // The Relação row reads the cost with a comma decimal, as the server sends it.
                        anomalia.setCusto(anomalia.getCusto().replace(".", ","));

                        //Setando a ProgressBar para visivel
                        anomaliaPendenteFragment.progressBar.setVisibility(View.VISIBLE);

                        Thread threadCancelarAnomalia = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //Chamando o serviço de resolver a anomalia via POST
                                GenericService.request(AnomaliaActivity.this, METHOD_POST, Constantes.RESOLVER, AnomaliaActivity.this, params, header);
                            }
                        });
                        threadCancelarAnomalia.start();
                        //Fechando o Dialog
                        dialog.dismiss();
                    } else {
                        Toast.makeText(AnomaliaActivity.this, "Preencha todos os campos para finalizar a anomalia.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //Botão cancelar do AlertDialog
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Editar uma anomalia
     */
    @Override
    public void onEditClick(Object object) {
        Anomalia anomalia = (Anomalia) object;
        //Convertendo o modelo para Json
        Gson gson = new Gson();
        // The receiving activity gets the model as a JSON string under the "anomalia" key.
        startActivity(new Intent(this, EditAnomaliaActivity.class).putExtra("anomalia", gson.toJson(anomalia)));
    }

    //#endregion
    //#region Implements da Interface GenericService
    @Override
    public void requestCompleted(String resp, String tipoRequisicao) {
        //Iremos ter o retorno dos dois tipos de requisição (Resolver e Cancelar)
        //Caso o tipoRequisicao seja igual a Cancelada
        if (tipoRequisicao.contains("Cancelada")) {
            //Convertendo a resposta do serviço
            AnomaliaRetorno anomaliaRetorno = new Deserialize().deserialize(resp, AnomaliaRetorno.class);
            if (anomaliaRetorno.isResultado()) {
                //Removendo da lista
                anomaliaPendenteFragment.mAdapter.removeItem(posiitonSelected);
                anomaliaPendenteFragment.mAdapter.notifyDataSetChanged();
                // When the last pending row is gone, the empty-list message is shown.
                if (anomaliaPendenteFragment.mAdapter.getItemCount() < 1) {
                    anomaliaPendenteFragment.txtNoData.setVisibility(View.VISIBLE);
                }
                Toast.makeText(AnomaliaActivity.this, "Anomalia cancelada com sucesso!", Toast.LENGTH_SHORT).show();
            } else {
                // Only the first server message is shown. This assumes the error list is not
                // empty.
                requestError(anomaliaRetorno.getMensagemErro().get(0));
            }
            //Caso o tipoRequisicao seja igual a Resolvida
        } else if (tipoRequisicao.contains("Resolvida")) {
            //Convertendo a resposta do serviço
            AnomaliaRetorno anomaliaRetorno = new Deserialize().deserialize(resp, AnomaliaRetorno.class);
            if (anomaliaRetorno.isResultado()) {
                //Obtendo a instancia do fragmento pendente e da relação
                anomaliaPendenteFragment = (AnomaliaPendenteFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                AnomaliaRelacaoFragment anomaliaRelacaoFragment = (AnomaliaRelacaoFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
                //Removendo da lista
                anomaliaPendenteFragment.mAdapter.removeItem(posiitonSelected);
                //Adicionar na lista de anomalias resolvidas
                anomaliaRelacaoFragment.adapter.addItem(0, anomalia);
                Toast.makeText(AnomaliaActivity.this, "Anomalia finalizada com sucesso!", Toast.LENGTH_SHORT).show();
                if (anomaliaPendenteFragment.mAdapter.getItemCount() < 1) {
                    anomaliaPendenteFragment.txtNoData.setVisibility(View.VISIBLE);
                }
            } else {
                requestError(anomaliaRetorno.getMensagemErro().get(0));
            }
        }

        // Posted to the UI thread so the bar is hidden whichever thread delivers the callback.
        // This runs for both request types, on success and failure alike.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Ocultando a ProgressBar
                anomaliaPendenteFragment.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String error) {
        // A null error falls back to a generic message.
        if (error == null) {
            Toast.makeText(this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Ocultando a ProgressBar
                anomaliaPendenteFragment.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
    //#endregion
}
