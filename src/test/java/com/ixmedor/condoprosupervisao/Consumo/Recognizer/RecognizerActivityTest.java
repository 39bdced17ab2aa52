/*
 * Tests for photographing a meter and turning the photo into a reading. RecognizerActivity asks
 * the camera for a result; fotografar plays the camera app by writing a JPEG at the requested name
 * and answering RESULT_OK, after which the activity starts ImageViewActivity with the photo and
 * the meter's extras. There the reading is typed and confirmed, which writes it to NovaLeituraDao
 * and returns to the new-reading form of the same kind, common or unit. servidor() opens a
 * session, empties FileProvider's path cache and grants camera and storage permissions.
 */
package com.ixmedor.condoprosupervisao.Consumo.Recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraComumActivity;
import com.ixmedor.condoprosupervisao.Consumo.Activity.NovaLeitura.NovaLeituraUnidadeActivity;
import com.ixmedor.condoprosupervisao.Consumo.Database.NovaLeituraDao;
import com.ixmedor.condoprosupervisao.Consumo.TelaConsumo;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecognizerActivityTest {

    @Before
    public void servidor() throws Exception {
        TelaConsumo.sessao();
        // FileProvider keeps the first test's storage folder; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The camera app's part: it writes a photo where it was told and answers RESULT_OK. */
    private static Intent fotografar(RecognizerActivity tela) throws Exception {
        // The started-for-result intent is reused in receiveResult, so the answer matches the
        // request the activity made.
        Intent camera = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri destino = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is rebuilt from the output URI's last path segment inside
        // Pictures/izelador_tracking, so that segment must be the file name the activity will
        // read.
        File arquivo = new File(Environment.getExternalStorageDirectory(), "Pictures/izelador_tracking/" + destino.getLastPathSegment());
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            // A blank 300x400 bitmap saved as JPEG at quality 90. Only a readable image file is
            // needed.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void fotoDoMedidorViraALeituraDaLinha() throws Exception {
        // The meters come from the common-area list; here, straight into the table.
        NovaLeituraDao.sync("{\"controle\":\"CM02\",\"descricao\":\"RELOGIO DE LUZ / ENERGIA - GARAGEM\"}");
        NovaLeituraComumActivity nova = Robolectric.buildActivity(NovaLeituraComumActivity.class).setup().get();
        RecyclerView linhas = nova.findViewById(R.id.recycler_leituras);
        Esperar.ate(() -> linhas.getChildCount() == 1);
        linhas.getChildAt(0).findViewById(R.id.leitura_camera_btn).performClick();

        RecognizerActivity camera = Robolectric.buildActivity(RecognizerActivity.class, shadowOf(nova).getNextStartedActivity()).setup().get();
        Intent foto = fotografar(camera);
        // The photo's intent carries the row's identity: Tipo "comum" and Controle CM02.
        assertEquals("comum", foto.getStringExtra("Tipo"));
        assertEquals("CM02", foto.getStringExtra("Controle"));

        ImageViewActivity conferir = Robolectric.buildActivity(ImageViewActivity.class, foto).setup().get();
        // Play services reads nothing under Robolectric: the user types what the photo shows.
        ((EditText) conferir.findViewById(R.id.txtpicture)).setText("53100");
        TelaConsumo.clicar(conferir, "Confirmar");
        // Confirmation writes the typed value into the DAO's only row. It then returns to
        // NovaLeituraComumActivity with FLAG_ACTIVITY_CLEAR_TOP, which reuses the form already on
        // the stack rather than stacking another.
        assertEquals("53100", NovaLeituraDao.getAll().get(0).getValorLeitura());
        Intent volta = shadowOf(conferir).getNextStartedActivity();
        assertEquals(NovaLeituraComumActivity.class.getName(), volta.getComponent().getClassName());
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void fotoDeUnidadeVoltaAoTipoComSeuNome() throws Exception {
        // The unit case is opened directly. ControlePai and patrimonio are what the return intent
        // must carry back, as Controle and patrimonio.
        Intent unidade = new Intent().putExtra("Controle", "UA01").putExtra("Tipo", "unidade")
                .putExtra("ControlePai", "TU01").putExtra("patrimonio", "ÁGUA - UNIDADES");
        ActivityController<RecognizerActivity> controle = Robolectric.buildActivity(RecognizerActivity.class, unidade).setup();
        RecognizerActivity camera = controle.get();
        ImageViewActivity conferir = Robolectric.buildActivity(ImageViewActivity.class, fotografar(camera)).setup().get();
        // Pausing and stopping the camera activity mirrors a device while the review screen covers
        // it. "Tentar novamente" then finishes the review.
        controle.pause().stop();
        TelaConsumo.clicar(conferir, "Tentar novamente");
        assertTrue(conferir.isFinishing());
        // Back on the camera screen, another photo is taken.
        controle.restart().start().resume();
        // After resuming, the camera activity has asked for another photo, which fotografar takes
        // from the queue.
        conferir = Robolectric.buildActivity(ImageViewActivity.class, fotografar(camera)).setup().get();
        TelaConsumo.clicar(conferir, "Confirmar");
        Intent volta = shadowOf(conferir).getNextStartedActivity();
        assertEquals(NovaLeituraUnidadeActivity.class.getName(), volta.getComponent().getClassName());
        assertEquals("TU01", volta.getStringExtra("Controle"));
        assertEquals("ÁGUA - UNIDADES", volta.getStringExtra("patrimonio"));
    }

    @Test
    public void cameraCanceladaVoltaParaAsLeituras() {
        // On RESULT_CANCELED the camera screen finishes at once, with no review step.
        RecognizerActivity camera = Robolectric.buildActivity(RecognizerActivity.class, new Intent().putExtra("Tipo", "comum")).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
    }
}
