/*
 * Spinner adapter that draws each Condominio in its list as a spinner_condominio row showing the
 * name and address. getView, used for the closed spinner, and getDropDownView, used for the open
 * list, both delegate to getCustomView, so the two views look alike. The list is raw-typed and
 * must hold Condominio objects even though the adapter is declared over String, because every row
 * casts its element.
 */
package com.ixmedor.condoprosupervisao.Condominio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;

public class CondominioAdapter extends ArrayAdapter<String> {

    public Resources res;
    /**
     * Same list handed to the super constructor, kept here so rows can read elements as
     * Condominio.
     */
    private ArrayList data;
    LayoutInflater inflater;

    public CondominioAdapter(Activity activitySpinner, int textViewResourceId, ArrayList objects) {
        super(activitySpinner, textViewResourceId, objects);

        data = objects;
        inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused; attachToRoot is
        // false because the spinner adds the row to parent itself.
        View row = inflater.inflate(R.layout.spinner_condominio, parent, false);

        TextView nomeCond = (TextView) row.findViewById(R.id.cond_nome);
        TextView endCond = (TextView) row.findViewById(R.id.cond_end);

        // Throws ClassCastException if the list holds anything other than a Condominio at this
        // position.
        Condominio condominio = (Condominio) data.get(position);

        if (position == 0) {
            // Default selected Spinner item
            nomeCond.setText(condominio.getNome());
            endCond.setText( condominio.getEndereco());
        } else {
            nomeCond.setText(condominio.getNome());
            endCond.setText( condominio.getEndereco());
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }
}
