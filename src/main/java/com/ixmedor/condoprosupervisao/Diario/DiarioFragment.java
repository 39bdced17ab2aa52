/*
 * ListFragment that shows Diario entries through a DiarioAdapter that starts with an empty list;
 * callers fill it through getAdapter. The adapter is created in onActivityCreated, so getAdapter
 * returns null before that point. The host context must implement OnFragmentInteractionListener,
 * which onAttach checks, and the reference is cleared on detach.
 */
package com.ixmedor.condoprosupervisao.Diario;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DiarioFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DiarioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiarioFragment extends ListFragment {

    private DiarioAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private ListView listView;

    public DiarioFragment() {}

    public static DiarioFragment newInstance() {
        return new DiarioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ListFragment's getListView needs this layout to contain a ListView with the id
        // android.R.id.list.
        return inflater.inflate(R.layout.listview_diario, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = getListView();
        listView.setScrollingCacheEnabled(false);
        // The three-argument adapter constructor casts the activity to DiarioAdapter.IDiario, so
        // the host must implement that interface as well. The resource id only reaches
        // ArrayAdapter, because getView inflates row_diario itself.
        adapter = new DiarioAdapter(this.getActivity(), R.layout.listview_diario, new ArrayList<Diario>(0));

        setListAdapter(adapter);
        listView.setClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        Log.i("Listview", "CLICK");
        // Only logs the click before deferring to ListFragment. Row clicks are also handled by
        // DiarioAdapter's own listener.
        super.onListItemClick(parent, view, position, id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list drops the adapter when its view goes away. The field still holds the old
        // instance until onActivityCreated creates a new one.
        setListAdapter(null);
    }

    public DiarioAdapter getAdapter() {
        return adapter;
    }

    public interface OnFragmentInteractionListener {
        void DiarioCriado();
    }
}
