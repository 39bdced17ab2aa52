/*
 * Captures a recipient's signature on a FreeDrawView and saves it once as an image file. With a
 * connection, it uploads that same file once per delivery control code on a background thread.
 * Without a connection, it stores the file path against each control code through BaixaDao. Either
 * path ends in a dialog that asks whether to photograph the recipient's document, leading to
 * DocumentoStepActivity or FinishStepActivity. The upload loop and the upload callbacks share
 * interatorAuxiliar and todasEntregas, which are reset once the final response is seen.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixmedor.condoprosupervisao.Correspondencias.Activities.FinishStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.BaixaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ImageHeader;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest.ListEntregas;
import com.ixmedor.condoprosupervisao.Ferramentas.BitmapHelper;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.IFileRequest;
import com.ixmedor.condoprosupervisao.Servicos.MultiPartRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.rm.freedrawview.FreeDrawView;
import com.rm.freedrawview.ResizeBehaviour;

import java.io.File;

public class AssinaturaStepActivity extends AppCompatActivity implements IFileRequest {


    Toolbar toolbar;
    FreeDrawView freeDrawView;
    FloatingActionButton fabClean;
    ProgressBar progressBar;
    /**
     * This is the request code compared in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 100;
    Gson gson = new Gson();
    /**
     * This is filled in onCreate from the JSON extra under the controle key. Its control code list
     * drives both the upload loop and the offline save.
     */
    ListEntregas entregas;
    boolean todasEntregas = false;
    /**
     * This is the upload loop's index, kept as a field so onRequestFinished can tell which
     * position the loop has reached when a response arrives.
     */
    int interatorAuxiliar = 0;
    int qtdRetorno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura_step);
        initView();
        String jsonEntregas = getIntent().getStringExtra(getString(R.string.controle));
        // Every later step reads entregas, so this JSON extra must be present when the activity
        // starts.
        entregas = gson.fromJson(jsonEntregas ,ListEntregas.class);

    }


    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        freeDrawView = findViewById(R.id.drawView);
        fabClean = findViewById(R.id.floatClean);
        progressBar = findViewById(R.id.progress_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        configureDrawView();
    }

    private void configureDrawView(){
        freeDrawView.setPaintColor(Color.BLACK);
        freeDrawView.setPaintAlpha(255);
        // CROP is the resize behaviour passed to the draw view.
        freeDrawView.setResizeBehaviour(ResizeBehaviour.CROP);

        fabClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sends the signature rather than clearing the drawing. It proceeds
                // only when the permission checked for the running API level is granted: media
                // images on 33 and up, external storage write from M to 32, and no check below M.
                // If the permission is not granted, the tap does nothing.
                if (Build.VERSION.SDK_INT >= 33) {
                    if(ContextCompat.checkSelfPermission(AssinaturaStepActivity.this, Manifest.permission.READ_MEDIA_IMAGES)== PackageManager.PERMISSION_GRANTED){
                        sendDrawToServer();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(AssinaturaStepActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        sendDrawToServer();
                    }

                }
                else{
                    sendDrawToServer();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_assinatura, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_eraser) {
            // The eraser menu item removes the last stroke rather than clearing the whole drawing.
            // The event still goes on to super.
            freeDrawView.undoLast();
        }

        return super.onOptionsItemSelected(item);
    }

    public void sendDrawToServer(){
        // The bitmap arrives through this listener, so saving and sending happen only after the
        // view has produced its screenshot.
        freeDrawView.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
            @Override
            public void onDrawCreated(Bitmap draw) {
                BitmapHelper bitmapHelper = new BitmapHelper(draw);
                // The image is saved once, and that single file is reused for every control code,
                // both online and offline.
                File file = bitmapHelper.saveImage(AssinaturaStepActivity.this);
                if(Conexao.checkInternetConnection(AssinaturaStepActivity.this)) {
                    // The progress bar stays visible until a completion callback or an error
                    // callback hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each iteration re-checks the permission and starts one upload for
                            // the control code at the current index. Because the index is a field,
                            // onRequestFinished can read how far the loop has advanced.
                            for (interatorAuxiliar = 0; interatorAuxiliar < entregas.getControles().size(); interatorAuxiliar++) {
                                if (verifyPermission()) {
                                    sendImageToServer(file, entregas.getControles().get(interatorAuxiliar));
                                }
                            }
                        }
                    }).start();

                }else {
                    // Offline, every control code gets the local file path, and the photo dialog
                    // is shown right away without waiting for any callback.
                    for (String controle: entregas.getControles()) {
                        BaixaDao.updateImageAssinatura(controle, file.getAbsolutePath());
                    }
                    showAlertDialogToPhoto();
                }
            }

            @Override
            public void onDrawCreationError() {

            }
        });
    }


    private void sendImageToServer(File file,String controle){
        // The token, the control code and a fixed third value are sent as the upload's headers,
        // the same for every signature upload.
        ImageHeader imageHeaders = new ImageHeader(Preferencias.getToken(), controle, "2");
        // This activity is passed as the IFileRequest, so the upload reports back through
        // onRequestFinished or onRequestError.
        MultiPartRequest req = new MultiPartRequest("https://api.example/api/Correspondencia/Imagem/Form/", this,imageHeaders,file);
        req.uploadImage();
    }




    /**
     * This is the same per-API-level permission rule as the send button, returned as a boolean;
     * below M it always returns true.
     */
    boolean verifyPermission(){
        if (Build.VERSION.SDK_INT >= 33) {
            return ContextCompat.checkSelfPermission(AssinaturaStepActivity.this, Manifest.permission.READ_MEDIA_IMAGES)== PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(AssinaturaStepActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        }else {
            return true;
        }
    }

    void showAlertDialogToPhoto(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Entrega de Correspondência");
        builder.setMessage("Deseja tirar foto do documento do receptor?");
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "Não" skips the document photo and goes to the finish screen with a
                // fixed success message, forwarding the incoming atividade extra.
                Intent intent = new Intent(AssinaturaStepActivity.this, FinishStepActivity.class);
                intent.putExtra("mensagem", "Correspondência entregue com sucesso!");
                intent.putExtra("atividade",getIntent().getStringExtra("atividade"));
                AssinaturaStepActivity.this.startActivity(intent);
            }
        });

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing "Sim" re-serializes the same entregas under the controle key, so
                // DocumentoStepActivity receives the same control codes. The atividade extra is
                // forwarded as well.
                String json = gson.toJson(entregas);
                Intent intent = new Intent(AssinaturaStepActivity.this, DocumentoStepActivity.class);
                intent.putExtra("atividade",getIntent().getStringExtra("atividade"));
                intent.putExtra(getString(R.string.controle), json);
                progressBar.setVisibility(View.INVISIBLE);
                AssinaturaStepActivity.this.startActivity(intent);

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==REQUEST_CODE){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                verifyPermission();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // The reverse slide animation is applied here as well as in onBackPressed, which this
        // method calls first.
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }



    @Override
    public void onRequestFinished(String response) {
        // Completion is flagged when a response arrives while the shared index is at the last
        // position. For example, with three control codes, the index must read 2 at that moment.
        if(interatorAuxiliar == entregas.getControles().size() -1){
            todasEntregas = true;
        }
        // With a single control code, index 0 is the last position, so the first response alone
        // triggers the dialog.
        if(todasEntregas || (entregas.getControles().size() == 1 && interatorAuxiliar == 0)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The shared counters are reset on the UI thread before the dialog opens, so a
                    // later send starts from zero.
                    interatorAuxiliar = 0;
                    qtdRetorno = 0;
                    todasEntregas = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    showAlertDialogToPhoto();
                }
            });

        }
    }

    @Override
    public void onRequestError(String message) {
        // An error only shows the message and hides the progress bar. No dialog opens, so the user
        // stays on the signature and can send again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AssinaturaStepActivity.this, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }
}
