/*
 * Collects an optional shipping label and a document code for a new correspondence, typed in or
 * filled from the scanner screen, then moves the record on to the sender step. publishResults
 * reads both fields, rebuilds the Correspondencia from the JSON intent extra, stores the document
 * and hands the label to validaBarcode. An empty label skips the server and advances at once.
 * Otherwise a GET to the validation endpoint answers through requestCompleted or requestError, and
 * only a retorno equal to the OK string stores the label and advances; any other retorno becomes
 * the field's error text.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.RetornoBarcode;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Map;

public class BarcodeStepActivity extends AppCompatActivity implements JsonRequest.PostCommentResponseListener {
    ImageView barcodeImage, barcodeDoc;
    Toolbar toolbar;
    EditText editEtiqueta, editDocumento;
    TextInputLayout textInputEtiqueta;
    ProgressBar progressBar;
    /**
     * Request codes that tell onActivityResult which field receives the scanned text: 1 fills the
     * label, 2 fills the document.
     */
    static final int BARCODE_REQUEST = 1, BARCODE_REQUESTDOC = 2;
    Gson gson = new Gson();
    Correspondencia correspondencia;
    /**
     * Label read by the latest publishResults; requestCompleted copies this value into the record,
     * so it must be assigned before validaBarcode starts the request.
     */
    String barCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_step);
        initViews();

        // Both image taps open the same scanner screen; only the request code differs, and that
        // alone routes the result to the right field.
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BarcodeStepActivity.this, ScannerEtiquetaActivity.class);
                startActivityForResult(intent, BARCODE_REQUEST);


            }
        });
        barcodeDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BarcodeStepActivity.this, ScannerEtiquetaActivity.class);
                startActivityForResult(intent, BARCODE_REQUESTDOC);

            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        barcodeImage = findViewById(R.id.imgBarcode);
        barcodeDoc = findViewById(R.id.imgBarcodeDoc);
        editEtiqueta = findViewById(R.id.editEtiqueta);
        editDocumento = findViewById(R.id.editDocumento);
        textInputEtiqueta = findViewById(R.id.textInputEtiqueta);
        progressBar = findViewById(2131296768);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.nova_correspondencia));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The keyboard's Done action on the document field submits just like the next button;
        // returning false leaves the default editor action handling in place.
        editDocumento.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    publishResults();
                }
                return false;
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it only delegates to publishResults.
     */
    public void nextStep(View view) {
        publishResults();
    }

    public void publishResults() {

        barCode = editEtiqueta.getText().toString();
        String documento = editDocumento.getText().toString();

        // The record is parsed afresh from the intent extra on every submit, so a value applied in
        // an earlier attempt is dropped and only this attempt's document and label are applied.
        String correspondenciaFrag = getIntent().getStringExtra(getString(R.string.correspondencia));
        correspondencia = gson.fromJson(correspondenciaFrag, Correspondencia.class);
        correspondencia.setDocumento(documento);
        validaBarcode(barCode);
    }

    public void validaBarcode(final String barcode) {
        // With an empty label the record's label keeps whatever value arrived in the intent, and
        // no request is made.
        if (!barcode.equals("")) {
            progressBar.setVisibility(View.VISIBLE);
            final Map<String, String> header = new ArrayMap<>();
            header.put("Token", Preferencias.getToken());
            // Uri.encode escapes the label so spaces or '&' cannot break the query string; for
            // example "AB 12" is sent as "AB%2012".
            final String url = "https://apicorrespondencia.example/api/Correspondencia/Codigo/Valida?codigo=" + Uri.encode(barcode);
            // The request is started from a new thread; its outcome arrives through
            // requestCompleted or requestError.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonRequest.jsonObjectRequest(BarcodeStepActivity.this, Request.Method.GET, url, null, header, BarcodeStepActivity.this);
                }
            });
            thread.start();
        } else {
            // Without a label there is nothing to validate
            textInputEtiqueta.setErrorEnabled(false);
            goToActivity();

        }
    }

    public void goToActivity() {
        // The record travels to the next step as a Gson JSON string under the same extra key it
        // was read from.
        String json = gson.toJson(correspondencia);
        Intent intent = new Intent(this, RemetenteStepActivity.class);
        intent.putExtra(getString(R.string.correspondencia), json);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner returns its text under the "result" extra; a cancelled scan or any other
        // request code leaves both fields unchanged.
        if (requestCode == BARCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            String barcode = data.getStringExtra("result");
            editEtiqueta.setText(barcode);

        }
        if (requestCode == BARCODE_REQUESTDOC && resultCode == Activity.RESULT_OK) {
            String barcodeDoc = data.getStringExtra("result");
            editDocumento.setText(barcodeDoc);

        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    public void requestCompleted(String response, String tag) {
        RetornoBarcode barcode = gson.fromJson(response, RetornoBarcode.class);
        // Success is an exact string match between the server's retorno and the OK resource
        // string.
        if (barcode.getRetorno().equals(getString(R.string.retorno_ok_barcode))) {
            textInputEtiqueta.setError("");
            textInputEtiqueta.setErrorEnabled(false);

            // The label stored is the one captured when the request was sent, so it matches the
            // value the server validated.
            correspondencia.setEtiqueta(barCode);
            goToActivity();

        } else {
            textInputEtiqueta.setErrorEnabled(true);

            textInputEtiqueta.setError(barcode.getRetorno());


        }
        // The progress bar is hidden on the UI thread after either branch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void requestError(String error, String tag) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        textInputEtiqueta.setError("");
        textInputEtiqueta.setErrorEnabled(true);
    }
}
