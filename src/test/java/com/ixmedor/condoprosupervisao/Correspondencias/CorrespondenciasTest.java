/*
 * Drives the mail screens end to end under Robolectric by building the home screen and clicking
 * through each step activity, handing every started intent to the next screen by hand. Each test
 * checks both what the views show and the records read back through item. The before-method seeds
 * the same session, units and permissions for every test. Helpers find rows by their joined text,
 * feed a code to the scanner's private callback, and skip started intents that name no app screen.
 * The tracking tests share rastrear, which leads from the tracking button to the confirm step for
 * one scanned label.
 */
package com.ixmedor.condoprosupervisao.Correspondencias;

import com.ixmedor.condoprosupervisao.Sessao;

import static com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesTest.abrir;
import static com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesTest.armazenamento;
import static com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesTest.item;
import static com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesTest.linhas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.AssinaturaViewActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.CorrespondenciasActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.DetalhesCorrespondenciaActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.FiltrosActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.FinishStepActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.NovaCorrespondencias.*;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.Rastreamento.*;
import com.ixmedor.condoprosupervisao.Correspondencias.Database.BaixaDao;
import com.ixmedor.condoprosupervisao.Correspondencias.Model.Baixa;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;


// A tall screen, so that every row of the lists is laid out.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner.class)
public class CorrespondenciasTest {

    /**
     * Runs before every test. The two saved units are what the unit pickers list, so the filter
     * and registration tests can click "B/Apto/201" by its text. The camera and media permissions
     * are granted up front so the scanner and document screens find them already granted.
     */
    @Before
    public void servidor() throws Exception {
        Sessao.abrir();
        new Unidade("A", "Apto", "101").save();
        new Unidade("B", "Apto", "201").save();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        armazenamento();
    }

