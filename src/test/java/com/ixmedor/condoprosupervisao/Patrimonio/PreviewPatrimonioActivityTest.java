/*
 * Tests the detail screen of one patrimônio, opened by its control number. The tests cover the
 * fields it shows, the enlarged photo, deletion with its confirmation dialogs, and a session the
 * server does not accept. Before each test the seeded data and session are reset and Fresco is set
 * up to run without native code. abrir builds the screen, marks its window visible and waits for
 * the expected name to load. controles then reads the server's saved list straight from its data,
 * to see what a deletion left.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager.PreviewImageModalFragment;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ServidorStandIn;

/**
 * NATIVE graphics mode gives Robolectric real bitmap drawing for the images the screen loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewPatrimonioActivityTest {

    @Before
    public void sessao() {
        Sessao.abrir();
        fresco();
    }

    /** The host lacks Android's native libraries: Fresco runs on Java memory and Java bitmap copies. */
    static void fresco() {
        Context app = RuntimeEnvironment.getApplication();
        // Drops any pipeline set up earlier, by the application or an earlier test, so the
        // configuration on the next line is the one in use.
        Fresco.shutDown();
        // BUFFER_MEMORY keeps the pooled image memory on the Java heap. The null is the drawee
        // configuration, and false stops Fresco from loading its native code.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
    }

    /** Shows the screen's window as a device would, so that Fresco loads the images it holds. */
    static <T extends Activity> T visivel(T tela) {
        // handleAppVisibility is not public API, so it is reached by reflection on the window's
        // ViewRootImpl.
        ReflectionHelpers.callInstanceMethod(tela.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return tela;
    }

    static PreviewPatrimonioActivity abrir(int controle, String nome) {
        Intent it = new Intent().putExtra(Patrimonio.TAG, controle);
        PreviewPatrimonioActivity tela = visivel(Robolectric.buildActivity(PreviewPatrimonioActivity.class, it).setup().get());
        // Waiting for this exact name also shows that the item loaded is the one asked for.
        Esperar.ate(() -> texto(tela, R.id.nome).equals(nome));
        return tela;
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Taps "Sim" on the dialog now showing and waits for the next one (or the end). */
    private static void sim() {
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void detalhesMostramOsCamposEAFotoAmpliada() {
        PreviewPatrimonioActivity tela = abrir(1, "Bomba de recalque 1");
        assertEquals("Tipo: Hidráulico", texto(tela, R.id.tipo));
        assertEquals("Ambiente: Casa de máquinas", texto(tela, R.id.ambiente));
        assertEquals("Referência: Bomba centrífuga", texto(tela, R.id.referencia));
        assertEquals("Marca: Hidromax", texto(tela, R.id.marca));
        assertEquals(View.GONE, tela.findViewById(R.id.vinculo).getVisibility());

        View foto = tela.findViewById(R.id.img);
        // The photo gets its click listener only later. A click before that would do nothing, so
        // the test waits for a listener.
        Esperar.ate(foto::hasOnClickListeners);
        foto.performClick();
        // The fragment commit is applied before the lookup, or findFragmentByTag would not see it
        // yet.
        tela.getFragmentManager().executePendingTransactions();
        // The modal is tagged with the item's name.
        assertTrue(tela.getFragmentManager().findFragmentByTag("Bomba de recalque 1") instanceof PreviewImageModalFragment);
    }

    @Test
    public void excluirComVinculadosPedeConfirmacaoEDesvincula() {
        PreviewPatrimonioActivity tela = abrir(1, "Bomba de recalque 1");
        tela.ExcluirPatrimonio(null);
        // This answers the first question. Item 1 has linked items, so a second dialog follows.
        sim();
        // The previous dialog can still be the latest one. So the test waits for a dialog whose
        // positive button exists and whose message mentions "vinculado", which is the warning
        // about linked items.
        Esperar.ate(() -> ShadowAlertDialog.getLatestDialog() != null
                && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("vinculado"));
        sim();
        Esperar.ate(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("[2, 3, 4, 5]", controles());
        // After control 1 is removed, index 1 of [2, 3, 4, 5] is control 3. Its ControlePai of 0
        // shows it was unlinked rather than deleted.
        assertEquals(0, ServidorStandIn.iniciar().dados("patrimonio").getAsJsonArray("patrimonios").get(1).getAsJsonObject().get("ControlePai").getAsInt());
    }

    @Test
    public void excluirComRestricoesEProibido() {
        // Item 4 has future reservations and a pending anomaly, so deletion must be refused.
        PreviewPatrimonioActivity tela = abrir(4, "Salão de festas");
        tela.ExcluirPatrimonio(null);
        sim();
        Esperar.ate(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("anomalia"));
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .contains("2 reservas futuras\n1 anomalia pendente"));
        // The saved list still holds all five items.
        assertEquals("[1, 2, 3, 4, 5]", controles());
        assertTrue(!tela.isFinishing());
    }

    @Test
    public void semSessaoOServidorRecusaEATelaAvisa() {
        // The stored NIU "0" replaces the session's, so the server refuses the load, and the test
        // expects only a toast.
        Preferencias.setNIU("0");
        Robolectric.buildActivity(PreviewPatrimonioActivity.class, new Intent().putExtra(Patrimonio.TAG, 1)).setup();
        Esperar.ate(() -> ShadowToast.shownToastCount() > 0);
    }

    static String controles() {
        StringBuilder lista = new StringBuilder();
        ServidorStandIn.iniciar().dados("patrimonio").getAsJsonArray("patrimonios")
                .forEach(p -> lista.append(lista.length() == 0 ? "" : ", ").append(p.getAsJsonObject().get("Controle").getAsInt()));
        return "[" + lista + "]";
    }
}
