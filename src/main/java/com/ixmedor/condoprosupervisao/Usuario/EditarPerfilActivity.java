/*
 * Shows the profile-editing layout, and FecharPerfil takes a View so it can act as a click handler
 * that leaves through the normal back behaviour.
 */
package com.ixmedor.condoprosupervisao.Usuario;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixmedor.condoprosupervisao.R;

public class EditarPerfilActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);
    }

    public void FecharPerfil(View view) {
        this.onBackPressed();
    }

    public void Gravar(View view) {

    }
}
