/*
 * Supplies the two pages of the correspondence screen's pager: position 0 builds a
 * NovasCorrespondenciasFragments that is handed the owning activity, and position 1 builds an
 * EntreguesFragments.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Adapters.TabAdapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.CorrespondenciasActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Fragments.EntreguesFragments;
import com.ixmedor.condoprosupervisao.Correspondencias.Fragments.NovasCorrespondenciasFragments;

public class CorrespondenciasTabAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    CorrespondenciasActivity activity;

    public CorrespondenciasTabAdapter(@NonNull FragmentManager fm, int qtdTabs, CorrespondenciasActivity activity) {
        super(fm);
        this.tabCount = qtdTabs;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch (position){

            case 0 : return new NovasCorrespondenciasFragments(activity);
            case 1 : return  new EntreguesFragments();
        }

        // Positions other than 0 and 1 return null, so the tab count given to the constructor
        // should not exceed two, because getCount returns that count unchanged.
        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
