/*
 * Last screen of the new-asset flow, reached after a successful registration. finalizar returns to
 * ConsumoActivity and continuarCadastrando opens NovoReferenciaActivity to register another asset.
 * Both use FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the back stack, the screens
 * above it are removed. The back key runs finalizar instead of simply closing this screen.
 */
package com.ixmedor.condoprosupervisao.Consumo.Activity.NovoPatrimonio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity;
import com.ixmedor.condoprosupervisao.R;

public class FinalPatrimonioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_patrimonio);


    }


    @Override
    public void onBackPressed() {
        finalizar(null);
    }

    /**
     * The view argument is ignored, which lets onBackPressed pass null.
     */
    public void finalizar(View view){
        startActivity(new Intent(this, ConsumoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void continuarCadastrando(View view){
        startActivity(new Intent(this, NovoReferenciaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }
}
