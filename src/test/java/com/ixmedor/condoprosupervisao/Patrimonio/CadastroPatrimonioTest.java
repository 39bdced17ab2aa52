/*
 * Robolectric tests of creating and editing an asset with NovoPatrimonioActivity and
 * EditarPatrimonioActivity, using native graphics so bitmaps carry real pixels. Before each test a
 * session is opened and PreviewPatrimonioActivityTest.fresco runs. Each flow waits for the form,
 * which appears only after the option lists arrive, then fills the fields and advances to the
 * photo step. It answers the camera intent with an 8x8 bitmap, calls GravarPatrimonio and waits
 * for the screen to finish. The results are then compared with the "patrimonio" data of
 * ServidorStandIn and with the decoded photo the server serves.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Patrimonio.Cadastro.NovoPatrimonioActivity;
import com.ixmedor.condoprosupervisao.Patrimonio.Editar.EditarPatrimonioActivity;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CadastroPatrimonioTest {

    @Before
    public void sessao() {
        Sessao.abrir();
        PreviewPatrimonioActivityTest.fresco();
    }

    /** Waits for the asset form, built once the option lists have come. */
    private static void esperarFormulario(Activity tela) {
        // The advance button exists only once the form has been inflated from the option lists.
        Esperar.ate(() -> tela.findViewById(R.id.avancar_dados_bt) != null);
    }

    /** Types into a dropdown field and picks the first entry it offers, as a tap on it would. */
    private static void escolher(ClearableAutoCompleteTextView campo, String texto) {
        campo.requestFocus();
        campo.setText(texto);
        // Waits until the filtered suggestions hold at least one entry before the drop-down is
        // opened.
        Esperar.ate(() -> campo.getAdapter().getCount() > 0);
        campo.showDropDown();
        // mPopup is the private ListPopupWindow behind the drop-down; clicking its list runs the
        // same path as a tap, including filling the field.
        ListPopupWindow lista = ReflectionHelpers.getField(campo, "mPopup");
        lista.getListView().performItemClick(campo.getAdapter().getView(0, null, lista.getListView()), 0, 0);
    }

    /** The photo step: the camera app (the device's part) answers with a 8x8 picture. */
    private static void fotografar(Activity tela) {
        Esperar.ate(() -> tela.findViewById(R.id.foto_img) != null);
        // Granting the camera permission first means EscolherImagem goes straight to the camera
        // intent instead of asking for it.
        shadowOf(tela.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The two screens are handled by separate casts, each calling its own EscolherImagem.
        if (tela instanceof NovoPatrimonioActivity) ((NovoPatrimonioActivity) tela).EscolherImagem(null);
        else ((EditarPatrimonioActivity) tela).EscolherImagem(null);
        Intent camera = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bitmap travels in the "data" extra, where an ACTION_IMAGE_CAPTURE result without an
        // output file returns its thumbnail.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Returns null when no asset has that Controle number.
     */
    private static JsonObject noServidor(int controle) {
        for (var p : ServidorStandIn.iniciar().dados("patrimonio").getAsJsonArray("patrimonios"))
            if (p.getAsJsonObject().get("Controle").getAsInt() == controle)
                return p.getAsJsonObject();
        return null;
    }

    /** The picture served at the asset's photo URL, decoded. */
    private static Bitmap fotoServida(int controle) throws Exception {
        // The photo is fetched by the asset's ControleFoto number; decodeStream returns null if
        // the bytes are not an image, and getWidth would then fail.
        try (InputStream in = new URL("https://portarias.example/izelador/Foto/" + noServidor(controle).get("ControleFoto").getAsInt() + ".jpg").openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void editarGravaOsCamposEAFotoEODetalheRecarrega() throws Exception {
        // Opens the detail screen of asset 2.
        PreviewPatrimonioActivity preview = PreviewPatrimonioActivityTest.abrir(2, "Bomba de recalque 2");
        preview.EditarPatrimonio(null);
        // The edit screen is started for a result; the same intent is later passed to
        // receiveResult so the preview matches it.
        Intent pedido = shadowOf(preview).getNextStartedActivityForResult().intent;
        EditarPatrimonioActivity tela = Robolectric.buildActivity(EditarPatrimonioActivity.class, pedido).setup().get();
        esperarFormulario(tela);
        // The form opens filled with the asset's current environment.
        assertEquals("Casa de máquinas", PreviewPatrimonioActivityTest.texto(tela, R.id.ambiente_sp));
        ((EditText) tela.findViewById(R.id.patrimonio_marca)).setText("Aquaflux & Filhos + 100%");
        tela.findViewById(R.id.avancar_dados_bt).performClick();
        fotografar(tela);
        tela.GravarPatrimonio(null);
        // Finishing marks the end of the save.
        Esperar.ate(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("Aquaflux & Filhos + 100%", noServidor(2).get("Marca").getAsString());
        // The environment is untouched and stays 102, the "Casa de máquinas" shown earlier.
        assertEquals(102, noServidor(2).get("Ambiente").getAsInt());
        // A width of 8 shows that the served photo is now the new picture.
        assertEquals(8, fotoServida(2).getWidth());

        // Handing the result to the preview makes it reload, and it then shows the new brand.
        shadowOf(preview).receiveResult(pedido, Activity.RESULT_OK, shadowOf(tela).getResultIntent());
        Esperar.ate(() -> PreviewPatrimonioActivityTest.texto(preview, R.id.marca).equals("Marca: Aquaflux & Filhos + 100%"));
    }

    @Test
    public void novoPelaReferenciaComAmbienteEFoto() throws Exception {
        NovoPatrimonioActivity tela = Robolectric.buildActivity(NovoPatrimonioActivity.class).setup().get();
        esperarFormulario(tela);
        // "centr" matches a reference, and picking it fills the name and family.
        escolher(tela.findViewById(R.id.ref_busca), "centr");
        assertEquals("Bomba centrífuga", PreviewPatrimonioActivityTest.texto(tela, R.id.patrimonio_nome));
        assertEquals("Bombas", PreviewPatrimonioActivityTest.texto(tela, R.id.patrimonio_familia));
        ((EditText) tela.findViewById(R.id.patrimonio_nome)).setText("Bomba da piscina");
        // "Pisc" selects environment 103.
        escolher(tela.findViewById(R.id.ambiente_sp), "Pisc");
        tela.findViewById(R.id.avancar_dados_bt).performClick();
        fotografar(tela);
        tela.GravarPatrimonio(null);
        Esperar.ate(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The new asset's number, 6, comes back in the result's "Controle" extra.
        assertEquals(6, shadowOf(tela).getResultIntent().getIntExtra("Controle", -1));
        JsonObject novo = noServidor(6);
        assertEquals("Bomba da piscina", novo.get("Descricao").getAsString());
        // Tipo 4 and Referencia 1 come from the reference that was picked.
        assertEquals(4, novo.get("Tipo").getAsInt());
        assertEquals(1, novo.get("Referencia").getAsInt());
        assertEquals(103, novo.get("Ambiente").getAsInt());
        assertEquals(8, fotoServida(6).getWidth());
    }

    @Test
    public void contaComMenosDeOitoTiposAbreOFormulario() {
        // Removes the entry at index 7, leaving fewer than eight types; the form must still
        // appear.
        ServidorStandIn.iniciar().dados("patrimonio").getAsJsonArray("tipos").remove(7);
        esperarFormulario(Robolectric.buildActivity(NovoPatrimonioActivity.class).setup().get());
    }

    @Test
    public void referenciaDigitadaSemEscolherNaoAvanca() {
        // Opens editing on an empty Patrimonio, so no reference has been picked.
        EditarPatrimonioActivity tela = Robolectric.buildActivity(EditarPatrimonioActivity.class,
                new Intent().putExtra(EditarPatrimonioActivity.TAG, new Patrimonio())).setup().get();
        esperarFormulario(tela);
        ((EditText) tela.findViewById(R.id.patrimonio_nome)).setText("Bomba");
        ((EditText) tela.findViewById(R.id.ref_busca)).setText("Bomba qualquer");
        // The reference was typed but never picked, so the screen stays on the data step, the
        // photo view is never created, and a toast is shown.
        tela.findViewById(R.id.avancar_dados_bt).performClick();
        assertEquals(null, tela.findViewById(R.id.foto_img));
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
