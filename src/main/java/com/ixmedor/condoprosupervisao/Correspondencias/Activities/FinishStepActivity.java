/*
 * Shows the completion message from the "mensagem" extra. nextStep returns to
 * CorrespondenciasActivity with action "finish", passes on the "atividade" extra, then closes this
 * screen.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmedor.condoprosupervisao.R;
import com.google.gson.Gson;

public class FinishStepActivity extends AppCompatActivity
{

    TextView txtMensagem;

    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_step);

        txtMensagem = findViewById(R.id.txtFinalizado);

        String mensagem = getIntent().getStringExtra("mensagem");
        txtMensagem.setText(mensagem);

    }

    public void nextStep(View view)
    {
        Intent intent = new Intent(this, CorrespondenciasActivity.class);
        // CLEAR_TOP makes an existing CorrespondenciasActivity in the task come forward and closes
        // the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", "finish");
        intent.putExtra("atividade", getIntent().getStringExtra("atividade"));
        startActivity(intent);
        finish();
    }
}
