/*
 * Shows common-area consumption readings as a list or a chart in one container, and filters them
 * by date range and by search text. onCreate attaches the list fragment. The toolbar icons swap
 * between the two fragments, and the String field fragment records which one is shown. The filter
 * dialog fills its fields from the saved "dataInicio"/"dataFinal" preferences, or else from a
 * default range ending at the calendar date. Saving sends the range to both fragments and stores
 * it. onStop and onDestroy clear the stored range, so it lasts only while the screen stays
 * visible.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity

import android.app.DatePickerDialog
import android.app.SearchManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.ixmedor.condoprosupervisao.Consumo.Fragment.ChartLeituraComumFragment
import com.ixmedor.condoprosupervisao.Consumo.Fragment.LeituraComumFragment
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R

import java.util.Calendar

class LeituraComumActivity : AppCompatActivity() {
    internal lateinit var toolbar: Toolbar
    internal lateinit var searchView: SearchView
    internal lateinit var listIcon: ImageView
    internal lateinit var chartIcon: ImageView
    /**
     * The fragment instances are created once in onCreate and reused on every swap, so the search
     * box and filter dialog always reach the same objects.
     */
    internal lateinit var leituraComumFragment: LeituraComumFragment
    internal lateinit var chartLeituraComumFragment: ChartLeituraComumFragment
    /**
     * Set only in onCreateOptionsMenu, so the icon click handlers need the menu to have been
     * created before they run.
     */
    internal lateinit var mMenu: Menu

    internal var dtinicio: String = ""
    internal var dtFim: String = ""
    /**
     * Holds "leitura" while the list is shown and "grafico" while the chart is shown. The click
     * handlers compare against these exact strings.
     */
    internal var fragment: String = "leitura"

    /**
     * End date for the filter dialog. It starts as the moment the activity was created, and the
     * end picker moves it to the chosen day.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Start date for the filter dialog. It is reset to six months before now each time the dialog
     * opens.
     */
    val calendarInicial: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leitura_comum)
        toolbar = findViewById(R.id.toolbar)
        listIcon = findViewById(R.id.btn_list)
        chartIcon = findViewById(R.id.btn_chart)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = intent.getStringExtra("Consumo")
        supportActionBar!!.subtitle = "Área Comum"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Both fragments receive this activity in their constructors. The same args bundle is
        // handed to each so they see the same Controle and Consumo extras.
        leituraComumFragment = LeituraComumFragment(this)
        chartLeituraComumFragment = ChartLeituraComumFragment(this)
        val args = Bundle()
        args.putString("Controle", intent.getStringExtra("Controle"))
        args.putString("Consumo", intent.getStringExtra("Consumo"))
        leituraComumFragment.arguments = args
        // Only the list fragment is attached at start, matching the initial value of fragment. The
        // chart fragment is attached on its first chart tap. Replacing drops the fragment a
        // recreated screen brings back, so one list shows.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_leitura_recycler, leituraComumFragment).commit()
        chartLeituraComumFragment.arguments = args
    }

    fun listIconClick(view: View){
        // The guard makes a repeated tap on the active icon do nothing, so the fragment is not
        // replaced again.
        if(fragment != "leitura"){
            fragment = "leitura"
            listIcon.setColorFilter(ContextCompat.getColor(this, R.color.padrao))
            chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey))
            // Shows the second item of the menu again; the chart tap hides it.
            mMenu.getItem(1).isVisible = true

            val args = Bundle()
            args.putString("Controle", intent.getStringExtra("Controle"))
            leituraComumFragment.arguments = args

            supportFragmentManager.beginTransaction().replace(R.id.fragment_leitura_recycler, leituraComumFragment).commit()
        }
    }

    fun chartIconClick(view: View){
        if(fragment != "grafico"){
            fragment = "grafico"
            listIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey))
            chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.padrao))
            // Hides the second menu item while the chart is shown.
            mMenu.getItem(1).isVisible = false


            val args = Bundle()
            args.putString("Controle", intent.getStringExtra("Controle"))
            args.putString("Consumo", intent.getStringExtra("Consumo"))
            chartLeituraComumFragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.fragment_leitura_recycler, chartLeituraComumFragment).commit()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_filtro_consumo, menu)
        mMenu = menu

        // Associate searchable configuration with the SearchView
        val menuItem = menu.findItem(R.id.action_search)
        searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // The searchable info comes from this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                // mAdapter may be null before the list has loaded. The safe calls make the query a
                // no-op then.
                leituraComumFragment.mAdapter?.filter?.filter(s)
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true
            }

            override fun onQueryTextChange(s: String): Boolean {
                leituraComumFragment.mAdapter?.filter?.filter(s)
                // The list filters on every keystroke as well as on submit, so typing alone
                // narrows it.
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_filter -> {
                val inflater = LayoutInflater.from(this)
                val v = inflater.inflate(R.layout.modal_filter_data, null)
                val close: ImageView = v.findViewById(R.id.img_close)
                val btnSalvar: Button = v.findViewById(R.id.btn_gravar)
                val dataInicio: EditText = v.findViewById(R.id.edit_data_inicio)
                val dataFinal: EditText = v.findViewById(R.id.edit_data_final)

                // Worked example: the start default is now minus six months. Calendar.MONTH is
                // zero-based, so index 2 is formatted as "03", and "%02d" pads day 5 to "05".
                calendarInicial.timeInMillis = System.currentTimeMillis()
                calendarInicial.add(Calendar.MONTH, -6)
                dtinicio = String.format("%02d/%02d/%d", calendarInicial.get(Calendar.DAY_OF_MONTH), calendarInicial.get(Calendar.MONTH) + 1, calendarInicial.get(Calendar.YEAR))
                dtFim    = String.format("%02d/%02d/%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))

                var preferenceStartDate = Preferencias.getStringByKey("dataInicio")
                var preferenceEndDate = Preferencias.getStringByKey("dataFinal")
                // An empty stored value means nothing is saved, either because nothing was saved
                // yet or because onStop/onDestroy cleared it, so the computed default is used.
                if(preferenceStartDate == ""){
                    dataInicio.setText(dtinicio)
                } else {
                    dataInicio.setText(preferenceStartDate)
                }
                if (preferenceEndDate == ""){
                    dataFinal.setText(dtFim)
                } else {
                    dataFinal.setText(preferenceEndDate)
                }




                dataInicio.setOnClickListener {

                    // The picker opens on calendarInicial's date. After a pick, calendarInicial is
                    // set from the text just written, so reopening the picker starts at the chosen
                    // day.
                    val datePickerInicial = DatePickerDialog(this@LeituraComumActivity, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        dataInicio.setText(String.format("%02d/%02d/%d", dayOfMonth, month + 1, year))

                        val myFormat = "dd/MM/yyyy"
                        // The pattern must match the "%02d/%02d/%d" text written just above for
                        // DateHelper to read it back.
                        calendarInicial.timeInMillis = DateHelper.getTimeStamp(dataInicio.text.toString(), myFormat)
                    }, calendarInicial.get(Calendar.YEAR), calendarInicial.get(Calendar.MONTH), calendarInicial.get(Calendar.DAY_OF_MONTH))

                    datePickerInicial.show()
                }


                dataFinal.setOnClickListener {

                    // Mirrors the start picker, but keeps the end date in calendar, which also
                    // feeds dtFim the next time the dialog opens.
                    val datePickerFinal = DatePickerDialog(this@LeituraComumActivity, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        dataFinal.setText(String.format("%02d/%02d/%d", dayOfMonth, month + 1, year))

                        val myFormat = "dd/MM/yyyy"
                        calendar.timeInMillis = DateHelper.getTimeStamp(dataFinal.text.toString(), myFormat)
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

                    datePickerFinal.show()
                }

                val getBuilder = AlertDialog.Builder(this)
                getBuilder.setView(v)
                val dialog: AlertDialog = getBuilder.create()



                close.setOnClickListener{
                    dialog.dismiss()
                }

                // Sends the range to both fragments, even when only one is attached, so switching
                // views keeps the same filter. The raw dd/MM/yyyy texts are passed and stored.
                btnSalvar.setOnClickListener{
                    leituraComumFragment.filter(
                        dataInicio.text.toString(),
                        dataFinal.text.toString()
                    )
                    chartLeituraComumFragment.filter(
                        dataInicio.text.toString(),
                        dataFinal.text.toString()
                    )
                    Preferencias.saveWithKeyValue("dataInicio", dataInicio.text.toString())
                    Preferencias.saveWithKeyValue("dataFinal", dataFinal.text.toString())
                    dialog.dismiss()
                }

                dialog.show()
            }
        }
        // The filter case shows its dialog and still hands the item to super, as does any other
        // item.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onStart() {
        super.onStart()
        // Portrait is requested again on every start, not just once.
        requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing here too covers the case where the activity is destroyed.
        Preferencias.saveWithKeyValue("dataInicio", "")
        Preferencias.saveWithKeyValue("dataFinal", "")
    }

    override fun onStop() {
        super.onStop()
        // Clearing on stop means a saved range is lost once the screen leaves view, and the next
        // dialog falls back to the six-month default.
        Preferencias.saveWithKeyValue("dataInicio", "")
        Preferencias.saveWithKeyValue("dataFinal", "")
    }
}
