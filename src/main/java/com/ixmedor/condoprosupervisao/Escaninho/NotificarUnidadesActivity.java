/*
 * Screen that lists every stored coleta with a checkbox, so units can be chosen for notification.
 * On creation it loads the coletas through ColetaCrud, hands that list to
 * NotificarUnidadesAdapter, and wires the header checkbox so that checking or unchecking it sets
 * every row the same way. The toolbar's up arrow acts as the back button.
 */
package com.ixmedor.condoprosupervisao.Escaninho;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Escaninho.Adapters.NotificarUnidadesAdapter;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.ColetaCrud;
import com.ixmedor.condoprosupervisao.Escaninho.Model.Coleta;
import com.ixmedor.condoprosupervisao.R;

import java.util.ArrayList;
import java.util.List;

public class NotificarUnidadesActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    CheckBox checkSelectAll;
    /**
     * Starts empty and is replaced by the loaded list in onCreate. The adapter holds that loaded
     * list, not this first one.
     */
    List<Coleta> mDataset = new ArrayList<>();
    NotificarUnidadesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificar_unidades);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        checkSelectAll = findViewById(R.id.chkBoxTodas);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notificar Unidades");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The load runs on the main thread before the adapter is built, so the list is complete
        // when the first rows are bound.
        mDataset = new ColetaCrud().ConsultarColetas();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificarUnidadesAdapter(mDataset);
        recyclerView.setAdapter(adapter);

        checkSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the header checkbox's new state, and the adapter rebinds every row to it.
                adapter.setSelectAll(b);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the normal back handling before returning the result of the superclass call.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
