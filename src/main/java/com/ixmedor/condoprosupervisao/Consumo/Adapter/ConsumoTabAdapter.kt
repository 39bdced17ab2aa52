package com.ixmedor.condoprosupervisao.Consumo.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity
import com.ixmedor.condoprosupervisao.Consumo.Fragment.AreaComumFragment
import com.ixmedor.condoprosupervisao.Consumo.Fragment.UnidadeFragment

//Adapter to fill the tabs with the (areacomunfrag, unidadefrag)
class ConsumoTabAdapter(fm: FragmentManager, internal var mTabCount: Int, activity: ConsumoActivity) : FragmentStatePagerAdapter(fm) {

    //Activity passed on to the fragments
    internal var activity : ConsumoActivity = activity;

    //Returns the fragment for the tab at the given position
    override fun getItem(position: Int): Fragment {
        // Tab 0 shows AreaComumFragment and tab 1 shows UnidadeFragment; there is no other.
        return when (position) {
            0 -> AreaComumFragment(activity)
            1 -> UnidadeFragment(activity)
            else -> throw IllegalArgumentException()
        }
    }

    //Number of tabs
    override fun getCount(): Int {
        // Must be at most 2, since getItem has fragments only for positions 0 and 1.
        return mTabCount
    }
}
