/*
 * Supplies Unidade suggestions to an autocomplete view by filtering a private full copy of the
 * units. The filter's performFiltering runs on a worker thread, as Android filters do, and matches
 * the typed text as a case-insensitive substring of each unit's toString. It then posts clear and
 * addAll to the activity's UI thread to swap the visible contents. publishResults signals a change
 * or an invalidation depending on the match count.
 */
package com.ixmedor.condoprosupervisao.Unidade;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<Unidade> implements Serializable {
    private ArrayList<Unidade> unidades;
    private Activity activity;

        public AutoCompleteAdapter (Activity activity, int textViewResourceId,
                                    List<Unidade> unidades) {
            super(activity, textViewResourceId, unidades);
            this.activity = activity;
            // The list given to super is the one that clear and addAll change, so searches must
            // run against this separate copy or they would shrink after the first filter.
            this.unidades = new ArrayList<>(unidades);
        }



        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint yields zero results and leaves the shown list as it was.
                    if (constraint != null) {

                        final List<Unidade> new_suggestions = FiltrarBusca(constraint);

                        // The adapter's contents are changed on the UI thread, not on the
                        // filtering thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                clear();
                                addAll(new_suggestions);
                            }
                        });
                        filterResults.values = new_suggestions;
                        filterResults.count = new_suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {


                    // No match, for example a typed "zz" against "A / Apto / 101", invalidates the
                    // view instead of notifying a change.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return super.convertResultToString(resultValue);
            }
        };
        }
    // Case-insensitive match of the constraint against each unit's display text.
    private List<Unidade> FiltrarBusca(CharSequence constraint) {

        List<Unidade> new_suggestions = new ArrayList<Unidade>();

        int top = unidades.size();

        for (int i = 0; i < top; i++) {
            // An empty constraint matches every unit, because contains("") is always true; "apto"
            // matches "A / Apto / 101".
            if (unidades.get(i).toString().toLowerCase().contains( constraint.toString().toLowerCase())) {
                new_suggestions.add(unidades.get(i));
            }
        }
        return new_suggestions;

    }
}
