/*
 * Takes one photo for a delivery and attaches it to every control id in the batch. onCreate
 * decodes the ListEntregas from the controle extra and starts the camera, which writes to a
 * time-named file under the public Pictures directory through a FileProvider URI. When the photo
 * comes back, it is reloaded, compressed and saved. Online, one multipart upload per control runs
 * on a background thread, and onRequestFinished opens the finish screen based on how far the
 * shared loop index has got. Offline, the image path is stored locally against each control and
 * the finish screen opens at once.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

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
import com.google.gson.Gson;
import com.orm.SugarContext;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DocumentoStepActivity extends AppCompatActivity implements IFileRequest {

    /**
     * Passed to the camera request; onActivityResult does not compare it.
     */
    public static final int REQUEST_CODE = 100;
    ImageView imageView;
    Toolbar toolbar;
    File file;
    ProgressBar progressBar;
    ListEntregas entregas;
    Gson gson = new Gson();
    boolean todasEntregas = false;
    /**
     * The upload loop's index, kept in a field so onRequestFinished can read how far the loop has
     * got; it is reset to 0 when the screen finishes.
     */
    int interatorAuxiliar = 0;
    int qtdRetorno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_documento_step);

        // Sets up the Sugar ORM context before this screen does any local database work.
        SugarContext.init(this);

        initView();

        String controles = getIntent().getStringExtra(getString(R.string.controle));
        entregas = gson.fromJson(controles, ListEntregas.class);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in whole seconds, so 12345678 ms gives 12345.png; two
        // captures in the same second would get the same name.
        String timeMili = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        this.file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/izelador_tracking", timeMili + ".png");
        this.file.getParentFile().mkdirs();
        // The authority string must match a FileProvider declared in the app manifest, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uriSavedImage = FileProvider.getUriForFile(this, "com.ixmedor.condoprosupervisao.provider", this.file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        // The spinner stays up while the camera is open and through the uploads, and is hidden in
        // the request callbacks.
        progressBar.setVisibility(View.VISIBLE);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);

        //button voltar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.novo_rastreamento));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves through onBackPressed, so the previous step comes back with
        // the back animation and nothing is saved.
        if (resultCode == RESULT_CANCELED) {
            finishActivity(RESULT_CANCELED);
            onBackPressed();
            return;
        }

        // Reads back the full photo the camera wrote to this.file; a compressed copy is then saved
        // as a separate file, and that copy is the one sent or stored.
        Bitmap bitmap = BitmapHelper.getFromFile(this.file);

        //compacta a imagem
        BitmapHelper helper = new BitmapHelper(bitmap, 50);

        //salva no telefone
        File imagemFile = helper.saveImage(this);

        if (resultCode == Activity.RESULT_OK) {
            // Connectivity chooses between uploading now and only recording the path locally.
            if (Conexao.checkInternetConnection(this)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each control gets its own upload of the same compressed file, one after
                        // another on this one thread.
                        for (interatorAuxiliar = 0; interatorAuxiliar < entregas.getControles().size(); interatorAuxiliar++) {
                            sendImageToServer(imagemFile, entregas.getControles().get(interatorAuxiliar));
                        }
                    }
                });
                thread.start();
            } else {
                // Offline, the compressed file's path is recorded against each control in the
                // local store, and the screen finishes without uploading.
                for (String controle : entregas.getControles()) {
                    BaixaDao.updateImageFoto(controle, imagemFile.getAbsolutePath());
                }
                goToFinish();
            }

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
        return super.onSupportNavigateUp();
    }

    //envia imagem para serviço
    private void sendImageToServer(File file, String controle) {
        // Each upload carries the session token and the control id it belongs to.
        ImageHeader imageHeader = new ImageHeader(Preferencias.getToken(), controle, "1");

        MultiPartRequest request = new MultiPartRequest("https://api.mailroom.example/api/Correspondencia/Imagem/Form/", this, imageHeader, file);

        request.uploadImage();
    }

    //fecha a activity atual e inicia uma nova
    private void goToFinish() {
        // Forwards this screen's own atividade extra, so the finish screen receives the same
        // status this screen was given.
        Intent intent = new Intent(DocumentoStepActivity.this, FinishStepActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mensagem", "Correspondência entregue com sucesso!");
        intent.putExtra("atividade", getIntent().getStringExtra("atividade"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestFinished(String success) {

        // A reply marks the batch as done only if it arrives while the shared index is at the last
        // position, which is 2 for 3 controls; the flag then stays true until reset.
        if (interatorAuxiliar == entregas.getControles().size() - 1) {
            todasEntregas = true;
        }

        // A batch with a single control also finishes when the index still reads 0.
        if (todasEntregas || (entregas.getControles().size() == 1 && interatorAuxiliar == 0)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the shared counters and flag before leaving, then hides the spinner
                    // and opens the finish screen.
                    interatorAuxiliar = 0;
                    qtdRetorno = 0;
                    todasEntregas = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    goToFinish();
                }
            });
        }

    }

    @Override
    public void onRequestError(String error) {
        // On an upload error, the server's message is shown and the spinner hidden; the screen
        // stays open and no further upload is retried.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DocumentoStepActivity.this, error, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
