package com.ixmedor.condoprosupervisao.Consumo.Recognizer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes the photo of a meter with the device's camera app, into a file under
 * Pictures/izelador_tracking, and hands it to ImageViewActivity, which reads the digits. The extras
 * it was opened with (Tipo, Controle, ControlePai, patrimonio) go along. It stays below
 * ImageViewActivity, so "tentar novamente" (Back) brings it back to take another photo.
 */
public class RecognizerActivity extends AppCompatActivity {

    static final int REQUEST_FOTO = 1;
    static final int REQUEST_PERMISSOES = 2;
    static final String[] PERMISSOES = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    File file;
    /** True while ImageViewActivity shows this activity's photo. */
    boolean conferindo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: its result comes to this instance.
            // Recreated below ImageViewActivity ("tentar novamente"): another photo.
            file = (File) savedInstanceState.getSerializable("file");
            if (savedInstanceState.getBoolean("conferindo"))
                tirarFoto();
            return;
        }
        for (String permissao : PERMISSOES) {
            if (ContextCompat.checkSelfPermission(this, permissao) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSOES, REQUEST_PERMISSOES);
                return;
            }
        }
        tirarFoto();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        tirarFoto();
    }

    void tirarFoto() {
        // The folder that the FileProvider shares (provider_paths).
        File pasta = new File(Environment.getExternalStorageDirectory(), "Pictures/izelador_tracking");
        pasta.mkdirs();
        file = new File(pasta, "leitura_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, "com.ixmedor.condoprosupervisao.provider", file);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FOTO)
            return;
        if (resultCode != RESULT_OK || !file.exists()) {
            // Cancelled: back to the readings.
            finish();
            return;
        }
        conferindo = true;
        startActivity(new Intent(this, ImageViewActivity.class)
                .putExtras(getIntent())
                .putExtra("file", file.getAbsolutePath()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from ImageViewActivity ("tentar novamente"): another photo. Back from the camera
        // app, the result comes in onActivityResult.
        if (conferindo) {
            conferindo = false;
            tirarFoto();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
        outState.putBoolean("conferindo", conferindo);
    }
}
