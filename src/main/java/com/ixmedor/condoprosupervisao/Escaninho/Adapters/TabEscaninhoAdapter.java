/*
 * Supplies the escaninho tab pages by position: collections, history and the relation list. The
 * page count comes from the caller, and positions 0 to 2 each build a new fragment.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixmedor.condoprosupervisao.Escaninho.Fragments.ColetaFragment;
import com.ixmedor.condoprosupervisao.Escaninho.Fragments.HistoricoFragment;
import com.ixmedor.condoprosupervisao.Escaninho.Fragments.RelacaoFrament;

public class TabEscaninhoAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager, fixed when the adapter is created.
     */
    int mTabCount;

    public TabEscaninhoAdapter(@NonNull FragmentManager fm, int tabCount) {
        super(fm);
        mTabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls getItem only when a page needs a new fragment, so each
        // call returns a new instance.
        switch (position) {
            case 0:
                return new ColetaFragment();
            case 1:
                return new HistoricoFragment();
            case 2:
                return new RelacaoFrament();
        }
        return null;
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
