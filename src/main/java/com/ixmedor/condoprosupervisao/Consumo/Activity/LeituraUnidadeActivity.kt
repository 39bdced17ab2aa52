/*
 * Shows one unit's readings in a single container that switches between a list fragment and a
 * chart fragment, and lets the user narrow both by a date range. onCreate builds both fragments
 * once and gives them the "Controle" extra. The icon handlers swap the fragments and toggle menu
 * item 1, which needs onCreateOptionsMenu to have stored mMenu first. The filter dialog fills in
 * saved or default dates, and its confirm button sends the range to both fragments and saves it.
 * onStop and onDestroy clear the saved range, so it lasts only while the screen stays in the
 * foreground.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity

import android.app.DatePickerDialog
import android.app.SearchManager
import android.content.Context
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

import com.ixmedor.condoprosupervisao.Consumo.Fragment.ChartLeituraUnidadeFragment
import com.ixmedor.condoprosupervisao.Consumo.Fragment.LeituraUnidadeFragment
import com.ixmedor.condoprosupervisao.Ferramentas.DateHelper
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias
import com.ixmedor.condoprosupervisao.R

import java.util.Calendar

class LeituraUnidadeActivity : AppCompatActivity() {
    internal lateinit var toolbar: Toolbar
    internal lateinit var listIcon: ImageView
    internal lateinit var chartIcon: ImageView
    internal lateinit var mMenu: Menu
    internal lateinit var leituraUnidadeFragment: LeituraUnidadeFragment
    internal lateinit var chartLeituraUnidadeFragment: ChartLeituraUnidadeFragment
    /**
     * Holds "leitura" or "grafico"; both icon handlers compare against it so a repeat tap on the
     * icon already shown does nothing.
     */
    internal var fragment: String = "leitura"
    /**
     * Default start and end dates as dd/MM/yyyy text, rebuilt each time the filter dialog opens.
     */
    internal var dtinicio: String = ""
    internal var dtFim: String = ""
    /**
     * End-date calendar, set at creation and then moved by each end-date pick, so later default
     * end dates follow the last pick rather than today.
     */
    val calendar: Calendar = Calendar.getInstance()
    val calendarInicial: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leitura_comum)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        listIcon = findViewById<ImageView>(R.id.btn_list)!!
        chartIcon = findViewById<ImageView>(R.id.btn_chart)!!
        setSupportActionBar(toolbar)
        // getStringExtra gives null when the extra is absent, which leaves the title or subtitle
        // empty.
        supportActionBar!!.title = intent.getStringExtra("Patrimonio")
        supportActionBar!!.subtitle = intent.getStringExtra("Unidade")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        leituraUnidadeFragment = LeituraUnidadeFragment(this)
        chartLeituraUnidadeFragment = ChartLeituraUnidadeFragment(this)
        // This one bundle, holding only "Controle", is shared by both fragments; the chart gets
        // "Unidade" only in chartIconClick.
        val bundle = Bundle()
        bundle.putString("Controle", intent.getStringExtra("Controle"))
        leituraUnidadeFragment.arguments = bundle
        chartLeituraUnidadeFragment.arguments = bundle
        // Only the list fragment is shown at start. It and later switches use replace on the same
        // container, which also drops the fragment a recreated screen brings back.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_leitura_recycler, leituraUnidadeFragment)
                .commit()

    }

    /**
     * Reattaches the same list fragment instance with a fresh bundle. mMenu is lateinit, so a tap
     * before the options menu exists throws UninitializedPropertyAccessException.
     */
    fun listIconClick(view: View) {
        if (!fragment.equals("leitura")) {
            fragment = "leitura"
            listIcon.setColorFilter(ContextCompat.getColor(this, R.color.padrao))
            chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey))
            // Menu item at index 1 is shown only while the list is displayed and hidden for the
            // chart.
            mMenu.getItem(1).isVisible = true
            val bundle = Bundle()
            bundle.putString("Controle", intent.getStringExtra("Controle"))
            leituraUnidadeFragment.arguments = bundle
            supportFragmentManager.beginTransaction().replace(R.id.fragment_leitura_recycler, leituraUnidadeFragment).commit()
        }
    }

    /**
     * Mirror of listIconClick for the chart. It also passes "Unidade", which the list fragment
     * never receives.
     */
    fun chartIconClick(view: View) {
        if (!fragment.equals("grafico")) {
            fragment = "grafico"
            listIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey))
            chartIcon.setColorFilter(ContextCompat.getColor(this, R.color.padrao))
            mMenu.getItem(1).isVisible = false
            val bundle = Bundle()
            bundle.putString("Controle", intent.getStringExtra("Controle"))
            bundle.putString("Unidade", intent.getStringExtra("Unidade"))
            chartLeituraUnidadeFragment.arguments = bundle
            supportFragmentManager.beginTransaction().replace(R.id.fragment_leitura_recycler, chartLeituraUnidadeFragment).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filtro_consumo, menu)
        mMenu = menu
        val searchItem = menu.findItem(R.id.action_search)
        // The menu item's action view must be the appcompat SearchView, or this cast throws.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // While the list has no adapter yet, no filtering happens.
                val item = leituraUnidadeFragment.mAdapter
                item?.filter?.filter(newText)
                // Returning false leaves the SearchView's default handling in place; submit
                // returns true, marking the query as handled by this listener.
                return false
            }
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_filter) {
            val factory = LayoutInflater.from(this)
            val view = factory.inflate(R.layout.modal_filter_data, null)
            val imgClose = view.findViewById(R.id.img_close) as ImageView
            val button = view.findViewById(R.id.btn_gravar) as Button
            val editInicio = view.findViewById(R.id.edit_data_inicio) as EditText
            val editFinal = view.findViewById(R.id.edit_data_final) as EditText
            // Each time the filter menu is opened, calendarInicial starts six months before now.
            calendarInicial.timeInMillis = System.currentTimeMillis()
            // Calendar.add clamps the day to the target month, so the 31st moved back six months
            // into a 30-day month lands on the 30th.
            calendarInicial.add(Calendar.MONTH, -6)
            // Calendar months are zero-based, hence the +1; day 5 with month index 2 formats as
            // "05/03/" followed by the year.
            dtinicio = String.format("%02d/%02d/%d", calendarInicial.get(Calendar.DAY_OF_MONTH), calendarInicial.get(Calendar.MONTH) + 1, calendarInicial.get(Calendar.YEAR))
            dtFim = String.format("%02d/%02d/%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))
            // An empty string means nothing saved, because onStop and onDestroy write empty
            // strings; any saved value replaces the computed default.
            val dtinicioPref: String = Preferencias.getStringByKey("dataInicioUnidade")
            val dtFimPref: String = Preferencias.getStringByKey("dataFinalUnidade")
            if (dtinicioPref.equals("")) {
                editInicio.setText(dtinicio)
            } else {
                editInicio.setText(dtinicioPref)
            }
            if (dtFimPref.equals("")) {
                editFinal.setText(dtFim)
            } else {
                editFinal.setText(dtFimPref)
            }
            editInicio.setOnClickListener {
                // The picker opens at calendarInicial. After a pick, the field text is rewritten
                // and parsed back into calendarInicial, so the next open starts at the chosen
                // date.
                DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    editInicio.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year))
                    calendarInicial.setTimeInMillis(DateHelper.getTimeStamp(editInicio.text.toString(), "dd/MM/yyyy"))
                }, calendarInicial.get(Calendar.YEAR), calendarInicial.get(Calendar.MONTH), calendarInicial.get(Calendar.DAY_OF_MONTH)).show()
            }
            editFinal.setOnClickListener {
                // Same flow for the end date, parsing the picked text back into calendar.
                DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    editFinal.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year))
                    calendar.setTimeInMillis(DateHelper.getTimeStamp(editFinal.text.toString(), "dd/MM/yyyy"))
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }
            val mBuilder = AlertDialog.Builder(this)
            mBuilder.setView(view)
            // The dialog is created before the close and confirm listeners, which both capture it
            // to dismiss it.
            val dialog = mBuilder.create()
            imgClose.setOnClickListener {
                dialog.dismiss()
            }
            // Sends the raw field text to both fragments, including the one not on screen, then
            // saves it so reopening the dialog shows the same range.
            button.setOnClickListener {
                leituraUnidadeFragment.filter(editInicio.text.toString(), editFinal.text.toString())
                chartLeituraUnidadeFragment.filter(editInicio.text.toString(), editFinal.text.toString())
                Preferencias.saveWithKeyValue("dataInicioUnidade", editInicio.text.toString())
                Preferencias.saveWithKeyValue("dataFinalUnidade", editFinal.text.toString())
                dialog.dismiss()
            }
            dialog.show()
        }
        // Every item, including the filter, falls through to super, so this method does not mark
        // the filter item as consumed itself.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Goes back first, then returns whatever the superclass reports.
        onBackPressed()
        return super.onSupportNavigateUp()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Repeats the clearing done in onStop, so the stored range is empty after the screen is
        // destroyed too.
        Preferencias.saveWithKeyValue("dataInicioUnidade", "")
        Preferencias.saveWithKeyValue("dataFinalUnidade", "")
    }

    override fun onStop() {
        super.onStop()
        // onStop also runs when another screen covers this one, so the chosen range is lost even
        // if the user comes back.
        Preferencias.saveWithKeyValue("dataInicioUnidade", "")
        Preferencias.saveWithKeyValue("dataFinalUnidade", "")
    }
}
