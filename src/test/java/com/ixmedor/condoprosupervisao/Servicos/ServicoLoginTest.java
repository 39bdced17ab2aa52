package com.ixmedor.condoprosupervisao.Servicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Esperar;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Servicos.Push.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServidorStandIn;

/** The login service: login, block check, auto-login and device registration. */
@RunWith(RobolectricTestRunner.class)
public class ServicoLoginTest {

    /** The screen's side of the service: it records which answer came back. */
    public static class Tela extends Activity implements ServicoLogin.LoginResposta {
        String resultado;

        @Override
        public void LoginErro(VolleyError volleyError) { resultado = "erro"; }

        @Override
        public void LoginErro(VolleyError volleyError, String mensagem) { resultado = "erro: " + mensagem; }

        @Override
        public void LoginSucesso() { resultado = "sucesso"; }
    }

    private Tela tela;

    @Before
    public void servidor() {
        ServidorStandIn.reiniciar();
        tela = Robolectric.buildActivity(Tela.class).setup().get();
    }

    private String esperar() {
        Esperar.ate(() -> tela.resultado != null);
        return tela.resultado;
    }

    private String logar(String usuario, String senha) {
        new ServicoLogin(usuario, senha, tela).Logar();
        return esperar();
    }

    @Test
    public void loginCertoGuardaASessao() {
        assertEquals("sucesso", logar("zelador", "zelador123"));
        assertNotEquals("0", Preferencias.getNIU());
        assertNotEquals("0", Preferencias.getToken());
    }

    @Test
    public void senhaErradaPedeParaVerificar() {
        assertEquals("erro: Verifique seu nome de usuário e senha.", logar("zelador", "errada"));
        assertEquals("0", Preferencias.getNIU());
    }

    @Test
    public void usuarioBloqueadoNaoEntra() {
        assertEquals("erro", logar("porteiro", "porteiro123"));
    }

    @Test
    public void autoLoginUsaASessaoGuardada() {
        String[] sessao = ServidorStandIn.iniciar().abrirSessao("zelador", "zelador123");
        Preferencias.setNIU(sessao[0]);
        Preferencias.setToken(sessao[1]);
        new ServicoLogin("", "", tela).AutoLogar();
        assertEquals("sucesso", esperar());

        ServidorStandIn.reiniciar();
        tela.resultado = null;
        new ServicoLogin("", "", tela).AutoLogar();
        assertEquals("erro", esperar());
    }

    @Test
    public void tokenNovoRegistraOAparelho() {
        logar("zelador", "zelador123");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-do-aparelho");
        new ServicoLogin("", "", tela).Atualizar();
        JsonArray aparelhos = ServidorStandIn.iniciar().dados("inicio").getAsJsonArray("aparelhos");
        Esperar.ate(() -> aparelhos.size() == 1);
        JsonObject aparelho = aparelhos.get(0).getAsJsonObject();
        assertEquals("token-do-aparelho", aparelho.get("Push").getAsString());
        assertEquals("zelador", aparelho.get("login").getAsString());
        assertEquals("smartphone", aparelho.get("Tipo").getAsString());
    }
}
