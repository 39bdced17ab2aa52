/*
 * Shows one image loaded by Picasso from the "imagem_url" extra, under a toolbar titled with the
 * "title" extra, and goes back when the up arrow is pressed.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class AssinaturaViewActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura_view);

        toolbar = findViewById(R.id.toolbar);
        photoView = findViewById(R.id.photo_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String imagem = getIntent().getStringExtra("imagem_url");
        // Both policies are NO_CACHE, so Picasso skips the memory-cache lookup and the disk cache
        // and fetches the image again each time the screen opens. fit with centerInside scales it
        // to the view's size while keeping its aspect ratio.
        Picasso.with(this).
                load(imagem).
                fit().
                centerInside().
                memoryPolicy(MemoryPolicy.NO_CACHE).
                networkPolicy(NetworkPolicy.NO_CACHE).
                into(photoView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();

        return super.onSupportNavigateUp();
    }
}
