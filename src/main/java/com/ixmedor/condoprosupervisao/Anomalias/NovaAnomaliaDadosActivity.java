/*
 * Screen that registers a new anomaly against one patrimony item received as a JSON-style
 * "patrimonio" intent extra. onCreate shows the item, then starts a background GET for the
 * standard anomalies of that item, sending a shared token header. requestCompleted fills the
 * spinner with a "Selecione" placeholder first and an "Outro" entry last; picking "Outro" opens a
 * dialog that inserts free text just before it. Start date and time default to now, while the end
 * date and time exist only once chosen in the pickers. Saving checks the selection and the start
 * and end times, builds a form map and POSTs it on a background thread. A successful reply returns
 * to AnomaliaActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import androidx.core.content.ContextCompat;

import com.ixmedor.condoprosupervisao.Anomalias.Helper.DateHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.MonetaryMask;
import com.ixmedor.condoprosupervisao.Anomalias.Helper.PicassoHelper;
import com.ixmedor.condoprosupervisao.Anomalias.Model.Anomalia;
import com.ixmedor.condoprosupervisao.Anomalias.Model.AnomaliasPadrao;
import com.ixmedor.condoprosupervisao.Anomalias.Model.ListaAnomaliasPadrao;
import com.ixmedor.condoprosupervisao.Anomalias.Model.NovaAnomaliaRetorno;
import com.ixmedor.condoprosupervisao.Anomalias.Model.PatrimonioModel;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Inspecoes.Helpers.Deserialize;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.GenericService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NovaAnomaliaDadosActivity extends AppCompatActivity implements GenericService.PostCommentResponseListener, AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    /**
     * Slot 0 holds a "dd/MM/yyyy" date and slot 1 an "HH:mm" time, written by the picker
     * callbacks; the save handler reads start values from the text fields instead.
     */
    String[] dataInicio = new String[2];
    /**
     * Stays null until the end pickers are used, so the save handler sends an end date and time
     * only when both slots were filled.
     */
    String[] dataTermino = new String[2];

    TextView txtPatrimonio;
    EditText inicioData, inicioHora, terminoData, terminoHora, custo, observacao;
    Spinner spinner;
    Button btnGravar;
    ImageView imageview;
    PatrimonioModel patrimonioModel;
    ProgressBar progress;
    /**
     * Stays null until the standard-anomaly response arrives; the save loop looks up ids in its
     * resultado.
     */
    ListaAnomaliasPadrao anomalias;
    /**
     * Spinner entries: "Selecione" at index 0, filtered standard descriptions, any typed custom
     * entries, and "Outro" always last.
     */
    ArrayList<String> anomaliasList;
    /**
     * Null until the list response arrives, which is why the save handler checks it before reading
     * the selection.
     */
    ArrayAdapter anomaliasAdapter;
    MonetaryMask monetaryMask;

    /**
     * Carries the Token header from Preferencias for both the list GET and the save POST; it is
     * filled once in onCreate before either thread starts.
     */
    final Map<String, String> headerAnomalias = new ArrayMap<>();

    /**
     * Method codes handed to GenericService.request: 0 for the list GET, 1 for the save POST.
     */
    final int METHOD_GET = 0;
    final int METHOD_POST = 1;
    String URL_POST = "Anomalias/Cadastrar";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_anomalia_dados);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Nova Anomalia");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageview = findViewById(R.id.img_patrimonio);
        txtPatrimonio = findViewById(R.id.txt_patrimonio);

        spinner = findViewById(R.id.spinner_anomalia);

        inicioData = findViewById(R.id.edit_data_inicio);
        inicioHora = findViewById(R.id.edit_hora_inicio);

        terminoData = findViewById(R.id.edit_data_termino);
        terminoHora = findViewById(R.id.edit_hora_termino);

        custo = findViewById(R.id.edit_custo);
        observacao = findViewById(R.id.edit_obs);

        btnGravar = findViewById(R.id.btn_gravar);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        String model = intent.getStringExtra("patrimonio");

        // The item's controle number keys both the list URL and the ControlePatrimonio form field.
        patrimonioModel = new Deserialize().deserialize(model, PatrimonioModel.class);
        getSupportActionBar().setSubtitle(patrimonioModel.getDescricao());

        // An empty image string shows the placeholder drawable directly; otherwise PicassoHelper
        // loads the image with that same placeholder.
        if (!patrimonioModel.getImagem().equals("")) {
            PicassoHelper.downloadImage(this, R.drawable.ambiente_sem_foto, imageview, patrimonioModel.getImagem());
        } else {
            imageview.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ambiente_sem_foto));
        }
        txtPatrimonio.setText(patrimonioModel.getPatrimonio());

        headerAnomalias.put("Token", Preferencias.getToken());
        // Appends the control number straight to the prefix, so controle 42 gives the prefix
        // followed by "42".
        final String URL = String.format("%s%d", Constantes.ANOMALIAS_PADRAO, patrimonioModel.getControle());

        progress.setVisibility(View.VISIBLE);

        // The request runs off the UI thread; its outcome returns through requestCompleted or
        // requestError on this activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
               GenericService.request(NovaAnomaliaDadosActivity.this, METHOD_GET, URL, NovaAnomaliaDadosActivity.this, null, headerAnomalias);
            }
        }).start();

        spinner.setOnItemSelectedListener(this);
        Calendar myCalendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1: month index 2 is shown as "03". Day and
        // month are zero-padded to two digits.
        inicioData.setText(String.format("%02d/%02d/%d", myCalendar.get(Calendar.DAY_OF_MONTH), myCalendar.get(Calendar.MONTH) + 1, myCalendar.get(Calendar.YEAR)));
        // Uses the 24-hour field, so 9:07 in the evening shows as "21:07".
        inicioHora.setText(String.format("%02d:%02d", myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE)));

        //PICKERS INICIO
        inicioData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh Calendar per click opens the picker on today, not on the value already
                // in the field.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog mDatePicker = new DatePickerDialog(NovaAnomaliaDadosActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // setDate writes the formatted date into the field and returns the same
                        // text for the slot.
                        dataInicio[0] = setDate(year, month, day, c, inicioData);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();
            }
        });

        inicioHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();

                TimePickerDialog tpd = new TimePickerDialog(NovaAnomaliaDadosActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The chosen time goes both into the field and into dataInicio[1].
                        dataInicio[1] = setHour(hourOfDay, minute, c, inicioHora);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

                tpd.show();
            }
        });

        //PICKERS TERMINO
        terminoData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();

                DatePickerDialog mDatePicker = new DatePickerDialog(NovaAnomaliaDadosActivity.this, new DatePickerDialog.OnDateSetListener() {
                    // when dialog box is closed, below method will be called.
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // Only this callback and the end-time callback fill dataTermino, so the
                        // end fields are sent only after both dialogs were confirmed.
                        dataTermino[0] = setDate(year, month, day, c, terminoData);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                mDatePicker.show();
            }
        });

        terminoHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The locale only changes the Calendar's week rules; the hour and minute read from
                // it are the current ones as in the other pickers.
                final Calendar c = Calendar.getInstance(Locale.forLanguageTag("pt-BR"));

                TimePickerDialog tpd = new TimePickerDialog(NovaAnomaliaDadosActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        dataTermino[1] = setHour(hourOfDay, minute, c, terminoHora);
                    }

                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

                tpd.show();
            }
        });

        // The mask is kept in a field because the save handler later uses it to turn the masked
        // text back into a value.
        monetaryMask = new MonetaryMask(custo);
        custo.addTextChangedListener(monetaryMask);

        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress.setVisibility(View.VISIBLE);

                // Index 0 is the "Selecione" placeholder and the last index is "Outro", so both
                // are refused. With ["Selecione","Vazamento","Outro"] only position 1 passes;
                // after adding "Poste" it becomes ["Selecione","Vazamento","Poste","Outro"] and
                // positions 1 and 2 pass.
                if (anomaliasAdapter != null && spinner.getSelectedItemPosition() != 0 && spinner.getSelectedItemPosition() != (anomaliasAdapter.getCount() - 1)) {
                    if (!inicioData.getText().toString().equals("") && !inicioHora.getText().toString().equals("")) {

                        try {

                            Anomalia anomalia = new Anomalia();
                            anomalia.setDataInicio(inicioData.getText().toString());
                            anomalia.setHoraInicio(inicioHora.getText().toString());

                            // Date and time are joined as "dd/MM/yyyy HH:mm" for DateHelper; a
                            // false result stops the save with the future-time message.
                            if (!DateHelper.dateByToday(String.format("%s %s", anomalia.getDataInicio(), anomalia.getHoraInicio()))) {
                                progress.setVisibility(View.INVISIBLE);
                                Toast.makeText(NovaAnomaliaDadosActivity.this, "Data e hora de início não podem ser futuras!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String anomaliaSelecionada = spinner.getSelectedItem().toString();
                            // The selected text is always sent as DescricaoOutra, whether it is a
                            // standard description or a typed one.
                            anomalia.setAnomalia(anomaliaSelecionada);

                            // For a standard entry the id comes from the resultado item whose
                            // description matches exactly. A typed entry matches no description,
                            // so the id keeps the Anomalia default; a failure during the lookup
                            // sets it to 0.
                            for (int i = 0; i < anomaliasList.size(); i++) {
                                if (!anomaliasList.get(i).equals("Selecione") && !anomaliasList.get(i).contains("Outr") && anomaliasList.get(i).equals(anomaliaSelecionada)) {
                                    try {
                                        for (AnomaliasPadrao obj : anomalias.resultado) {
                                            if (obj.getDescricao().equals(anomaliaSelecionada)) {
                                                anomalia.setId(obj.getId());
                                                break;
                                            }
                                        }
                                    } catch(Exception e) {
                                        anomalia.setId(0);
                                    }
                                }
                            }

                            // The end pair is checked against the start only when both were
                            // picked; otherwise both are sent as empty strings.
                            if (dataTermino[0] != null && dataTermino[1] != null) {
                                anomalia.setDataResolucao(dataTermino[0]);
                                anomalia.setHoraResolucao(dataTermino[1]);

                                // Both sides use the same "dd/MM/yyyy HH:mm" form; a false result
                                // from DateHelper stops the save with the end-before-start
                                // message.
                                if (!DateHelper.compareTwoDates(String.format("%s %s", anomalia.getDataInicio(), anomalia.getHoraInicio()), String.format("%s %s", anomalia.getDataResolucao(), anomalia.getHoraResolucao()))) {
                                    progress.setVisibility(View.INVISIBLE);
                                    Toast.makeText(NovaAnomaliaDadosActivity.this, "Data e hora de término não podem ser anteriores ao início.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {
                                anomalia.setDataResolucao("");
                                anomalia.setHoraResolucao("");
                            }

                            if (custo.getText().toString() != "0" && custo.getText().toString() != "") {
                                // The masked text goes through monetaryMask.valorSemMascara and
                                // its result is sent as text.
                                anomalia.setCusto(String.valueOf(monetaryMask.valorSemMascara(custo.getText().toString())));
                            }

                            if (observacao.getText().toString() != "") {
                                anomalia.setObservacao(observacao.getText().toString());
                            }

                            // Every field is turned to text with String.valueOf; for a null value
                            // that yields the text "null".
                            final Map<String, String> anomaliasParams = new ArrayMap<>();
                            anomaliasParams.put("ControlePatrimonio", String.valueOf(patrimonioModel.getControle()));
                            anomaliasParams.put("IdAnomaliaPadrao", String.valueOf(anomalia.getId()));
                            anomaliasParams.put("DescricaoOutra", String.valueOf(anomalia.getAnomalia()));
                            anomaliasParams.put("DataInicio", String.valueOf(anomalia.getDataInicio()));
                            anomaliasParams.put("HoraInicio", String.valueOf(anomalia.getHoraInicio()));
                            anomaliasParams.put("DataTermino", String.valueOf(anomalia.getDataResolucao()));
                            anomaliasParams.put("HoraTermino", String.valueOf(anomalia.getHoraResolucao()));
                            anomaliasParams.put("Observacao", String.valueOf(anomalia.getObservacao()));
                            anomaliasParams.put("Custo", String.valueOf(anomalia.getCusto()));

                            progress.setVisibility(View.VISIBLE);

                            // The POST runs off the UI thread; the progress bar stays visible
                            // until a callback hides it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    GenericService.request(NovaAnomaliaDadosActivity.this, METHOD_POST, Constantes.CADASTRAR, NovaAnomaliaDadosActivity.this, anomaliasParams, headerAnomalias);
                                }
                            }).start();

                        } catch (Exception e) {
                            // Any exception while building the record is caught here, so the bar
                            // is hidden and a generic message shown instead of crashing the click
                            // handler.
                            e.printStackTrace();
                            progress.setVisibility(View.INVISIBLE);
                            Toast.makeText(NovaAnomaliaDadosActivity.this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(NovaAnomaliaDadosActivity.this, "Selecione a data e a hora de início.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    Toast.makeText(NovaAnomaliaDadosActivity.this, "Selecione a anomalia.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Writes the picked time into the given Calendar and field and returns the same text.
     * StringUtils.leftPad gives two digits, so hour 7 and minute 5 yield "07:05".
     */
    private String setHour(int hourOfDay, int minute, Calendar calendar, EditText editText) {
        String hora, minutos;

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");

        hora = StringUtils.leftPad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2, "0");
        minutos = StringUtils.leftPad(String.valueOf(calendar.get(Calendar.MINUTE)), 2, "0");
        editText.setText( hora + ":" + minutos);

        return hora + ":" + minutos;
    }

    /**
     * The month comes zero-based from DatePickerDialog, matching Calendar.MONTH; day 5 with month
     * 2 formats as "05/03/" followed by the year. The field and the return value get the same
     * text.
     */
    private String setDate(int year, int month, int day, Calendar calendar, EditText editText) {

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        editText.setText(sdf.format(calendar.getTime()));
        return sdf.format(calendar.getTime());

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Performs a back navigation, then defers to the default handling for its return value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void requestCompleted(String response, String url) {

        // Only the list GET URL contains this text, so this branch handles the spinner data.
        if (url.contains("ObterAnomaliasPadrao")) {

            anomalias = new Deserialize().deserialize(response, ListaAnomaliasPadrao.class);

            anomaliasList = new ArrayList<>();

            anomaliasList.add("Selecione");

            // Standard entries whose description contains "outr" in any case are left out, and a
            // single "Outro" is added at the end. Example: "Vazamento" and "Outros" give
            // ["Selecione","Vazamento","Outro"].
            for (AnomaliasPadrao obj : anomalias.resultado) {
                if (!obj.getDescricao().toLowerCase().contains("outr")) {
                    anomaliasList.add(obj.getDescricao());
                }
            }

            anomaliasList.add("Outro");
            anomaliasAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, anomaliasList);
            spinner.setAdapter(anomaliasAdapter);
        } else if (url.equals("Cadastrar")) {
            NovaAnomaliaRetorno retorno = new Deserialize().deserialize(response, NovaAnomaliaRetorno.class);

            if (retorno.isResultado()) {
                Toast.makeText(NovaAnomaliaDadosActivity.this, "Anomalia criada com sucesso!", Toast.LENGTH_SHORT).show();

                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing AnomaliaActivity and removes the
                // screens above it; finish also closes this one.
                Intent i = new Intent(NovaAnomaliaDadosActivity.this, AnomaliaActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
                finish();

            } else {
                progress.setVisibility(View.INVISIBLE);
                // Shows only the first error message from the reply.
                Toast.makeText(NovaAnomaliaDadosActivity.this, "Erro: " + retorno.getMensagensErro().get(0), Toast.LENGTH_SHORT).show();
            }
        }

        // Posted to the UI thread so the bar is hidden whichever branch ran.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void requestError(String error) {

        // A null error falls back to the generic message.
        if (error == null) {
            Toast.makeText(this, "Ocorreu um erro!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Reacts only to the "Outro" entry, which is the literal appended last in requestCompleted;
     * every other pick is left for the save handler to read.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getSelectedItem() == "Outro") {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Digite a anomalia");

            final EditText input = new EditText(this);
            // A 60dp width is turned into pixels for the current screen, e.g. 120 px at density
            // 2.0.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources().getDisplayMetrics())), LinearLayout.LayoutParams.WRAP_CONTENT);
            input.setLayoutParams(lp);
            builder.setView(input);

            builder.setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (!input.getText().toString().equals("")) {
                        // Drops "Outro", adds the typed text, then puts "Outro" back so it stays
                        // last; size-2 then selects the new entry.
                        anomaliasList.remove(anomaliasList.size()-1);
                        anomaliasList.add(input.getText().toString());
                        anomaliasList.add("Outro");
                        anomaliasAdapter.notifyDataSetChanged();
                        spinner.setAdapter(anomaliasAdapter);
                        spinner.setSelection(anomaliasList.size()-2);
                    } else {
                        // Empty input goes back to "Selecione", which the save handler refuses.
                        spinner.setSelection(0);
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
