/*
 * Lets the user pick a date range and a unit, then returns them to the caller as a JSON filter. On
 * creation the range defaults to the last seven days. Each date field opens a date dialog that
 * writes dd/MM/yyyy text, and the unit field starts a unit picker whose result comes back through
 * onActivityResult under request code 300. AplicarFiltro reads the three fields and stops with a
 * toast when DateHelper.compareTwoDates returns false. Otherwise it serialises a
 * CorrespondenciaRequest with Gson and finishes with RESULT_OK and the JSON under "filtroJson".
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia.UnidadeStepActivitySimplificadoActivity
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRequest
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.R
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar

class FiltroCorrespondenciaActivity : AppCompatActivity() {
    internal lateinit var toolbar: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filtro_correspondencia)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        supportActionBar!!.setTitle("Correspondência Filtro")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Runs before the listeners are set, so both date fields already hold text even if the
        // filter is applied without touching them.
        setDataPadrao()

        findViewById<EditText>(R.id.etUnidadeCorres).setOnClickListener {
            SelecionarUnidade()
        }
        findViewById<EditText>(R.id.dtDeCorres).setOnClickListener {
            SelecionarDataPicker("de")
        }
        findViewById<EditText>(R.id.dtAteCorres).setOnClickListener {
            SelecionarDataPicker("ate")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the unit picker's own request code together with RESULT_OK updates the field; a
        // cancelled pick leaves the previous unit in place.
        if ((requestCode == 300) && (resultCode == Activity.RESULT_OK)) {
            AtualizaValorUnidade(data!!.getStringExtra("Unidade").toString())
        }
    }

    fun setDataPadrao(){
        val mcurrentTime = Calendar.getInstance()
        // Same pattern as the picker's output and the one passed to compareTwoDates, so default
        // and picked dates are read the same way.
        val format = SimpleDateFormat("dd/MM/yyyy")
        var dataFinal = format.format(mcurrentTime.time)
        // Formatting the end date first and then subtracting gives a start seven days back;
        // Calendar rolls over month and year boundaries.
        mcurrentTime.add(Calendar.DATE, -7)
        var dataInicio = format.format(mcurrentTime.time)
        findViewById<EditText>(R.id.dtDeCorres).setText(dataInicio)
        findViewById<EditText>(R.id.dtAteCorres).setText(dataFinal)
    }

    fun SelecionarDataPicker(qualCampo: String){
        // The dialog always opens on today's date, whatever the field currently holds.
        val mcurrentTime = Calendar.getInstance()

        val year = mcurrentTime.get((Calendar.YEAR))
        val month = mcurrentTime.get((Calendar.MONTH))
        val day = mcurrentTime.get((Calendar.DAY_OF_MONTH))

        val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            var diaFormatado = ""
            // DatePickerDialog months are zero-based, so monthOfYear 2 with dayOfMonth 5 becomes
            // "05/03/" followed by the year.
            var mesFormatado = String.format("%02d", monthOfYear+1)
            diaFormatado = String.format("%02d", dayOfMonth)
            // qualCampo chooses which field gets the text; any value other than "de" or "ate"
            // changes neither field.
            if (qualCampo == "de") {
                findViewById<EditText>(R.id.dtDeCorres).setText("$diaFormatado/$mesFormatado/$year")

            }
            if (qualCampo == "ate") {
                findViewById<EditText>(R.id.dtAteCorres).setText("$diaFormatado/$mesFormatado/$year")

            }

        }, year, month, day)
        dpd.show()
    }
    fun SelecionarUnidade(){
        val intent = Intent(this, UnidadeStepActivitySimplificadoActivity::class.java)
        // Tells the picker which screen opened it.
        intent.putExtra("qualActivity", "FiltroCorrespondenciaActivity")
        // 300 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 300)
    }
    fun AtualizaValorUnidade(unidade: String){
        findViewById<EditText>(R.id.etUnidadeCorres).setText(unidade)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
    fun AplicarFiltro(view: View){
        val dtDe = findViewById<EditText>(R.id.dtDeCorres).text.toString()
        val dtAte = findViewById<EditText>(R.id.dtAteCorres).text.toString()
        val unidade = findViewById<EditText>(R.id.etUnidadeCorres).text.toString()
        // Both dates are passed as the text shown in the fields, using the dd/MM/yyyy pattern.
        val comparaData = DateHelper.compareTwoDates(dtDe, dtAte, "dd/MM/yyyy")
        if (!comparaData){
            Toast.makeText(this, "A data Inicial deve ser menor que a data final", Toast.LENGTH_SHORT).show()
            return
        }

        // The unit is passed as the field's text, which is empty if no unit was picked.
        val correspondenciaRequest = CorrespondenciaRequest(false, dtDe, dtAte, null, unidade)

        // Convert the request to a JSON String using Gson.
        var jsonString: String = Gson().toJson(correspondenciaRequest)


        val data = Intent()
        // The caller reads the filter from this extra and must use the same key.
        data.putExtra("filtroJson", jsonString)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

}
