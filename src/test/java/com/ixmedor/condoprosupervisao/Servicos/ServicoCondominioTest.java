package com.ixmedor.condoprosupervisao.Servicos;

import com.ixmedor.condoprosupervisao.Sessao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.ServidorStandIn;

/** The condominium service's error paths: an ended session, an image that can't be had. */
@RunWith(RobolectricTestRunner.class)
public class ServicoCondominioTest {

    public static class Tela extends Activity implements ServicoCondominio.InfoCondominioResposta {
        String resultado;

        @Override
        public void ObterCondominioSucesso() { resultado = "condominio"; }

        @Override
        public void ObterUsuarioSucesso() { resultado = "usuario"; }

        @Override
        public void ObterImageResposta() { resultado = "imagem"; }

        @Override
        public void ServicoErro(VolleyError error, String mensagem) { resultado = "erro: " + mensagem; }
    }

    private Tela tela;
    private ServicoCondominio servico;

    @Before
    public void sessao() {
        Sessao.abrir();
        tela = Robolectric.buildActivity(Tela.class).setup().get();
        servico = new ServicoCondominio(tela);
    }

    private String esperar() {
        Esperar.ate(() -> tela.resultado != null);
        String resultado = tela.resultado;
        tela.resultado = null;
        return resultado;
    }

    @Test
    public void sessaoEncerradaDaErro() {
        ServidorStandIn.reiniciar();
        servico.ObtemDadosCondominio();
        assertTrue(esperar().startsWith("erro: "));
        assertEquals(null, Preferencias.getCondominio());
    }

    @Test
    public void imagemQueFalhaTambemSegue() {
        servico.ObtemImagemCondominio("https://api.example/Imagem/nenhuma.png", "1");
        assertEquals("imagem", esperar());
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CondoPro Supervisão");
        assertFalse(new File(pasta, "1.jpeg").exists());
    }
}
