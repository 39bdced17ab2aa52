/*
 * Robolectric tests for the simple mail flow: the list of undelivered items, a filter screen by
 * unit and dates, registration with a camera photo, and the details screen. servidor() opens a
 * session and saves two units locally, A/Apto/101 and B/Apto/201, which the unit picker then
 * lists. Screens are chained by hand: the intent one screen starts, or its result intent, is
 * handed to the next screen through abrir or receiveResult, so the extras between them are
 * checked. Server-side effects are read back through item(), which searches the "correspondencias"
 * items in ServidorStandIn's data.
 */
package com.ixmedor.condoprosupervisao.CorrespondenciaSimples;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia.RemetenteStepSimplificadoActivity;
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.NovaCorrespondencia.UnidadeStepActivitySimplificadoActivity;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class CorrespondenciaSimplesTest {

    @Before
    public void servidor() {
        Sessao.abrir();
        new Unidade("A", "Apto", "101").save();
        new Unidade("B", "Apto", "201").save();
    }

    /**
     * Created on the first call and reused afterwards; only its camera folder is emptied between
     * tests.
     */
    private static Path armazenamento;

    /**
     * One storage root for the whole run, as on a device: the public Pictures folder lies under the FileProvider's
     * external-path (FileProvider keeps the root it first saw).
     */
    public static void armazenamento() throws Exception {
        if (armazenamento == null)
            armazenamento = Files.createTempDirectory("armazenamento");
        // The general and the public external directories point at the same root, so Pictures lies
        // under it.
        ShadowEnvironment.setExternalStorageDirectory(armazenamento);
        ShadowEnvironment.setExternalStoragePublicDirectory(armazenamento);
        // A fresh device: the camera's folder is not there yet.
        File pasta = new File(armazenamento.toFile(), "Pictures/izelador_tracking");
        // The photos are deleted first because File.delete removes only an empty directory.
        if (pasta.exists())
            for (File foto : pasta.listFiles())
                foto.delete();
        pasta.delete();
    }

    /** The texts of one view of every row the list shows. */
    public static List<String> linhas(RecyclerView lista, int id) {
        // Only rows attached as children are read, so rows scrolled off screen are missing from
        // the result.
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            textos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        return textos;
    }

    /** Opens the started activity as Android would, with the intent its caller gave. */
    public static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        // Fails here if the intent targets another class, rather than building a screen from an
        // intent meant for a different one.
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    public static JsonObject item(String campo, String valor) {
        // Returns the first item whose field equals the value, or null if none does. An item
        // lacking the field throws, because Gson's get returns null.
        for (JsonElement e : ServidorStandIn.iniciar().dados("correspondencias").getAsJsonArray("itens"))
            if (e.getAsJsonObject().get(campo).getAsString().equals(valor))
                return e.getAsJsonObject();
        return null;
    }

    private CorrespondenciaSimplesActivity lista() {
        CorrespondenciaSimplesActivity tela = Robolectric.buildActivity(CorrespondenciaSimplesActivity.class).setup().get();
        // The list counts as loaded once its progress bar is no longer visible, whether the load
        // succeeded or failed.
        Esperar.ate(() -> tela.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return tela;
    }

    @Test
    public void listaAsCorrespondenciasNaoEntregues() {
        RecyclerView lista = lista().findViewById(R.id.recycler_correspondencia);
        // Rows are labeled block/kind/number, with A's row first.
        assertEquals(List.of("Unidade: A/Apto/101", "Unidade: B/Apto/201"), linhas(lista, R.id.tvUnidade));
        assertEquals("Remetente: LOJA VIRTUAL", linhas(lista, R.id.tvRemetente).get(1));
    }

    @Test
    public void listaSemSessaoValidaAvisaAFalha() {
        Preferencias.setToken("expirado");
        lista();
        // list() returns after loading ends even though the sync failed, and the failure toast is
        // then checked.
        assertEquals("Não foi possivel sincronizar as correspondências", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtraPelaUnidadeEscolhida() {
        CorrespondenciaSimplesActivity tela = lista();
        shadowOf(tela).clickMenuItem(R.id.filter_action);
        // The filter screen is started for a result, and the same intent is used later to deliver
        // that result back to the list.
        Intent paraFiltro = shadowOf(tela).getNextStartedActivityForResult().intent;
        FiltroCorrespondenciaActivity filtro = abrir(FiltroCorrespondenciaActivity.class, paraFiltro);

        filtro.findViewById(R.id.etUnidadeCorres).performClick();
        Intent paraUnidade = shadowOf(filtro).getNextStartedActivityForResult().intent;
        UnidadeStepActivitySimplificadoActivity unidades = abrir(UnidadeStepActivitySimplificadoActivity.class, paraUnidade);
        RecyclerView listaUnidades = unidades.findViewById(R.id.recycler_unidade);
        // Tapping the second unit, B/Apto/201, finishes the picker with a result. Delivered to the
        // filter, that result fills the unit field.
        listaUnidades.getChildAt(1).performClick();
        assertTrue(unidades.isFinishing());
        shadowOf(filtro).receiveResult(paraUnidade, Activity.RESULT_OK, shadowOf(unidades).getResultIntent());
        assertEquals("B/Apto/201", ((EditText) filtro.findViewById(R.id.etUnidadeCorres)).getText().toString());

        filtro.findViewById(R.id.btnAplicarFiltro).performClick();
        // Applying the filter sets its result. Delivered to the list, it triggers a reload that
        // keeps only B's item.
        shadowOf(tela).receiveResult(paraFiltro, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
        Esperar.ate(() -> tela.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        RecyclerView lista = tela.findViewById(R.id.recycler_correspondencia);
        Esperar.ate(() -> lista.getChildCount() == 1);
        assertEquals(List.of("Unidade: B/Apto/201"), linhas(lista, R.id.tvUnidade));
    }

    @Test
    public void filtroRecusaDataInicialDepoisDaFinal() {
        FiltroCorrespondenciaActivity filtro = Robolectric.buildActivity(FiltroCorrespondenciaActivity.class).setup().get();
        ((EditText) filtro.findViewById(R.id.dtDeCorres)).setText("10/12/2026");
        ((EditText) filtro.findViewById(R.id.dtAteCorres)).setText("01/12/2026");
        // A start date after the end date is refused with a toast, and no result is set, so the
        // list would not reload.
        filtro.findViewById(R.id.btnAplicarFiltro).performClick();
        assertEquals("A data Inicial deve ser menor que a data final", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filtro).getResultIntent());
    }

    @Test
    public void cadastraComFotoEDetalhesMostramAFoto() throws Exception {
        // The storage root is fixed before the camera URI is requested, so that URI resolves
        // inside the temporary folder.
        armazenamento();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnidadeStepActivitySimplificadoActivity unidades = Robolectric.buildActivity(UnidadeStepActivitySimplificadoActivity.class).setup().get();
        ((RecyclerView) unidades.findViewById(R.id.recycler_unidade)).getChildAt(0).performClick();
        RemetenteStepSimplificadoActivity remetente = abrir(RemetenteStepSimplificadoActivity.class, shadowOf(unidades).getNextStartedActivity());

        ((EditText) remetente.findViewById(R.id.etRemetente)).setText("FARMÁCIA POPULAR");
        remetente.findViewById(R.id.btnAdicionarFoto).performClick();
        Intent camera = shadowOf(remetente).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app's part: it writes the picture through the address the screen hands it.
        try (OutputStream out = remetente.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(remetente).receiveResult(camera, Activity.RESULT_OK, null);
        // After RESULT_OK the screen shows a preview of the photo.
        assertEquals(View.VISIBLE, remetente.findViewById(R.id.imgCorresp).getVisibility());

        remetente.findViewById(R.id.btnFinalizarCadastro).performClick();
        Esperar.ate(() -> "Correspondência Cadastrada!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(remetente.isFinishing());
        JsonObject novo = item("Remetente", "FARMÁCIA POPULAR");
        assertEquals("A/Apto/101", novo.get("Unidade").getAsString());
        // The first image's Arquivo holds a URL. It is opened at the end to prove the server kept
        // a non-empty file.
        String url = novo.getAsJsonArray("Imagens").get(0).getAsJsonObject().get("Arquivo").getAsString();

        // The new mail is listed; its row opens the details, which fetch and show the photo.
        CorrespondenciaSimplesActivity tela = lista();
        RecyclerView lista = tela.findViewById(R.id.recycler_correspondencia);
        // The new item comes third, after the two that exist at start.
        assertEquals("Remetente: FARMÁCIA POPULAR", linhas(lista, R.id.tvRemetente).get(2));
        lista.getChildAt(2).performClick();
        CorrespondenciaSimplesDetalhes detalhes = abrir(CorrespondenciaSimplesDetalhes.class, shadowOf(tela).getNextStartedActivity());
        Esperar.ate(() -> detalhes.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("Bloco/Unidade: A/Apto/101", ((TextView) detalhes.findViewById(R.id.tvUnidade)).getText().toString());
        assertEquals(View.VISIBLE, detalhes.findViewById(R.id.imgCorresp).getVisibility());
        // The URL is fetched directly with java.net, outside the app's screens.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void filtroSemCorrespondenciasEsvaziaALista() {
        CorrespondenciaSimplesActivity tela = lista();
        RecyclerView lista = tela.findViewById(R.id.recycler_correspondencia);
        // Waits for rows first, so an empty list after filtering is a change caused by the filter,
        // not the initial state.
        Esperar.ate(() -> lista.getChildCount() > 0);
        shadowOf(tela).clickMenuItem(R.id.filter_action);
        Intent paraFiltro = shadowOf(tela).getNextStartedActivityForResult().intent;
        FiltroCorrespondenciaActivity filtro = abrir(FiltroCorrespondenciaActivity.class, paraFiltro);
        ((EditText) filtro.findViewById(R.id.dtDeCorres)).setText("01/01/2020");
        ((EditText) filtro.findViewById(R.id.dtAteCorres)).setText("02/01/2020");
        filtro.findViewById(R.id.btnAplicarFiltro).performClick();
        shadowOf(tela).receiveResult(paraFiltro, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
        Esperar.ate(() -> lista.getChildCount() == 0);
    }

    @Test
    public void detalhesSemFotoAvisam() {
        // Built with the extras the list would pass: id, date, time, unit and sender. Per the
        // test's name, this item has no photo, so the details show a toast and leave the image
        // INVISIBLE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorrespondenciaSimplesDetalhes.class)
                .putExtra("id", "1001").putExtra("data", "01/12/2026").putExtra("hora", "09:15:00")
                .putExtra("unidade", "A/Apto/101").putExtra("remetente", "BANCO CENTRAL");
        CorrespondenciaSimplesDetalhes detalhes = Robolectric.buildActivity(CorrespondenciaSimplesDetalhes.class, intent).setup().get();
        Esperar.ate(() -> detalhes.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals("Correspondência não possui imagem.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, detalhes.findViewById(R.id.imgCorresp).getVisibility());
    }
}
