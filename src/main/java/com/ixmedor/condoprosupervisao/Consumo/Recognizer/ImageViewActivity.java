/*
 * Shows a photo whose path comes in the "file" intent extra, reads the digits in a fixed region of
 * it with the Google Mobile Vision text recognizer, and lets the user accept or retake the
 * reading. onCreate runs the whole pipeline in one pass: decode, rotate, show, crop, detect, then
 * filter the text into the view. confirmar later reads that view's text back and stores it through
 * the DAO chosen by the "Tipo" extra, then returns to the matching reading screen.
 */
package com.ixmedor.condoprosupervisao.Consumo.Recognizer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraComumActivity;
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraUnidadeActivity;
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraDao;
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraUnidadeDao;
import com.ixmedor.condoprosupervisao.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

public class ImageViewActivity extends AppCompatActivity {
    TextRecognizer recognizer;
    TextView txtpicture;
    Toolbar toolbar;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imageView = (ImageView) findViewById(R.id.img);
        txtpicture = findViewById(R.id.txtpicture);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Nova Leitura");

        recognizer = new TextRecognizer.Builder(
                getApplicationContext()).build();

        Bitmap b = BitmapFactory.decodeFile(
                getIntent().getStringExtra("file"),
                new BitmapFactory.Options()
        );

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        // Rotating by 90 degrees swaps the sides, so a 2000x1000 decode becomes a 1000x2000
        // bitmap, and the crop below is measured on this rotated bitmap.
        Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        imageView.setImageBitmap(rotatedBitmap);

        // Region of the meter display to be read
        int width  = new Double(rotatedBitmap.getWidth() / 1.5871).intValue();
        // Each ratio is applied to the rotated size and truncated by intValue. For 1000x2000 this
        // gives width 630, height 338, startX 144 and startY 800, so the crop spans x 144 to 774
        // and y 800 to 1138.
        int height = new Double(rotatedBitmap.getHeight() / 5.9).intValue();
        int startX = new Double(rotatedBitmap.getWidth() / 6.93).intValue();
        int startY = new Double(rotatedBitmap.getHeight() / 2.5).intValue();

        Bitmap cropped = Bitmap.createBitmap(rotatedBitmap, startX, startY, width, height);
        Frame frame = new Frame.Builder().setBitmap(cropped).build();
        SparseArray<TextBlock> textBlock = recognizer.detect(frame);
        // The recognizer is built anew in each onCreate and released right after its single detect
        // call; the returned SparseArray still holds the blocks read below.
        recognizer.release();

        txtpicture.setText("");
        if(textBlock.size() > 0){
            txtpicture.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int i=0; i<textBlock.size(); i++){
                        TextBlock tb = textBlock.valueAt(i);
                        stringBuilder.append(tb.getValue());
                        stringBuilder.append("\n");
                    }
                    // Blocks are joined with newlines, then every character other than ASCII
                    // digits and dots is removed, newlines included. So blocks "12" and "34.5 m"
                    // yield "1234.5". With no blocks, the view keeps the empty text set above.
                    txtpicture.setText(stringBuilder.toString().replaceAll("[^\\d.]", ""));
                }
            });
        }
    }

    public void tentarNovamente(View view){
        onBackPressed();
    }

    /**
     * The view's current text, empty or not, is saved as the reading for the "Controle" extra.
     * "comum" and "unidade" pick the DAO and the destination screen, and CLEAR_TOP drops any
     * screens stacked above an existing instance of it. Only the unidade branch forwards
     * "ControlePai" as "Controle" along with "patrimonio". finish runs whatever the type is.
     */
    public void confirmar(View view){
        String leitura = txtpicture.getText().toString();
        String tipo = getIntent().getStringExtra("Tipo");

        if(tipo.equals("comum")){
            NovaLeituraDao.update(getIntent().getStringExtra("Controle"), leitura, 0L);
            Intent intent = new Intent(this, NovaLeituraComumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(tipo.equals("unidade")){
            NovaLeituraUnidadeDao.update(getIntent().getStringExtra("Controle"), leitura, 0L);
            Intent intent = new Intent(this, NovaLeituraUnidadeActivity.class);
            intent.putExtra("Controle", getIntent().getStringExtra("ControlePai"));
            intent.putExtra("patrimonio", getIntent().getStringExtra("patrimonio"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }
}
