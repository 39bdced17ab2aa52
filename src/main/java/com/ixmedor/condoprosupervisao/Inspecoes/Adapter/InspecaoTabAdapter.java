/*
 * Supplies the inspection ViewPager with one new fragment per page, each time the pager asks for
 * it. The state adapter keeps only the saved state of pages that leave the screen. The number of
 * pages comes from the caller and is not tied to the three fragment kinds.
 */
package com.ixmedor.condoprosupervisao.Inspecoes.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixmedor.condoprosupervisao.Inspecoes.Fragments.InspecaoHojeFragment;
import com.ixmedor.condoprosupervisao.Inspecoes.Fragments.InspecaoPendentesFragment;
import com.ixmedor.condoprosupervisao.Inspecoes.Fragments.InspecaoRealizadasFragment;

/**
 * Pager for the inspection tabs: Hoje, Pendentes, Realizadas.
 */
public class InspecaoTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Set once in the constructor; the pager shows exactly this many pages.
     */
    int mTabCount;

    public InspecaoTabAdapter(@NonNull FragmentManager fm, int tabCount) {
        super(fm);
        mTabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 have their own fragments; any other position falls to the default and
        // yields an InspecaoRealizadasFragment.
        switch (position) {
            case 0:
                return new InspecaoHojeFragment();
            case 1:
                return new InspecaoPendentesFragment();
            default:
                return new InspecaoRealizadasFragment();
        }
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
