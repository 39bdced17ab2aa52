/*
 * Lets the user edit an existing anomaly record: it reads the anomaly passed in the launching
 * intent, reloads it from the server and fills the form from that reply. It also fetches the
 * standard anomaly descriptions for the asset to fill the spinner. GenericService runs each
 * request on its own thread and reports back through requestCompleted or requestError, which tell
 * the replies apart by URL. The gravar button handler checks the form, copies the picked values
 * into the shared anomalia object and posts it to the edit endpoint. On success it returns to
 * AnomaliaActivity, clearing the activities above it.
 */
package com.ixmedor.condoprosupervisao.Anomalias;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Anomalias.Helper.DateHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.MonetaryMask;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.PicassoHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.AnomaliaObterRetorno;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomalias;
import com.ixmedor.condoprosupervisao.Anomalias.Model.NovaAnomaliaRetorno;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EditAnomaliaActivity extends AppCompatActivity implements GenericService.PostCommentResponseListener {
    Toolbar toolbar;
    ImageView imageview;
    TextView txtPatrimonio;
    MonetaryMask monetaryMask;

    Spinner spinner;
    EditText inicioData, inicioHora, terminoData, terminoHora;
    EditText custo, observacao;

    ProgressBar progress;

    /**
     * Shared record: first taken from the intent, then replaced by the server copy in
     * requestCompleted, and changed in place by gravar before posting.
     */
    Anomalia anomalia;
    /**
     * Stays null until the standard-list reply arrives; gravar refuses to save while it is null.
     */
    ListaAnomalias anomalias;
    /**
     * Spinner contents: index 0 is the "Selecione" placeholder and the last index is always
     * "Outro"; the entries in between are standard or typed descriptions.
     */
    ArrayList<String> anomaliasList;
    ArrayAdapter anomaliasAdapter;
    /**
     * Index 0 holds the picked date (dd/MM/yyyy) and index 1 the picked time (HH:mm:ss); both stay
     * null until the user picks them in this screen.
     */
    String[] dataISelecionada = new String[2];
    String[] dataFSelecionada = new String[2];
    String[] dataInicio = new String[2];
    Deserialize deserialize;

    /**
     * One header map is reused by every request, so the token put here goes with the GET calls and
     * with the edit POST.
     */
    final Map<String, String> headerAnomalias = new ArrayMap<>();

    /**
     * Passed to GenericService.request to choose between a GET and a POST.
     */
    final int METHOD_GET = 0;
    final int METHOD_POST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_anomalia);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageview = (ImageView) findViewById(R.id.img_patrimonio);
        txtPatrimonio = (TextView) findViewById(R.id.txt_patrimonio);
        spinner = (Spinner) findViewById(R.id.spinner_anomalia);
        inicioData = (EditText) findViewById(R.id.edit_data_inicio);
        inicioHora = (EditText) findViewById(R.id.edit_hora_inicio);
        terminoData = (EditText) findViewById(R.id.edit_data_termino);
        terminoHora = (EditText) findViewById(R.id.edit_hora_termino);
        custo = (EditText) findViewById(R.id.edit_custo);
        observacao = (EditText) findViewById(R.id.edit_obs);
        progress = (ProgressBar) findViewById(R.id.edit_anomalias_progress);

        deserialize = new Deserialize();
        anomalia = deserialize.deserialize(getIntent().getStringExtra("anomalia"), Anomalia.class);

        headerAnomalias.put("Token", Preferencias.getToken());
        // Asks for the current server copy of the anomaly by id; its reply is handled in the
        // "Obter?" branch of requestCompleted.
        final String URL = Constantes.OBTER + anomalia.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(EditAnomaliaActivity.this,METHOD_GET, URL, EditAnomaliaActivity.this, null, headerAnomalias);
            }
        }).start();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Editar Anomalia");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //seta a mascara de dinheiro
        monetaryMask = new MonetaryMask(custo);
        custo.addTextChangedListener(monetaryMask);

        //exibe o progress
        progress.setVisibility(View.VISIBLE);

        //obtem a lista de anomalias existentes
        final String URL_ANOMALIAS_PADRAO = Constantes.ANOMALIAS_PADRAO + anomalia.getIdPatrimonio();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GenericService.request(EditAnomaliaActivity.this,METHOD_GET , URL_ANOMALIAS_PADRAO, EditAnomaliaActivity.this, null, headerAnomalias);

            }
        }).start();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Picking the trailing "Outro" entry opens a dialog where the user can type a
                // free-text anomaly.
                if(parent.getSelectedItem() == "Outro") {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(EditAnomaliaActivity.this);
                    alert.setTitle("Digite a anomalia");

                    final EditText input = new EditText(EditAnomaliaActivity.this);

                    // Sets the input width to 60dp, converted to pixels for the current screen
                    // density.
                    input.setLayoutParams(
                            new LinearLayout.LayoutParams(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())),
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    alert.setView(input);

                    alert.setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A non-empty entry goes just before "Outro". The adapter wraps
                            // anomaliasList itself, so its add and remove calls change that list.
                            // Example: [Selecione, A, B, Outro] becomes [Selecione, A, B, typed,
                            // Outro], size 5, and size-2 = 3 selects the typed entry.
                            if(!input.getText().toString().equals("")) {
                                anomaliasAdapter.remove("Outro");
                                anomaliasAdapter.add(input.getText().toString());
                                anomaliasAdapter.add("Outro");
                                anomaliasAdapter.notifyDataSetChanged();
                                spinner.setAdapter(anomaliasAdapter);
                                spinner.setSelection(anomaliasList.size()-2);
                            }
                            else {
                                // An empty entry falls back to the placeholder, so gravar will
                                // refuse to save until a real anomaly is chosen.
                                spinner.setSelection(0);
                            }
                        }
                    });

                    alert.show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //all click listeners para obtencao da data e hora
        inicioData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker opens on the current date and time; the same Calendar is then set to
                // the picked values by setSelectDate or setSelectHour.
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(EditAnomaliaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dataISelecionada[0] = setSelectDate(year, month, dayOfMonth, calendar, inicioData);
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        inicioHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                new TimePickerDialog(EditAnomaliaActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker startPicker, int hourOfDay, int minute) {
                        dataISelecionada[1] = setSelectHour(hourOfDay, minute, calendar, inicioHora);
                    }
                },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true).show();
            }
        });

        terminoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(EditAnomaliaActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dataFSelecionada[0] = setSelectDate(year, month, dayOfMonth, calendar, terminoData);
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        terminoHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                new TimePickerDialog(EditAnomaliaActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker startPicker, int hourOfDay, int minute) {
                        dataFSelecionada[1] = setSelectHour(hourOfDay, minute, calendar, terminoHora);
                    }
                },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true).show();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp(){
        // Handles the toolbar Up arrow by doing the same as the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void gravar(View v) {
        // Blocks saving until the standard list has loaded, and while the placeholder (position 0)
        // or "Outro" (the last position) is selected.
        if(anomaliasList == null || anomalias == null || spinner.getSelectedItemPosition() == 0 || spinner.getSelectedItemPosition() == anomaliasList.size()-1) {
            progress.setVisibility(View.INVISIBLE);
            Toast.makeText(EditAnomaliaActivity.this, "Selecione a anomalia.", Toast.LENGTH_SHORT).show();
        }
        else {
            if(!inicioData.getText().toString().equals("") && !inicioHora.getText().toString().equals("")) {
                // The start date and time are joined with a space before DateHelper checks them;
                // the else branch reports a false result as a start in the future.
                if(DateHelper.dateByToday(String.format("%s %s", inicioData.getText().toString(), inicioHora.getText().toString()))) {
                    // The start fields of anomalia are only replaced if the user picked them in
                    // this screen; otherwise the values loaded from the server are kept.
                    if(dataISelecionada[0] != null) anomalia.setDataInicio(dataISelecionada[0]);
                    if(dataISelecionada[1] != null) anomalia.setHoraInicio(dataISelecionada[1]);

                    String anomaliaSelecionada = spinner.getSelectedItem().toString();

                    anomalia.setAnomalia(anomaliaSelecionada);
                    // Typed text has no standard id.
                    anomalia.setIdAnomaliaPadrao(0);
                    // If a standard description matches the selected text, its id is used; with
                    // more than one match, the last one wins.
                    for(int i = 0; i < anomalias.resultados.size(); i++) {
                        if(anomalias.resultados.get(i).getDescricao().equals(anomaliaSelecionada)) {
                            anomalia.setIdAnomaliaPadrao(anomalias.resultados.get(i).getId());
                        }
                    }

                    // The resolution date and time are only replaced when both were picked in this
                    // screen; picking just one of them leaves both unchanged.
                    if(dataFSelecionada[0] != null && dataFSelecionada[1] != null) {
                        anomalia.setDataResolucao(dataFSelecionada[0]);
                        anomalia.setHoraResolucao(dataFSelecionada[1]);
                    }

                    // The monetary mask is removed before the cost is stored, so the server gets
                    // the plain number and not the formatted text.
                    if(!custo.getText().toString().equals(""))
                        anomalia.setCusto(String.valueOf(monetaryMask.valorSemMascara(custo.getText().toString())));

                    if(observacao.getText().toString() != "")
                        anomalia.setObservacao(observacao.getText().toString());

                    // The token is read again just before saving, so the POST carries the value
                    // stored now rather than the one read in onCreate.
                    headerAnomalias.put("Token", Preferencias.getToken());

                    // These form fields make up the body of the POST to the edit endpoint. The
                    // anomaly text goes as DescricaoOutra even when a standard id was found.
                    final Map<String, String> params = new ArrayMap<>();
                    params.put("ControleAnomalia", String.valueOf(anomalia.getId()));
                    params.put("IdAnomaliaPadrao", String.valueOf(anomalia.getIdAnomaliaPadrao()));
                    params.put("DescricaoOutra", anomalia.getAnomalia());

                    params.put("DataInicio", anomalia.getDataInicio());
                    params.put("HoraInicio", anomalia.getHoraInicio());

                    params.put("DataResolvido", anomalia.getDataResolucao());
                    params.put("HoraResolvido", anomalia.getHoraResolucao());

                    params.put("Observacao", anomalia.getObservacao());
                    params.put("Custo", anomalia.getCusto());

                    // The progress bar stays visible until requestCompleted or requestError hides
                    // it.
                    progress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GenericService.request(EditAnomaliaActivity.this,METHOD_POST, Constantes.EDITAR, EditAnomaliaActivity.this, params, headerAnomalias);
                        }
                    }).start();
                }
                else {
                    progress.setVisibility(View.INVISIBLE);
                    Toast.makeText(this, "Data e hora de início não podem ser futuras!", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "Selecione a data e a hora de início.", Toast.LENGTH_SHORT).show();}
        }
    }

    /**
     * DatePicker months start at zero, and so does Calendar.MONTH, so the month can be set without
     * adjusting it. The same dd/MM/yyyy text is both shown in the field and returned.
     */
    private String setSelectDate(int year, int month, int dayOfMonth, Calendar calendar, EditText data) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        data.setText(dateFormat.format(calendar.getTime()));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Shows only hours and minutes but returns them with seconds added. Example: hour 9, minute 5
     * shows "09:05" and returns "09:05:00".
     */
    private String setSelectHour(int hour, int min, Calendar calendar, EditText hora) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // leftPad makes single-digit values two digits long, for example 7 becomes "07".
        String horario = StringUtils.leftPad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2, "0");
        String minuto = StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MINUTE)), 2, "0");

        hora.setText(horario + ":" + minuto);
        return horario + ":" + minuto+":00";
    }

    @Override
    public void requestCompleted(String response, String url) {
        // Each branch below is chosen by a substring of the request URL; the checks are separate
        // ifs, so a URL that matches more than one runs each matching branch.
        if(url.contains("Obter?")) {
            AnomaliaObterRetorno retornoObter = deserialize.deserialize(response, AnomaliaObterRetorno.class);
            if(retornoObter.getMensagensErro().size() < 1){
                // The server copy replaces the intent copy, so gravar later builds its request
                // from the server's fields.
                anomalia = retornoObter.getResultado();

                getSupportActionBar().setSubtitle(anomalia.getPatrimonio());
                // If the record has no image path, the local placeholder image is shown instead of
                // downloading one.
                if(!anomalia.getImagem().equals("")) {
                    PicassoHelper.downloadImage(
                            EditAnomaliaActivity.this,
                            R.drawable.ambiente_sem_foto,
                            imageview,
                            anomalia.getImagem());
                }
                else {
                    imageview.setImageResource(R.drawable.ambiente_sem_foto);
                }

                txtPatrimonio.setText(anomalia.getPatrimonio());

                inicioData.setText(anomalia.getDataInicio());
                inicioHora.setText(anomalia.getHoraInicio());

                terminoData.setText(anomalia.getDataResolucao());
                terminoHora.setText(anomalia.getHoraResolucao());

                // A missing cost counts as zero, so the number parsing below always has a value.
                if(anomalia.getCusto() == null) anomalia.setCusto("0");
                DecimalFormat decimalFormat = new DecimalFormat("##,###,###,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
                decimalFormat.setMinimumFractionDigits(2);
                decimalFormat.setParseBigDecimal(true);

                // The comma is turned into a dot so Double.valueOf can parse the value, which is
                // then shown in Brazilian format. Example: "1234,5" gives 1234.5, shown as
                // "1.234,50".
                custo.setText(decimalFormat.format(Double.valueOf(anomalia.getCusto().replace(",", "."))));

                observacao.setText(anomalia.getObservacao());
            }
            else {
                Toast.makeText(this, retornoObter.getMensagensErro().get(0).toString(), Toast.LENGTH_SHORT).show();
            }
        }

        if(url.contains("ObterAnomaliasPadrao")) {
            // Standard descriptions that contain "outr" (any case) are left out, because the list
            // already ends with a single "Outro" entry added by hand.
            anomalias = deserialize.deserialize(response, ListaAnomalias.class);
            anomaliasList = new ArrayList<>();

            anomaliasList.add("Selecione");
            // This loop variable hides the anomalia field only inside the loop; the matching loop
            // below uses the field again.
            for (Anomalia anomalia : anomalias.resultados) {
                if(!anomalia.getDescricao().toLowerCase().contains("outr"))
                    anomaliasList.add(anomalia.getDescricao());
            }
            anomaliasList.add("Outro");
            anomaliasAdapter = new ArrayAdapter(EditAnomaliaActivity.this, android.R.layout.simple_spinner_dropdown_item, anomaliasList);
            spinner.setAdapter(anomaliasAdapter);

            // Selects the entry that matches the current record's description, using whichever
            // copy of the record the field holds when this reply arrives; with no match, the
            // placeholder stays selected.
            for(int i=0; i<=anomaliasList.size()-1;i++) {
                if(anomalia.getDescricao().equals(anomaliasList.get(i))) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        if(url.contains("Editar")) {
            deserialize = new Deserialize();
            NovaAnomaliaRetorno retorno = deserialize.deserialize(response, NovaAnomaliaRetorno.class);
            // On success it goes back to AnomaliaActivity with CLEAR_TOP and closes this screen;
            // on failure the first server error message goes to requestError.
            if(retorno.isResultado()) {
                Toast.makeText(EditAnomaliaActivity.this, "Anomalia editada com sucesso!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(EditAnomaliaActivity.this, AnomaliaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            else {
                requestError((String) retorno.getMensagensErro().get(0));
            }
        }

        // The progress bar is hidden after every reply, whichever branch handled it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String e) {
        // A null error message is replaced with a generic error toast.
        if (e == null) {
            Toast.makeText(EditAnomaliaActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(EditAnomaliaActivity.this, e, Toast.LENGTH_SHORT).show();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

}