    /**
     * Reads the shown text of the view with this id; the cast throws ClassCastException if that
     * view is not a TextView.
     */
    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /**
     * Clicks the first row whose joined texts contain the given text, as a substring, so "201"
     * would also match "B/Apto/201". Only rows laid out as children of the RecyclerView are
     * searched. When none matches, it throws an AssertionError naming the text.
     */
    private static void clicarLinha(Activity tela, int lista, String texto) {
        RecyclerView rv = tela.findViewById(lista);
        // Without this wait the loop could see zero children while the adapter is still filling,
        // and it would fail at once with "sem linha".
        Esperar.ate(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (textos(rv.getChildAt(i)).contains(texto)) {
                rv.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("sem linha " + texto);
    }

    /**
     * Joins the texts under a view depth-first, appending "|" after each child's result. A
     * TextView returns its own text with no separator, and any other leaf returns "". A row
     * holding TextViews "A" and "B" gives "A|B|".
     */
    private static String textos(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(textos(((android.view.ViewGroup) v).getChildAt(i))).append('|');
        return sb.toString();
    }

    /** The camera's part in a scan: the scanner view hands the read text to the screen's callback. */
    private static void escanear(Activity tela, String codigo) throws Exception {
        // The scanner view is reached through the decorated view's getBarcodeView, and the
        // screen's callback is read from the private field "callback" by reflection. The code is
        // then handed over as a CODE_128 result with no raw bytes, points or source image.
        BarcodeView view = ((DecoratedBarcodeView) tela.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        Field campo = BarcodeView.class.getDeclaredField("callback");
        campo.setAccessible(true);
        ((BarcodeCallback) campo.get(view)).barcodeResult(new BarcodeResult(new Result(codigo, null, null, BarcodeFormat.CODE_128), null));
    }

    /**
     * Takes started intents one by one and keeps the first that carries a component. Any intent
     * without one is consumed and dropped along the way. A one-element array lets the lambda store
     * the intent it found.
     */
    private static Intent proxima(Activity tela) {
        Intent[] intent = new Intent[1];
        // The camera's intent, already answered, names no screen of the app.
        Esperar.ate(() -> (intent[0] = shadowOf(tela).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        return intent[0];
    }

    /**
     * Hands the list with this id to linhas together with the field id. Assertions compare whole
     * strings from it, such as "Bloco/Unidade: A/Apto/101".
     */
    private static List<String> lista(Activity tela, int id, int campo) {
        RecyclerView rv = tela.findViewById(id);
        return linhas(rv, campo);
    }

    /**
     * recreate() tears the activity down and builds it again, as a rotation does. tela.get() then
     * returns the new instance, whose list must still come back with both waiting items.
     */
    @Test
    public void listaVoltaDepoisDeGirarATela() {
        ActivityController<CorrespondenciasActivity> tela = Robolectric.buildActivity(CorrespondenciasActivity.class).setup();
        tela.recreate();
        Esperar.ate(() -> lista(tela.get(), R.id.recycler_correspondencias, R.id.txtUnidade).size() == 2);
    }

    @Test
    public void telaInicialListaEmAndamentoEEntregues() {
        CorrespondenciasActivity tela = Robolectric.buildActivity(CorrespondenciasActivity.class).setup().get();
        // The two tabs fill independently, so the wait covers both counts before any assertion
        // reads them: two waiting items and one delivered.
        Esperar.ate(() -> lista(tela, R.id.recycler_correspondencias, R.id.txtUnidade).size() == 2
                && lista(tela, R.id.recycler_rastreamentos, R.id.txtUnidade).size() == 1);
        assertEquals(List.of("Bloco/Unidade: A/Apto/101", "Bloco/Unidade: B/Apto/201"), lista(tela, R.id.recycler_correspondencias, R.id.txtUnidade));
        assertEquals("Status: Recebida na portaria", lista(tela, R.id.recycler_correspondencias, R.id.txtStatus).get(0));
        assertEquals(List.of("Destinatário: JOSE ALVES"), lista(tela, R.id.recycler_rastreamentos, R.id.txtDestinatario));
    }

    /**
     * The filter screen is opened for a result, and from it the unit picker is opened for a result
     * too. Each result is fed back to the screen below it, innermost first. Status position 1 and
     * unit B must leave one waiting row and an empty delivered list.
     */
    @Test
    public void filtroPorStatusEUnidadeChegaAsDuasAbas() {
        CorrespondenciasActivity tela = Robolectric.buildActivity(CorrespondenciasActivity.class).setup().get();
        Esperar.ate(() -> lista(tela, R.id.recycler_correspondencias, R.id.txtUnidade).size() == 2
                && lista(tela, R.id.recycler_rastreamentos, R.id.txtUnidade).size() == 1);
        shadowOf(tela).clickMenuItem(R.id.action_filter);
        Intent paraFiltro = shadowOf(tela).getNextStartedActivityForResult().intent;
        FiltrosActivity filtro = abrir(FiltrosActivity.class, paraFiltro);
        Spinner status = filtro.findViewById(R.id.spinner);
        // The spinner's four entries load after the screen is created, and setSelection(1) below
        // needs them present.
        Esperar.ate(() -> status.getCount() == 4);
        filtro.findViewById(R.id.editUnidade).performClick();
        Intent paraUnidade = shadowOf(filtro).getNextStartedActivityForResult().intent;
        UnidadeStepActivity unidades = abrir(UnidadeStepActivity.class, paraUnidade);
        clicarLinha(unidades, R.id.recycler_unidade, "B/Apto/201");
        // Robolectric does not route a finished activity's result back to its caller, so the
        // picker's result intent is delivered to the filter screen by hand.
        shadowOf(filtro).receiveResult(paraUnidade, Activity.RESULT_OK, shadowOf(unidades).getResultIntent());
        status.setSelection(1);
        filtro.findViewById(R.id.btnAplicar).performClick();

        // The filter's result, built when Aplicar is clicked, is delivered to the home screen in
        // the same way.
        shadowOf(tela).receiveResult(paraFiltro, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
        Esperar.ate(() -> lista(tela, R.id.recycler_correspondencias, R.id.txtUnidade).size() == 1);
        assertEquals(List.of("Bloco/Unidade: B/Apto/201"), lista(tela, R.id.recycler_correspondencias, R.id.txtUnidade));
        RecyclerView entregues = tela.findViewById(R.id.recycler_rastreamentos);
        // The delivered tab is checked through its adapter count rather than its children, since
        // an empty list never lays out a row.
        Esperar.ate(() -> entregues.getAdapter().getItemCount() == 0);
    }

    /**
     * The seven steps are unit, origin, type, label, sender and recipient, date and notes, and
     * confirm. Each one is reached from the intent the step before it starts.
     */
    @Test
    public void cadastraNovaCorrespondenciaEmSetePassos() throws Exception {
        CorrespondenciasActivity tela = Robolectric.buildActivity(CorrespondenciasActivity.class).setup().get();
        tela.findViewById(R.id.correspondencia_fab).performClick();
        UnidadeStepActivity unidade = abrir(UnidadeStepActivity.class, shadowOf(tela).getNextStartedActivity());
        digitar(unidade, R.id.search_unidade, "201");
        // Typing "201" narrows the unit list to one row, which the wait confirms before the click.
        Esperar.ate(() -> ((RecyclerView) unidade.findViewById(R.id.recycler_unidade)).getChildCount() == 1);
        clicarLinha(unidade, R.id.recycler_unidade, "B/Apto/201");
        OrigemStepActivity origem = abrir(OrigemStepActivity.class, shadowOf(unidade).getNextStartedActivity());
        clicarLinha(origem, R.id.recycler_origem, "Correios");
        TipoStepActivity tipo = abrir(TipoStepActivity.class, shadowOf(origem).getNextStartedActivity());
        clicarLinha(tipo, R.id.recycler_tipo, "Caixa");
        BarcodeStepActivity etiqueta = abrir(BarcodeStepActivity.class, shadowOf(tipo).getNextStartedActivity());
        // Label 11111111 already exists, so the step stays open and shows "Etiqueta já cadastrada"
        // on the TextInputLayout. The test then types a fresh label and a document number.
        digitar(etiqueta, R.id.editEtiqueta, "11111111");
        etiqueta.findViewById(R.id.btnAvancarEtiqueta).performClick();
        Esperar.ate(() -> "Etiqueta já cadastrada".equals(String.valueOf(((com.google.android.material.textfield.TextInputLayout) etiqueta.findViewById(R.id.textInputEtiqueta)).getError())));
        digitar(etiqueta, R.id.editEtiqueta, "44444444");
        digitar(etiqueta, R.id.editDocumento, "NF 9");
        etiqueta.findViewById(R.id.btnAvancarEtiqueta).performClick();
        // proxima is used here because the label step may start intents that carry no component
        // before the sender step.
        RemetenteStepActivity remetente = abrir(RemetenteStepActivity.class, proxima(etiqueta));
        // Typing waits until the progress view is no longer visible.
        Esperar.ate(() -> remetente.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        digitar(remetente, R.id.autoCompleteRemetente, "LIVRARIA");
        digitar(remetente, R.id.autoCompleteDestinatario, "ANA LIMA");
        remetente.findViewById(R.id.btnAvancarRemetente).performClick();
        DataHoraStepActivity dataHora = abrir(DataHoraStepActivity.class, shadowOf(remetente).getNextStartedActivity());
        digitar(dataHora, R.id.editObs, "Frágil");
        dataHora.findViewById(R.id.btnAvancarDataHora).performClick();
        ConfirmarStepActivity confirmar = abrir(ConfirmarStepActivity.class, proxima(dataHora));
        assertTrue(texto(confirmar, R.id.txtEtiqueta).contains("44444444"));
        confirmar.findViewById(R.id.bt_continuar).performClick();
        FinishStepActivity fim = abrir(FinishStepActivity.class, proxima(confirmar));
        assertEquals("Correspondência cadastrada com sucesso.", texto(fim, R.id.txtFinalizado));

        // The new record is found by its barcode, and its unit, sender and type description must
        // match the choices made in the steps.
        JsonObject nova = item("CodigoBarra", "44444444");
        assertEquals("B/Apto/201", nova.get("Unidade").getAsString());
        assertEquals("LIVRARIA", nova.get("Remetente").getAsString());
        assertEquals("Caixa", nova.get("tipoDesc").getAsString());
        fim.findViewById(R.id.btnConcluir).performClick();
        // Concluir starts the home screen again, and its waiting list must then show the new
        // sender.
        CorrespondenciasActivity volta = abrir(CorrespondenciasActivity.class, shadowOf(fim).getNextStartedActivity());
        Esperar.ate(() -> lista(volta, R.id.recycler_correspondencias, R.id.txtRemetente).contains("Remetente: LIVRARIA"));
    }

    /** From the home screen's tracking button to the scan of one label, under the activity picked. */
    private static ConfirmStepActivity rastrear(String atividade, String etiqueta) throws Exception {
        CorrespondenciasActivity tela = Robolectric.buildActivity(CorrespondenciasActivity.class).setup().get();
        tela.findViewById(R.id.rastreio_fab).performClick();
        AtividadeStepActivity atividades = abrir(AtividadeStepActivity.class, shadowOf(tela).getNextStartedActivity());
        clicarLinha(atividades, R.id.recycler_atividades, atividade);
        ScannerStepActivity scanner = abrir(ScannerStepActivity.class, shadowOf(atividades).getNextStartedActivity());
        // The label goes straight to the scanner's callback, so no camera frames are needed.
        escanear(scanner, etiqueta);
        return abrir(ConfirmStepActivity.class, proxima(scanner));
    }

    @Test
    public void rastreamentoAplicaAAtividadeAoLote() throws Exception {
        // Label 22222222 belongs to the record with Controle 1002, which the wait below reads
        // back.
        ConfirmStepActivity confirmar = rastrear("Saída para o bloco", "22222222");
        assertEquals(List.of("Etiqueta: 22222222"), lista(confirmar, R.id.recycler_rastreamento, R.id.txtEtiqueta));
        confirmar.findViewById(R.id.bt_continuar).performClick();
        // The activity is applied to the batch after bt_continuar, so the wait lasts until that
        // record's Status equals the activity's name.
        Esperar.ate(() -> item("Controle", "1002").get("Status").getAsString().equals("Saída para o bloco"));
    }

    /** Reads one more label into the batch, through the scanner the screen opens for a result. */
    private static void lerMais(ConfirmStepActivity confirmar, String etiqueta) throws Exception {
        confirmar.findViewById(R.id.bt_adicionar).performClick();
        Intent pedido = shadowOf(confirmar).getNextStartedActivity();
        ScannerStepActivity scanner = abrir(ScannerStepActivity.class, pedido);
        escanear(scanner, etiqueta);
        // The scanner's result code and intent are read only once it is finishing. They are then
        // delivered to the confirm screen by hand, which adds the label to its batch.
        Esperar.ate(() -> scanner.isFinishing());
        shadowOf(confirmar).receiveResult(pedido, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Confirms a batch of both waiting items and counts the finish screens opened until the server has applied the activity to both. */
    private static int telasDeFim(String atividade) throws Exception {
        // Labels 11111111 and 22222222 are the two waiting records, Controle 1001 and 1002.
        ConfirmStepActivity confirmar = rastrear(atividade, "11111111");
        lerMais(confirmar, "22222222");
        confirmar.findViewById(R.id.bt_continuar).performClick();
        // Arrays let the lambda keep the count and the end time across the repeated checks.
        // Long.MAX_VALUE marks that the end time is not yet set.
        int[] telas = {0};
        long[] fim = {Long.MAX_VALUE};
        Esperar.ate(() -> {
            // Every check drains all intents started so far and counts only those opening
            // FinishStepActivity. If one finish screen opened per item, the result would be 2.
            for (Intent i; (i = shadowOf(confirmar).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(FinishStepActivity.class.getName()))
                    telas[0]++;
            // Once both Altas are done on the server, the replies get a second to reach the screen.
            if (fim[0] == Long.MAX_VALUE && telas[0] > 0 && aplicada("1001", atividade) && aplicada("1002", atividade))
                fim[0] = System.currentTimeMillis() + 1000;
            // The wait returns true only one second after both records are applied, so finish
            // screens opened late are still counted.
            return System.currentTimeMillis() > fim[0];
        });
        return telas[0];
    }

    /**
     * True only when the record's Status equals the activity's name and the record has no
     * "AtividadePendente" key. The record is read twice.
     */
    private static boolean aplicada(String controle, String atividade) {
        return item("Controle", controle).get("Status").getAsString().equals(atividade) && !item("Controle", controle).has("AtividadePendente");
    }

    /**
     * The second run sets both records back to "Recebida na portaria", the status the home list
     * shows for waiting items. Each run must open the finish screen exactly once.
     */
    @Test
    public void loteDeDuasAbreATelaDeFimUmaVez() throws Exception {
        assertEquals(1, telasDeFim("Saída para o bloco"));
        assertEquals(1, telasDeFim("Recebida na portaria"));
    }

    @Test
    public void entregaComAssinaturaEFotoDoDocumentoEDetalhesMostramAsImagens() throws Exception {
        // The saved user's name prefills the deliverer field, turned into title case as "Zelador
        // Central".
        Usuario usuario = new Usuario();
        usuario.setNome("ZELADOR CENTRAL");
        Preferencias.setUsuario(usuario);
        ConfirmStepActivity confirmar = rastrear("Entrega de correspondencia", "11111111");
        // For a delivery, the continue button reads "AVANÇAR" and opens the delivery step.
        assertEquals("AVANÇAR", texto(confirmar, R.id.bt_continuar));
        confirmar.findViewById(R.id.bt_continuar).performClick();

        EntregaStepActivity entrega = abrir(EntregaStepActivity.class, shadowOf(confirmar).getNextStartedActivity());
        assertEquals("Zelador Central", texto(entrega, R.id.editEntregador));
        digitar(entrega, R.id.editReceptor, "MARIA SOUZA");
        entrega.findViewById(R.id.btnAvancarEntrega).performClick();
        AssinaturaStepActivity assinatura = abrir(AssinaturaStepActivity.class, proxima(entrega));
        // The receiver's name is already on record 1001 by the time the signature step opens.
        assertEquals("MARIA SOUZA", item("Controle", "1001").get("Receptor").getAsString());

        // The receiver's finger on the pad.
        View pad = assinatura.findViewById(R.id.drawView);
        // A single stroke is drawn with down, move and up events at 0, 50 and 90 ms, running
        // through (20,20), (120,80) and (200,40).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));
        assinatura.findViewById(R.id.floatClean).performClick();
        // "Deseja tirar foto do documento do receptor?" -> Sim
        AlertDialog[] pergunta = new AlertDialog[1];
        // The wait takes the first AlertDialog among the shown dialogs, since the question may
        // appear only after the click above is handled.
        Esperar.ate(() -> (pergunta[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().orElse(null)) != null);
        pergunta[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DocumentoStepActivity documento = abrir(DocumentoStepActivity.class, proxima(assinatura));
        // The document screen asks for a photo with an image-capture intent started for a result.
        Intent camera = shadowOf(documento).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app's part: it writes the picture through the address the screen hands it.
        try (OutputStream out = documento.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 60 by 40 PNG is enough for the screen to find a picture at the address it handed
            // out.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null because the picture was written through EXTRA_OUTPUT.
        shadowOf(documento).receiveResult(camera, Activity.RESULT_OK, null);
        FinishStepActivity fim = abrir(FinishStepActivity.class, proxima(documento));
        assertEquals("Correspondência entregue com sucesso!", texto(fim, R.id.txtFinalizado));

        // Back home on the delivered tab, whose row opens the details with both images.
        fim.findViewById(R.id.btnConcluir).performClick();
        CorrespondenciasActivity tela = abrir(CorrespondenciasActivity.class, shadowOf(fim).getNextStartedActivity());
        // Pager position 1 is the delivered tab, which the return from the finish screen selects.
        assertEquals(1, ((ViewPager) tela.findViewById(R.id.pager)).getCurrentItem());
        Esperar.ate(() -> lista(tela, R.id.recycler_rastreamentos, R.id.txtDestinatario).contains("Destinatário: MARIA SOUZA"));
        RecyclerView entregues = tela.findViewById(R.id.recycler_rastreamentos);
        // The details button is clicked on every delivered row holding the receiver's name.
        for (int i = 0; i < entregues.getChildCount(); i++)
            if (textos(entregues.getChildAt(i)).contains("MARIA SOUZA"))
                entregues.getChildAt(i).findViewById(R.id.button_detalhes).performClick();
        DetalhesCorrespondenciaActivity detalhes = abrir(DetalhesCorrespondenciaActivity.class, shadowOf(tela).getNextStartedActivity());
        // The details and the image list are two requests that may answer in either order.
        Esperar.ate(() -> detalhes.findViewById(R.id.btnAssinatura).getVisibility() == View.VISIBLE
                && detalhes.findViewById(R.id.btnDocumento).getVisibility() == View.VISIBLE
                && detalhes.findViewById(R.id.layout_Entrega).getVisibility() == View.VISIBLE);
        // Once the wait has passed, the delivery block, the receiver's name and both image buttons
        // are shown.
        assertEquals(View.VISIBLE, detalhes.findViewById(R.id.layout_Entrega).getVisibility());
        assertTrue(texto(detalhes, R.id.txtReceptor).contains("MARIA SOUZA"));
        detalhes.findViewById(R.id.btnAssinatura).performClick();
        AssinaturaViewActivity imagem = abrir(AssinaturaViewActivity.class, shadowOf(detalhes).getNextStartedActivity());
        // The signature viewer must receive, as "imagem_url", the Arquivo of the first image
        // stored on record 1001.
        assertEquals(item("Controle", "1001").getAsJsonArray("Imagens").get(0).getAsJsonObject().get("Arquivo").getAsString(),
                imagem.getIntent().getStringExtra("imagem_url"));
    }

    @Test
    public void entregaGuardadaSemConexaoSobeAoAbrirATela() throws Exception {
        // A real PNG file on disk stands for the signature captured while offline.
        File assinatura = File.createTempFile("assinatura", ".png");
        try (FileOutputStream out = new FileOutputStream(assinatura)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A delivery for record 1002 is saved locally with the signature path, so opening the home
        // screen has something to upload.
        Baixa baixa = new Baixa("1002", "", "ZELADOR CENTRAL", "ANA LIMA");
        baixa.setImageAssinatura(assinatura.getAbsolutePath());
        BaixaDao.save(baixa);

        Robolectric.buildActivity(CorrespondenciasActivity.class).setup();
        // The upload is complete when the local store is empty. After that the record must read
        // "Entregue" and list the signature as its first image.
        Esperar.ate(() -> BaixaDao.getAll().isEmpty());
        JsonObject entregue = item("Controle", "1002");
        assertEquals("Entregue", entregue.get("Status").getAsString());
        assertEquals("Assinatura", entregue.getAsJsonArray("Imagens").get(0).getAsJsonObject().get("Descricao").getAsString());
    }
}
