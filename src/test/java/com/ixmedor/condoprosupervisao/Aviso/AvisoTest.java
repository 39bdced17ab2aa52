package com.ixmedor.condoprosupervisao.Aviso;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Interfaces.IAviso;
import com.ixmedor.condoprosupervisao.Sessao;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoAviso;
import com.ixmedor.condoprosupervisao.Servicos.ServicoData;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class AvisoTest {

    /** The notice screen's part (AvisoActivity comes with the start): both tabs, calling the services as that screen does. */
    public static class Tela extends FragmentActivity implements IAviso, ServicoData.IData, PermissionManager.IPermissionManagerDialog {
        ServicoAviso servico;
        RelacaoAvisoFragment relacao = RelacaoAvisoFragment.newInstance();
        String id;
        Boolean push;
        boolean semAviso;
        boolean carregado;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            LinearLayout tela = new LinearLayout(this);
            tela.setOrientation(LinearLayout.VERTICAL);
            FrameLayout enviar = new FrameLayout(this);
            enviar.setId(R.id.tab_aviso);
            FrameLayout lista = new FrameLayout(this);
            lista.setId(R.id.pagers_aviso);
            tela.addView(enviar);
            tela.addView(lista);
            setContentView(tela);
            servico = new ServicoAviso(this);
            getSupportFragmentManager().beginTransaction().add(R.id.tab_aviso, EnviarAvisoFragment.newInstance())
                    .add(R.id.pagers_aviso, relacao).commitNow();
        }

        @Override public void EnviarAviso(String aviso) { servico.EnviarAviso(aviso, Preferencias.getUsuario()); }
        @Override public void AvisoEnviado(String resultado) { id = resultado; ServicoData.DataDoServidor(this, ServicoData.DATA_SERVICE_REQUEST.PUSH_AVISO); }
        @Override public void DataRecebida(String data, ServicoData.DATA_SERVICE_REQUEST request) {
            String token = Preferencias.getToken();
            String hash = new String(Hex.encodeHex(DigestUtils.sha1(String.format("%s##%s", data, token))));
            if (request == ServicoData.DATA_SERVICE_REQUEST.PUSH_AVISO)
                servico.PushAviso(hash, Preferencias.getLogin(), "17332", "00017000", id);
            else
                servico.ObterAvisos(token, "00017000", "17332", Preferencias.getAvisoControle(), carregado);
        }
        @Override public void AvisosObtidos(List<Aviso> lista) { carregado = true; relacao.AddAvisos(lista); }
        @Override public void SemAviso() { semAviso = true; }
        @Override public void PushEnviado(boolean status) { push = status; }
        @Override public void ServiceError(VolleyError erro) { }
        @Override public void DataErro(VolleyError e) { }
        @Override public void DialogoCancelado() { }
    }

    private Tela tela;

    @Before
    public void sessao() {
        Sessao.abrirComUsuario();
        // The device's part: microphone permission, a speech recognition service and a TTS voice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName reconhecedor = new ComponentName("com.exemplo.voz", "com.exemplo.voz.Reconhecedor");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(reconhecedor);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(reconhecedor, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        tela = Robolectric.buildActivity(Tela.class).setup().get();
    }

    private void listar() {
        tela.semAviso = false;
        ServicoData.DataDoServidor(tela, ServicoData.DATA_SERVICE_REQUEST.MOSTRAR_AVISO);
    }

    private String texto(int linha, int id) {
        RecyclerView rv = tela.findViewById(R.id.recyclerview);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return ((TextView) rv.findViewHolderForAdapterPosition(linha).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ditaOAvisoEEnviaComPush() throws Exception {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tela.findViewById(R.id.microfone_bt).performClick();
        assertEquals("Fale o aviso após o sinal", ((ShadowTextToSpeech) Shadow.extract(tts)).getLastSpokenText());
        shadowOf(getMainLooper()).idle();

        ShadowSpeechRecognizer reconhecedor = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("pt-BR", reconhecedor.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle fala = new Bundle();
        fala.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("A garagem será pintada na segunda")));
        reconhecedor.triggerOnPartialResults(fala);
        assertEquals("A garagem será pintada na segunda", ((EditText) tela.findViewById(R.id.area_voz)).getText().toString());
        assertTrue(tela.findViewById(R.id.enviar_aviso).isEnabled());

        tela.findViewById(R.id.enviar_aviso).performClick();
        Esperar.ate(() -> tela.push != null);
        assertTrue(tela.push);
        JsonArray avisos = ServidorStandIn.iniciar().dados("mensagem").getAsJsonArray("avisos");
        JsonObject enviado = avisos.get(2).getAsJsonObject();
        assertEquals("A garagem será pintada na segunda", enviado.get("Conteudo").getAsString());
        assertEquals(tela.id, enviado.get("idNoticia").getAsString());
        assertTrue(enviado.get("push").getAsBoolean());
    }

    @Test
    public void listaOsAvisosESoAcrescentaOsNovos() {
        listar();
        Esperar.ate(() -> tela.carregado);
        assertEquals(2, tela.relacao.getAdapter().getItemCount());
        assertEquals("Assembleia geral na quinta-feira às 19h.", texto(0, R.id.msg));
        assertEquals("CARLOS PEREIRA", texto(0, R.id.msg_remetente));
        assertEquals("12/12/2026", texto(0, R.id.msg_date));

        listar();
        Esperar.ate(() -> tela.semAviso);
        assertEquals(2, tela.relacao.getAdapter().getItemCount());

        tela.EnviarAviso("Portão da garagem em manutenção");
        Esperar.ate(() -> tela.push != null);
        listar();
        Esperar.ate(() -> tela.relacao.getAdapter().getItemCount() == 3);
        assertEquals("Portão da garagem em manutenção", texto(0, R.id.msg));
    }
}
