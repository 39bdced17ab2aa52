/*
 * Supplies the two pages of the anomalies screen to a ViewPager. Position 0 is the
 * pending-anomalies fragment and position 1 the fragment with the other anomalies; each is created
 * new when the pager asks for it.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixmedor.condoprosupervisao.Anomalias.Fragment.AnomaliaPendenteFragment;
import com.ixmedor.condoprosupervisao.Anomalias.Fragment.AnomaliaRelacaoFragment;

public class AnomaliasTabAdapter extends FragmentStatePagerAdapter {

    int mTabCount;

    public AnomaliasTabAdapter(@NonNull FragmentManager fm, int tabCount) {
        super(fm);
        mTabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position beyond 1 yields null, so the tabCount given to the constructor must be at
        // most 2.
        switch (position){
            case 0:
                return new AnomaliaPendenteFragment();
            case 1:
                return new AnomaliaRelacaoFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
