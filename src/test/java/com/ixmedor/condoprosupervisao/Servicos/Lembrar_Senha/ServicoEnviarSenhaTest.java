package com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixmedor.condoprosupervisao.Esperar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServicoEnviarSenhaTest {

    /** The screen's side of the service: it records which answer came back. */
    public static class Tela extends Activity implements ServicoEnviarSenha.LembrarSenhaResposta {
        String resultado;

        @Override
        public void SenhaRecuperada(String email) { resultado = "recuperada " + email; }

        @Override
        public void SenhaNaoEncontrada(String email) { resultado = "nao encontrada " + email; }
    }

    @Before
    public void servidor() {
        ServidorStandIn.iniciar();
    }

    private String enviar(String email) {
        Tela tela = Robolectric.buildActivity(Tela.class).setup().get();
        new ServicoEnviarSenha(tela, email).Enviar();
        Esperar.ate(() -> tela.resultado != null);
        return tela.resultado;
    }

    @Test
    public void emailCadastradoRecebeALembranca() {
        assertEquals("recuperada zelador@condominio.example", enviar("zelador@condominio.example"));
    }

    @Test
    public void emailDesconhecidoCaiNaFalha() {
        assertEquals("nao encontrada ninguem@condominio.example", enviar("ninguem@condominio.example"));
    }
}
