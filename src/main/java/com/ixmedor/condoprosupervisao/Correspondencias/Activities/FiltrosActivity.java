/*
 * Lets the user pick a date range, a unit and a status for filtering mail, and returns the choice
 * to the caller as JSON. initViews sets a default range of the last seven days up to today.
 * configureFields starts a background GET for the status list; when it returns, requestCompleted
 * builds the spinner with a "Selecione" placeholder at position 0, and fillData restores the
 * values saved in Preferencias. aplicar checks the dates and publishResults returns a
 * CorrespondenciaRequest, saves the fields and finishes. The undo menu item clears the saved
 * values and reloads the list.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias.UnidadeStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Atividades;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.AtividadesLista;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Map;

public class FiltrosActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener
{

    Toolbar toolbar;
    AppCompatEditText editDataDe;
    AppCompatEditText editDataAte;
    AppCompatEditText editUnidade;
    Spinner spinnersStatus;
    /**
     * Null until the first status response arrives. fillData reads it, which is why fillData is
     * only called from requestCompleted.
     */
    ArrayAdapter spinnerAdapter;
    ProgressBar progressBar;
    Gson gson = new Gson();

    /**
     * calendarInicial and calendarFinal back the two date fields, and the pickers change them.
     * calendarHoje stays at the moment the screen opened and caps the pickers.
     */
    Calendar calendarInicial = Calendar.getInstance();
    Calendar calendarFinal = Calendar.getInstance();
    Calendar calendarHoje = Calendar.getInstance();

    private String dataInicial;
    private String dataFinal;
    private String unidade;
    private String status;
    /**
     * Marks the unit picker's result so onActivityResult can tell it apart.
     */
    public static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros);

        initViews();
    }

    private void initViews()
    {
        toolbar = findViewById(R.id.toolbar);
        editDataDe = findViewById(R.id.editDataDe);
        editDataAte = findViewById(R.id.editDataAte);
        editUnidade = findViewById(R.id.editUnidade);
        spinnersStatus = findViewById(R.id.spinner);
        progressBar = findViewById(R.id.progrress_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.filtrar));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Moves the start seven days back; for example, the 10th of a month becomes the 3rd.
        calendarInicial.add(Calendar.DAY_OF_MONTH, -7);

        dataInicial = DateHelper.timeStampToBr(calendarInicial.getTimeInMillis(), "dd/MM/yyyy");
        dataFinal = DateHelper.timeStampToBr(calendarFinal.getTimeInMillis(), "dd/MM/yyyy");

        configureFields();
    }

    /**
     * Attaches the three field listeners and requests the status list. The undo action calls this
     * again, which replaces the listeners and fetches the list once more.
     */
    private void configureFields()
    {
        editDataDe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                configureDatePicker(editDataDe, calendarInicial);
            }
        });

        editDataAte.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                configureDatePicker(editDataAte, calendarFinal);
            }
        });

        editUnidade.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(FiltrosActivity.this, UnidadeStepActivity.class);
                intent.putExtra(getString(R.string.action), getString(R.string.filtrar_unidade));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // The request runs off the main thread, and its result comes back through requestCompleted
        // or requestError.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new ArrayMap<>();
                params.put("Token", Preferencias.getToken());

                // 0 = GET
                JsonRequest.jsonObjectRequest(
                        FiltrosActivity.this,
                        0,
                        "https://api.example/api/Correspondencia/Atividades/Lista",
                        null,
                        params, FiltrosActivity.this);

            }
        }).start();


    }

    /**
     * Saved values take priority. The dates fall back to the current defaults, while status and
     * unidade use the getter without a default. A status is matched to the spinner by description;
     * if nothing matches, the spinner keeps its current selection.
     */
    private void fillData()
    {
        dataInicial = Preferencias.getStringByKey(getString(R.string.dataDe), dataInicial);
        dataFinal = Preferencias.getStringByKey(getString(R.string.dataAte), dataFinal);
        status = Preferencias.getStringByKey(getString(R.string.status));
        unidade = Preferencias.getStringByKey(getString(R.string.unidade_string));

        editDataDe.setText(dataInicial);
        editDataAte.setText(dataFinal);
        editUnidade.setText(unidade);

        if (status.equals(""))
        {
            spinnersStatus.setSelection(0);
        } else
        {
            for (int i = 0; i < spinnerAdapter.getCount(); i++)
            {
                Atividades atividades = (Atividades) spinnerAdapter.getItem(i);
                if (atividades.getDescricao().equals(status))
                {
                    spinnersStatus.setSelection(i);
                    break;
                }
            }
        }

    }

    /**
     * Opens the picker at the given calendar's date. On selection it updates that same calendar
     * and writes the date as dd/MM/yyyy. The picker's month is zero-based, hence the +1: month 0,
     * day 5 is written as "05/01/" followed by the year.
     */
    public void configureDatePicker(final AppCompatEditText editText, final Calendar calendar)
    {
        DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                editText.setText(String.format("%02d/%02d/%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Dates after the moment the screen opened cannot be picked.
        mDatePickerDialog.getDatePicker().setMaxDate(calendarHoje.getTimeInMillis());

        mDatePickerDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filtro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Blanks the four saved keys, then rebuilds the dates from calendarInicial and
        // calendarFinal. Those calendars hold any dates picked earlier, so this is not always the
        // seven-day default. configureFields then refetches the list, and its response hides the
        // progress bar shown here.
        if (item.getItemId() == R.id.action_undo)
        {
            Preferencias.saveWithKeyValue(getString(R.string.dataDe), "");
            Preferencias.saveWithKeyValue(getString(R.string.dataAte), "");
            Preferencias.saveWithKeyValue(getString(R.string.unidade_string), "");
            Preferencias.saveWithKeyValue(getString(R.string.status), "");

            dataInicial = DateHelper.timeStampToBr(calendarInicial.getTimeInMillis(), "dd/MM/yyyy");
            dataFinal = DateHelper.timeStampToBr(calendarFinal.getTimeInMillis(), "dd/MM/yyyy");

            progressBar.setVisibility(View.VISIBLE);

            editDataDe.setText(dataInicial);
            editDataAte.setText(dataFinal);
            editUnidade.setText("");
            // Index 0 is the "Selecione" placeholder, meaning no status filter.
            spinnersStatus.setSelection(0, true);

            configureFields();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result from the unit picker is used. Its "unidade" extra goes into the field,
        // where aplicar and saveItens read it.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            String loteamento = data.getStringExtra("unidade");
            editUnidade.setText(loteamento);
        }
    }

    @Override
    public void requestCompleted(String response, String requestUrl)
    {
        AtividadesLista lista = gson.fromJson(response, AtividadesLista.class);

        // The adapter is built from the response list, and the placeholder is inserted at position
        // 0. The adapter must be set before fillData, which searches it.
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lista.getRetorno());
        spinnerAdapter.insert(new Atividades("Selecione"), 0);
        spinnersStatus.setAdapter(spinnerAdapter);
        fillData();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FiltrosActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String error, String requestUrl)
    {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FiltrosActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reads the fields. With both dates set, it alerts when compareTwoDates returns false and the
     * two strings differ; equal dates always pass. With only an end date, it alerts. With only a
     * start date, the end becomes today. With neither, it publishes with no dates.
     */
    public void aplicar(View view)
    {
        dataInicial = editDataDe.getText().toString();
        dataFinal = editDataAte.getText().toString();
        unidade = editUnidade.getText().toString();
        // Reset first so the placeholder, or no selection at all, leaves the status empty.
        status = "";

        String status_spinner = "";
        if (spinnersStatus.getSelectedItem() != null) status_spinner = spinnersStatus.getSelectedItem().toString();

        if (status_spinner != null)
        {
            if (!status_spinner.equals("Selecione"))
                status = status_spinner;
        }

        if (!dataInicial.equals("") && !dataFinal.equals(""))
        {
            if (!DateHelper.compareTwoDates(dataInicial, dataFinal, "dd/MM/yyyy") && !dataInicial.equals(dataFinal))
            {
                showAlert("A data inicial deve ser anterior a data final.");
            } else
            {
                publishResults();
            }

        } else if (dataInicial.equals("") && !dataFinal.equals(""))
        {
            showAlert("É necessário preencher a data inicial para aplicar o filtro de data.");
        } else if (!dataInicial.equals("") && dataFinal.equals(""))
        {
            // Today's date is used only in the result. The end field stays blank, so saveItens
            // stores a blank end date.
            dataFinal = DateHelper.timeStampToBr(Calendar.getInstance().getTimeInMillis(), "dd/MM/yyyy");
            publishResults();
        } else
        {
            publishResults();
        }
    }

    public void showAlert(String mensagem)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filtrar");
        builder.setMessage(mensagem);
        builder.setPositiveButton("Fechar", null);
        builder.create().show();
    }

    /**
     * Reads the fields themselves, not the fields of this class, and stores the placeholder as "",
     * so fillData later selects index 0 for it.
     */
    private void saveItens()
    {
        Preferencias.saveWithKeyValue(getString(R.string.dataDe), editDataDe.getText().toString());
        Preferencias.saveWithKeyValue(getString(R.string.dataAte), editDataAte.getText().toString());
        Preferencias.saveWithKeyValue(getString(R.string.unidade_string), editUnidade.getText().toString());
        String _status = "";
        if (spinnersStatus.getSelectedItem() != null)
        {
            String selecionado = spinnersStatus.getSelectedItem().toString();
            if (!"Selecione".equals(selecionado)) _status = selecionado;
        }
        Preferencias.saveWithKeyValue(getString(R.string.status), _status);
    }

    /**
     * Serializes the filter under "filtros", sets RESULT_OK, and saves the fields before finish()
     * closes the screen.
     */
    public void publishResults()
    {
        CorrespondenciaRequest correspondenciaRequest = new CorrespondenciaRequest(false, dataInicial, dataFinal, status, unidade);
        String correspondenciaStr = gson.toJson(correspondenciaRequest);

        Intent it = new Intent();
        it.putExtra("filtros", correspondenciaStr);
        setResult(RESULT_OK, it);
        saveItens();
        finish();
    }
}
