/*
 * Reads barcodes from the camera, looks up the correspondence each code belongs to and hands it to
 * ConfirmStepActivity. A decode pauses the scanner. With a connection the code is sent as a query
 * parameter from a background thread and the reply arrives in requestCompleted or requestError;
 * offline it is read from CorrespondenciaDao directly. The barcode field carries the scanned code
 * from the decode callback to requestCompleted. The "action" extra decides whether the confirm
 * intent is started or returned as this activity's result, and every lifecycle event is forwarded
 * to the CaptureManager so the camera follows the activity's state.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Correspondencias.Database.CorrespondenciaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Correspondencia;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.CorrespondenciaRetorno;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;
import java.util.Map;

/**
 * Acts as its own torch listener and request listener, so both scanner and network callbacks land
 * on this instance.
 */
public class ScannerStepActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener, JsonRequest.PostCommentResponseListener {

    Toolbar toolbar;
    DecoratedBarcodeView barcodeScannerView;
    CaptureManager captureManager;
    ProgressBar progressBar;
    Gson gson = new Gson();
    /**
     * Last scanned text, kept so requestCompleted can stamp it onto the looked-up correspondence.
     */
    String barcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_step);
        initView();
        // CaptureManager is set up from the launching intent and the saved state, and receives the
        // lifecycle calls below so the camera starts, stops and is released with the activity.
        captureManager = new CaptureManager(this, barcodeScannerView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Decoding stops while this code is looked up, so one scan gives one request; only a
                // failed lookup (requestError or the offline catch) resumes it.
                barcodeScannerView.pause();
                progressBar.setVisibility(View.VISIBLE);
                barcode = result.getText();

                if(Conexao.checkInternetConnection(ScannerStepActivity.this)) {
                    // Uri.encode escapes the scanned text so spaces or '&' cannot break the query;
                    // e.g. "AB 1&2" is sent as "AB%201%262".
                    String url = "https://apicorrespondencia.example/api/Correspondencia/Detalhes/CodigoBarra?codigo=" + Uri.encode(barcode);
                    Map<String, String> headers = new ArrayMap<>();
                    headers.put("Token", Preferencias.getToken());

                    // The lookup is started on a new thread; its reply returns through this
                    // activity's requestCompleted or requestError.
                    new Thread(() -> {
                        JsonRequest.jsonObjectRequest(
                                ScannerStepActivity.this,
                                0,
                                url,
                                null,
                                headers,
                                ScannerStepActivity.this
                        );
                    }).start();
                }else{
                    try{
                        // Offline, the code is looked up in the local store; any exception thrown
                        // here or while building the intent goes to the catch, which reports no
                        // match and resumes scanning.
                        Correspondencia correspondencia = CorrespondenciaDao.getByCode(barcode);
                        String atividade = getIntent().getStringExtra(getString(R.string.atividade));
                        String json = gson.toJson(correspondencia);
                        Intent confirm = new Intent(ScannerStepActivity.this, ConfirmStepActivity.class);
                        confirm.putExtra(getString(R.string.atividade), atividade);
                        confirm.putExtra(getString(R.string.correspondencia), json);
                        // With action "fromResult" the caller expects a result, so the confirm
                        // intent goes back as result data and this screen closes; otherwise the
                        // confirm screen is started on top.
                        if(getIntent().getStringExtra("action").equals("fromResult")){
                            setResult(RESULT_OK, confirm);
                            finish();
                        }else{
                            startActivity(confirm);
                        }
                        // After a successful offline match, scanning is left paused.
                        progressBar.setVisibility(View.INVISIBLE);

                    }catch (Exception e){
                        System.out.println("Erro scanmer: "+e);
                        Toast.makeText(ScannerStepActivity.this, "Não foi possível encontrar nenhuma correspondência com esse código.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        barcodeScannerView.resume();
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress);
        barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key event first; only keys it does not consume fall through
        // to the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Torch callbacks are left empty; the listener is registered in initView, but no torch state
     * is kept.
     */
    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @Override
    public void requestCompleted(String s, String type) {
        // The reply JSON is parsed and the scanned code is set as the etiqueta of the returned
        // correspondence before it is serialized again for the confirm screen.
        CorrespondenciaRetorno retorno = gson.fromJson(s, CorrespondenciaRetorno.class);
        retorno.getRetorno().setEtiqueta(barcode); // Seta o codigo de barra lido

        String atividade = getIntent().getStringExtra(getString(R.string.atividade));
        String json = gson.toJson(retorno.getRetorno());
        Intent confirm = new Intent(this, ConfirmStepActivity.class);
        confirm.putExtra(getString(R.string.atividade), atividade);
        confirm.putExtra(getString(R.string.correspondencia), json);
        // Same result-or-start choice as the offline path in the decode callback.
        if(getIntent().getStringExtra("action").equals("fromResult")){
            setResult(RESULT_OK, confirm);
            finish();
        }else{
            startActivity(confirm);
        }

        // The progress bar is hidden through runOnUiThread, as are the view changes in
        // requestError.
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void requestError(String s, String type) {
        // The request's own message is not shown: any failure is reported as no correspondence
        // found, and scanning resumes so another code can be read.
        Toast.makeText(this, "Não foi possível encontrar nenhuma correspondência com esse código.", Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                barcodeScannerView.resume();
            }
        });
    }
}
