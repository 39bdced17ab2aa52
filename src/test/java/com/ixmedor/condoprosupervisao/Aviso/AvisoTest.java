/*
 * Robolectric tests for AvisoActivity, the screen that sends notices from a text area filled by
 * typing or by speech, and lists them on a second tab. Before each test, sessao() opens a
 * logged-in session, grants microphone access, registers a speech recognition service and a TTS
 * language, and then builds and sets up the activity. The tests drive the screen through its own
 * views: the tabs, the text area, and the send and microphone buttons. They check results in three
 * places: the views, the last toast through textoDoToast, and the "avisos" array in the data that
 * ServidorStandIn.iniciar().dados("mensagem") returns.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import static android.os.Looper.getMainLooper;
import static com.ixmedor.condoprosupervisao.InicioTest.textoDoToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Sessao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class AvisoTest {

    /**
     * Assigned anew in sessao() before every test, so no test sees another test's screen.
     */
    private AvisoActivity tela;

    @Before
    public void sessao() {
        Sessao.abrirComUsuario();
        // The device's part: microphone permission, a speech recognition service and a TTS voice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The component is registered first and then given an intent filter for
        // RecognitionService.SERVICE_INTERFACE. SpeechRecognizer finds recognizers by querying
        // services for that action, so the component alone would not be found.
        ComponentName reconhecedor = new ComponentName("com.exemplo.voz", "com.exemplo.voz.Reconhecedor");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(reconhecedor);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(reconhecedor, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // With the default locale registered, the shadow TextToSpeech reports that language as
        // available when the activity asks for it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // Opened as the side menu opens it (iZeladorMain.AbrirAvisos).
        tela = Robolectric.buildActivity(AvisoActivity.class, new Intent(RuntimeEnvironment.getApplication(), AvisoActivity.class)).setup().get();
    }

    /**
     * Selects a tab by tapping its view, so the TabLayout's selection listeners fire as they would
     * for a user. Position 0 is where notices are written and sent, and 1 is the list.
     */
    private void aba(int posicao) {
        ((TabLayout) tela.findViewById(R.id.tab_aviso)).getTabAt(posicao).view.performClick();
    }

    /**
     * Skips the speech step entirely: the text goes straight into the area and send is tapped. It
     * serves tests that only exercise the send path.
     */
    private void escreverEEnviar(String aviso) {
        ((EditText) tela.findViewById(R.id.area_voz)).setText(aviso);
        tela.findViewById(R.id.enviar_aviso).performClick();
    }

    /** The list of notices once it shows this many rows, laid out. */
    private RecyclerView lista(int linhas) {
        // Waits for the adapter count before laying out, so the rows exist when their holders are
        // looked up.
        RecyclerView rv = tela.findViewById(R.id.recyclerview);
        Esperar.ate(() -> rv.getAdapter().getItemCount() == linhas);
        // Measure and layout at 1080x5000 create the view holders. Without this pass,
        // findViewHolderForAdapterPosition returns null and texto() would throw.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /**
     * Reads one TextView inside a row. The row must already be laid out through lista(), or the
     * holder lookup yields null.
     */
    private static String texto(RecyclerView rv, int linha, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(linha).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ditaOAvisoEEnviaComPush() {
        // The activity created this TextToSpeech during setup. The test completes its
        // initialization by hand with SUCCESS, so the microphone click can speak the prompt.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tela.findViewById(R.id.microfone_bt).performClick();
        assertEquals("Fale o aviso após o sinal", ((ShadowTextToSpeech) Shadow.extract(tts)).getLastSpokenText());
        // Runs the tasks the click left on the main looper before the recognizer is inspected.
        shadowOf(getMainLooper()).idle();

        ShadowSpeechRecognizer reconhecedor = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("pt-BR", reconhecedor.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle fala = new Bundle();
        // Partial results carry the recognized phrases under RESULTS_RECOGNITION. The screen
        // copies the phrase into the text area and enables sending, as the next two assertions
        // check.
        fala.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("A garagem será pintada na segunda")));
        reconhecedor.triggerOnPartialResults(fala);
        assertEquals("A garagem será pintada na segunda", ((EditText) tela.findViewById(R.id.area_voz)).getText().toString());
        assertTrue(tela.findViewById(R.id.enviar_aviso).isEnabled());

        tela.findViewById(R.id.enviar_aviso).performClick();
        // Sending completes asynchronously. The wait ends when a third notice (two exist at start)
        // is stored with push set to true, and that third entry is the one checked.
        JsonArray avisos = ServidorStandIn.iniciar().dados("mensagem").getAsJsonArray("avisos");
        Esperar.ate(() -> avisos.size() == 3 && avisos.get(2).getAsJsonObject().get("push").getAsBoolean());
        JsonObject enviado = avisos.get(2).getAsJsonObject();
        assertEquals("A garagem será pintada na segunda", enviado.get("Conteudo").getAsString());
        assertEquals("Aviso enviado com sucesso", textoDoToast());
    }

    @Test
    public void listaOsAvisosESoAcrescentaOsNovos() {
        // Opening the list tab loads the two notices that exist at start.
        aba(1);
        RecyclerView rv = lista(2);
        assertEquals("Assembleia geral na quinta-feira às 19h.", texto(rv, 0, R.id.msg));
        assertEquals("CARLOS PEREIRA", texto(rv, 0, R.id.msg_remetente));
        assertEquals("12/12/2026", texto(rv, 0, R.id.msg_date));

        // Leaving the tab and coming back fetches again. With nothing new, the screen shows a
        // toast and keeps two rows rather than appending duplicates.
        aba(0);
        aba(1);
        Esperar.ate(() -> "Nenhum aviso novo".equals(textoDoToast()));
        assertEquals(2, rv.getAdapter().getItemCount());

        // A notice sent from tab 0 is added to the list, and it is the row at position 0.
        aba(0);
        escreverEEnviar("Portão da garagem em manutenção");
        rv = lista(3);
        assertEquals("Portão da garagem em manutenção", texto(rv, 0, R.id.msg));
    }

    @Test
    public void avisoSoDeEspacosAvisaEFechaOCarregando() {
        // Text of spaces only makes the send fail with a toast. After the looper runs, the loading
        // dialog must no longer be showing.
        escreverEEnviar("   ");
        Esperar.ate(() -> "Aviso não enviado, tente novamente".equals(textoDoToast()));
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
