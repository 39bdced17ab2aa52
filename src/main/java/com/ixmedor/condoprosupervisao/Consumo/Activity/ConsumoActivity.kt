/*
 * Hosts two tabbed lists, "Área Comum" and "Unidade", and keeps a toolbar search box filtering
 * whichever one is showing. onCreate links the TabLayout and ViewPager in both directions:
 * selecting a tab moves the pager and records selectedTab, and swiping a page selects the matching
 * tab. The search view is built in onCreateOptionsMenu. It sends each query to the adapter of the
 * fragment that matches selectedTab, and selecting or reselecting a tab resubmits the current
 * query.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.viewpager.widget.ViewPager

import com.ixmedor.condoprosupervisao.Consumo.Adapter.ConsumoTabAdapter
import com.ixmedor.condoprosupervisao.Consumo.Fragment.AreaComumFragment
import com.ixmedor.condoprosupervisao.Consumo.Fragment.UnidadeFragment
import com.ixmedor.condoprosupervisao.R
import com.google.android.material.tabs.TabLayout

class ConsumoActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener  {

    internal lateinit var toolbar: Toolbar
    internal lateinit var tabLayout: TabLayout
    internal lateinit var viewPager: ViewPager
    /**
     * Stays null until onCreateOptionsMenu runs, so the tab callbacks check it before
     * resubmitting.
     */
    internal var searchView: SearchView? = null
    /**
     * Chooses where queries go: 0 filters AreaComumFragment and 1 filters UnidadeFragment. It is
     * set only in onTabSelected.
     */
    internal var selectedTab: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumo)

        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.pager)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.title = "Consumo"
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)

        tabLayout.addTab(tabLayout.newTab().setText("Área Comum"))
        tabLayout.addTab(tabLayout.newTab().setText("Unidade"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        tabLayout.setOnTabSelectedListener(this)

        val adapter = ConsumoTabAdapter(supportFragmentManager, tabLayout.tabCount, this)
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
        // A swipe selects the matching tab, which fires onTabSelected and updates selectedTab.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Opens directly on the "Unidade" tab when starting a new reading
        if (intent.getBooleanExtra("novaLeitura", false)) {
            // Through the page listener this also selects tab 1, so selectedTab becomes 1.
            viewPager.currentItem = 1
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        if (searchView != null) {
            // Submitting the unchanged query goes through onQueryTextSubmit and reruns the filter
            // on the current tab.
            searchView!!.setQuery(searchView!!.query, true)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // do nil
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar Up arrow act like Back.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_item, menu)
        val searchMenuItem = menu.findItem(R.id.action_search)
        searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // For tab 0 or 1 exactly one branch runs; any other index filters nothing.
                if (selectedTab == 0) {
                    AreaComumFragment.adapter.filter.filter(query)
                }
                if (selectedTab == 1) {
                    UnidadeFragment.adapter.filter.filter(query)
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (selectedTab == 0) {
                    AreaComumFragment.adapter.filter.filter(newText)
                }
                if (selectedTab == 1) {
                    UnidadeFragment.adapter.filter.filter(newText)
                }
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // After a swipe the pager is already on this page, so setting it again only matters for
        // taps.
        viewPager.currentItem = tab.position
        selectedTab = tab.position
        // Re-submit the current query so the newly selected tab gets filtered too
        if (searchView != null) {
            searchView!!.setQuery(searchView!!.query, true)
        }
    }
}
