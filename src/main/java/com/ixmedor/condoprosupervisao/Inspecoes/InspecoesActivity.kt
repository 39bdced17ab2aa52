/*
 * Shows inspections in three tabs ("Hoje", "PENDENTES", "Realizadas") backed by a ViewPager whose
 * pages InspecaoTabAdapter supplies. The page-change listener moves the tab strip when the user
 * swipes, and this activity, as the tab listener, moves the pager when a tab is tapped, so the two
 * stay in step. When the pager is on page 1, the selected tab gets a custom view with white 14sp
 * text, and a tab unselected while page 1 is current is recoloured. Item clicks from the lists
 * arrive in onCustomClick and open the progress screen, except on the last tab.
 */
package com.ixmedor.condoprosupervisao.Inspecoes

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.ixmedor.condoprosupervisao.Inspecoes.Adapter.InspecaoTabAdapter
import com.ixmedor.condoprosupervisao.Inspecoes.Fragments.InspecaoPendentesFragment
import com.ixmedor.condoprosupervisao.Inspecoes.Interface.ClickRecyclerView_Interface
import com.ixmedor.condoprosupervisao.R
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

class InspecoesActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener, ClickRecyclerView_Interface {


    internal lateinit var toolbar: Toolbar
    internal lateinit var newTab: TextView
    lateinit var tabLayout: TabLayout
    internal lateinit var viewPager: ViewPager
    internal lateinit var tabAdapter: InspecaoTabAdapter
    var fragmentInstance =  InspecaoPendentesFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspecoes)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.pager)


        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Inspeção")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        tabLayout.addTab(tabLayout.newTab().setText("Hoje"))
        tabLayout.addTab(tabLayout.newTab().setText("PENDENTES"))
        tabLayout.addTab(tabLayout.newTab().setText("Realizadas"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        val fm = supportFragmentManager

        // The tab count passed here is 3 because the three tabs are added above, so the pager and
        // the tabs stay in step by index.
        val pagerAdapter =  InspecaoTabAdapter(fm,tabLayout.tabCount)
        tabAdapter = pagerAdapter
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(this)

        // getStringExtra gives null when no "action" was sent; null == "pendentes" is false, so
        // the pager stays on page 0, "Hoje".
        val at = getIntent().getStringExtra("action")

        if (at == "pendentes"){

            viewPager.setCurrentItem(1)

        }


    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tapping the current tab again moves the pager to it once more, which has no visible
        // effect when they already match.
        viewPager.setCurrentItem(tab.position)

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // The recolouring needs a custom view; a tab that never had one inflated in onTabSelected
        // keeps its default look.
        if (viewPager.getCurrentItem() === 1 && tab.customView != null) {
            newTab = tab.customView!!.findViewById<View>(R.id.tabContent) as TextView
            newTab.setTextColor(ContextCompat.getColor(this@InspecoesActivity, R.color.unselected_tab))
        }


    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.setCurrentItem(tab.position)
        if (viewPager.getCurrentItem() === 1) {
            // The custom view is inflated only once per tab, and later selections reuse it.
            if (tab.customView == null) {
                tab.setCustomView(LayoutInflater.from(this@InspecoesActivity).inflate(R.layout.custom_tab, null))
            }
            // The custom view shows its own TextView, so the tab's text is copied into it.
            newTab = tab.customView!!.findViewById<View>(R.id.tabContent) as TextView
            newTab.text = tab.text
            newTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            newTab.setPadding(0, 0, 0, 0)
            newTab.setTextColor(ContextCompat.getColor(this@InspecoesActivity, R.color.branco))
        }

    }

    /**
     * On index 2 ("Realizadas") clicks do nothing; otherwise the item is serialized with Gson
     * under "inspecao", and a null item is sent as the JSON text "null".
     */
    override fun onCustomClick(inspec: Any?) {
        if (viewPager.getCurrentItem() != 2) {
            val i = Intent(this, AndamentoActivity::class.java)
            i.putExtra("inspecao", Gson().toJson(inspec))
            startActivity(i)
        }
    }




}
