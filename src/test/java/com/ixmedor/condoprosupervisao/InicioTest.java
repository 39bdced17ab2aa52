/*
 * Drives the app under Robolectric the way a user would, against ServidorStandIn, which is reset
 * before each test. The helpers chain together: telaDeLogin builds the splash and follows it to
 * LoginActivity, digitarEEntrar fills the two fields and clicks the button, and entrar combines
 * them and then waits for iZeladorMain. ate advances the main looper in 100 ms steps inside
 * Esperar.ate and builds a started activity only when it is of the class asked for. Several tests
 * change the JSON returned by ServidorStandIn.iniciar().dados(...) before the app asks for it, so
 * that the replies change.
 */
package com.ixmedor.condoprosupervisao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.ixmedor.condoprosupervisao.Servicos.Push.MyFirebaseMessagingService;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.Usuario.EditarPerfilActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import standin.ServidorStandIn;

/** The app's start as a user goes through it: splash, login, password reminder, main screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Runs before every test, so each test starts with the server state that reiniciar gives,
     * without local broadcast receivers left over and with image access granted.
     */
    @Before
    public void servidor() {
        // Tests edit the objects that dados returns, so without this reset one test's edits would
        // reach the next test's replies.
        ServidorStandIn.reiniciar();
        // A fresh process: no receiver that an earlier test's login screen registered is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The device's part: the user has granted access to images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Runs the main looper, opening the activities started, until one of this class shows. */
    public static <T extends Activity> T ate(Activity tela, Class<T> classe) {
        // One-element array, because a lambda can only capture effectively final locals and the
        // activity being watched has to be swapped inside it.
        Activity[] atual = {tela};
        Esperar.ate(() -> {
            // Moves the looper's clock ahead 100 ms on each poll, so that delayed tasks such as a
            // splash timer fire; Esperar also idles and sleeps 20 ms of real time, so network
            // replies can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity consumes the intent, so a start of any other class is dropped
            // and the watched activity stays the same; only a start of classe made by the current
            // activity is followed.
            Intent proxima = shadowOf(atual[0]).getNextStartedActivity();
            if (proxima != null && proxima.getComponent() != null && proxima.getComponent().getClassName().equals(classe.getName()))
                atual[0] = Robolectric.buildActivity(classe, proxima).setup().get();
            // If tela is already of classe, the first check passes and the method returns at once
            // without running the looper.
            return classe.isInstance(atual[0]);
        });
        // The cast cannot fail, because Esperar.ate returned only after classe.isInstance held.
        return classe.cast(atual[0]);
    }

    /**
     * The splash is set up with no session in Preferencias unless the test stored one, and it is
     * followed until it starts LoginActivity.
     */
    static LoginActivity telaDeLogin() {
        return ate(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class);
    }

    static void digitarEEntrar(LoginActivity login, String usuario, String senha) {
        ((TextView) login.findViewById(R.id.useret)).setText(usuario);
        ((TextView) login.findViewById(R.id.passet)).setText(senha);
        // The click only sends the request; the reply is handled later on the main looper, so
        // callers have to wait before checking the result.
        login.findViewById(R.id.login_bt).performClick();
    }

    /**
     * Uses the zelador account, the one the server accepts in these tests.
     */
    public static iZeladorMain entrar() {
        LoginActivity login = telaDeLogin();
        digitarEEntrar(login, "zelador", "zelador123");
        // Watches the login activity, because that is the activity that starts iZeladorMain once
        // the reply is handled.
        return ate(login, iZeladorMain.class);
    }

    /** Clicks the view under raiz that shows this text. */
    public static void clicar(View raiz, String texto) {
        // Depth-first search, so when several views show the same text, the first one in child
        // order is clicked.
        View view = procurar(raiz, texto);
        assertNotNull("sem " + texto, view);
        view.performClick();
    }

    private static View procurar(View view, String texto) {
        // Compares the whole text exactly and is case-sensitive; hints are not looked at.
        if (view instanceof TextView && texto.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View achada = procurar(((ViewGroup) view).getChildAt(i), texto);
                if (achada != null)
                    return achada;
            }
        // Returns null when nothing in the subtree matches, and clicar turns that into an
        // assertion failure whose message is "sem" followed by the text.
        return null;
    }

    /** The text of the last toast, null before any. */
    public static String textoDoToast() {
        // Assumes the toast's view is a TextView; getLatestToast is read twice, once for the null
        // check and once for the text.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Robolectric's shadow of this service records the alarms the app sets, and the tests read
     * them to check whether one is scheduled.
     */
    static AlarmManager alarme() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void splashSemSessaoLimpaEAbreOLogin() {
        // A stale login value; a splash that finds no session clears it, and the check below
        // expects the empty string.
        Preferencias.setLogin("antigo");
        telaDeLogin();
        assertEquals("", Preferencias.getLogin());
    }

    /**
     * Checks that a successful login fills the side menu with the user's and the condominium's
     * names, stores the units and schedules an alarm.
     */
    @Test
    public void loginCarregaCondominioUsuarioEUnidades() {
        iZeladorMain main = entrar();
        assertEquals("Zelador central", ((TextView) main.menu.getMenu().findViewById(R.id.menu_user)).getText().toString());
        assertEquals("Residencial jardim das flores", ((TextView) main.menu.getMenu().findViewById(R.id.menu_cond)).getText().toString());
        // The units are stored after the main screen opens, so the test waits until the four that
        // the server sends are saved.
        Esperar.ate(() -> Unidade.count(Unidade.class) == 4);
        assertEquals(3, Preferencias.getUnidadeControle());
        // Logging in schedules an alarm; the logout test checks that it is gone again.
        assertNotNull(shadowOf(alarme()).getNextScheduledAlarm());
    }

    @Test
    public void loginRecusadoMostraAMensagemDoCaso() {
        LoginActivity login = telaDeLogin();
        // With empty fields, the toast is checked right after the click with no waiting, so the
        // message must be shown without waiting for a server reply.
        digitarEEntrar(login, "", "");
        assertEquals("Não foi possível entrar. ", textoDoToast());
        digitarEEntrar(login, "zelador", "errada");
        // The button turns enabled again once the reply is handled, so its state shows that the
        // request is over.
        Esperar.ate(() -> login.findViewById(R.id.login_bt).isEnabled());
        assertEquals("Verifique seu nome de usuário e senha.", textoDoToast());
        // The server accepts no login for this account, and the app answers with its message for
        // an unknown problem.
        digitarEEntrar(login, "porteiro", "porteiro123");
        Esperar.ate(() -> login.findViewById(R.id.login_bt).isEnabled());
        assertEquals("Desculpe, houve um problema desconhecido.", textoDoToast());
    }

    @Test
    public void splashComSessaoEntraSozinhoEBaixaAImagem() {
        // abrirSessao returns the NIU first and the token second; storing them as a former login
        // would makes the splash sign in by itself.
        String[] sessao = ServidorStandIn.iniciar().abrirSessao("zelador", "zelador123");
        Preferencias.setNIU(sessao[0]);
        Preferencias.setToken(sessao[1]);
        ate(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), iZeladorMain.class);
        // The condominium image is saved under the public Pictures folder, in the app's own
        // subfolder.
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CondoPro Supervisão");
        assertTrue(new File(pasta, "17332.jpeg").length() > 0);
    }

    @Test
    public void splashSegueMesmoSemAImagemDoCondominio() {
        Sessao.abrir();
        // Points the condominium image at a URL that the server has no file for; the test passes
        // only if the main screen still opens within Esperar's 20 s.
        ServidorStandIn.iniciar().dados("inicio").getAsJsonObject("condominio").addProperty("Imagem", "https://api.example/Imagem/nenhuma.png");
        ate(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), iZeladorMain.class);
    }

    @Test
    public void condominioQueNaoVemDeixaNoLoginComOErro() {
        // The user's condominium id names one that the server does not send, so the login has to
        // fail after the user has already been accepted.
        ServidorStandIn.iniciar().dados("inicio").getAsJsonArray("usuarios").get(0).getAsJsonObject().addProperty("idCond", "99999");
        LoginActivity login = telaDeLogin();
        digitarEEntrar(login, "zelador", "zelador123");
        Esperar.ate(() -> login.findViewById(R.id.login_bt).isEnabled());
        assertEquals("Houve um problema no servidor.", textoDoToast());
        // Nothing about the condominium is stored when its load fails.
        assertNull(Preferencias.getCondominio());
    }

    @Test
    public void autoLoginFalhoOfereceTentarDuasVezesEDepoisOLogin() {
        // A session that the server rejects, so the splash's automatic login fails.
        Preferencias.setNIU("999");
        Preferencias.setToken("expirado");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One-element array, so that the wait condition below can store the dialog it finds.
        AlertDialog[] dialogo = {null};
        for (String botao : new String[]{"Tentar novamente", "Tentar novamente", "Ir para o login"}) {
            AlertDialog anterior = dialogo[0];
            // getLatestAlertDialog keeps returning the previous dialog until a new one appears, so
            // the wait compares against the one already handled; this runs three times: two
            // retries, then the way to the login.
            Esperar.ate(() -> (dialogo[0] = ShadowAlertDialog.getLatestAlertDialog()) != anterior);
            assertEquals(botao, dialogo[0].getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialogo[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ate(splash, LoginActivity.class);
        // After the offer to log in is taken, the NIU is left at "0", the same value logout
        // leaves.
        assertEquals("0", Preferencias.getNIU());
    }

    @Test
    public void lembrarSenhaEnviaOuOfereceTentarDeNovo() {
        LoginActivity login = telaDeLogin();
        clicar(login.getWindow().getDecorView(), "Esqueci minha senha");
        LembrarSenhaActivity lembrar = ate(login, LembrarSenhaActivity.class);
        ((TextView) lembrar.findViewById(R.id.email_et)).setText("ninguem@condominio.example");
        lembrar.findViewById(R.id.enviar_email_bt).performClick();
        // The retry button exists only in the layout shown after a failed send, so the lookup
        // returns null until the reply has been handled.
        Esperar.ate(() -> lembrar.findViewById(R.id.tentar_novamente_bt) != null);
        lembrar.findViewById(R.id.tentar_novamente_bt).performClick();
        // Retrying brings the form back, and the test expects the address typed before to still be
        // in it.
        Esperar.ate(() -> lembrar.findViewById(R.id.email_et) != null);
        TextView email = lembrar.findViewById(R.id.email_et);
        assertEquals("ninguem@condominio.example", email.getText().toString());
        email.setText("zelador@condominio.example");
        lembrar.findViewById(R.id.enviar_email_bt).performClick();
        // The success layout replaces the form, so its text view shows up only once the send
        // works.
        Esperar.ate(() -> lembrar.findViewById(R.id.sucuesso_tv) != null);
        assertEquals("Enviamos sua senha para zelador@condominio.example.",
                ((TextView) lembrar.findViewById(R.id.sucuesso_tv)).getText().toString());
        // The button back to the login is found by its label, as a user would see it.
        clicar(lembrar.getWindow().getDecorView(), "Voltar ao login");
        ate(lembrar, LoginActivity.class);
    }

    @Test
    public void menuLateralMostraOsRecursosEAbreCadaModulo() throws Exception {
        iZeladorMain main = entrar();
        View menu = main.menu.getMenu();
        // The menu entries turn visible only after data has loaded, so the test waits on the
        // Escaninho entry before checking the others.
        Esperar.ate(() -> menu.findViewById(R.id.menu_escaninho).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_consumo_bt).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_correspondencia_bt).getVisibility());
        // The simple mail entry shows only while the full one doesn't.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_corresponsimp_bt).getVisibility());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The button that shows the side menu.
        main.findViewById(R.id.appmenubt).performClick();
        assertEquals(View.VISIBLE, main.menu.getVisibility());
        // Each pair holds a label seen in the menu and the activity class, relative to the app
        // package, that clicking that label has to start.
        String[][] modulos = {{"Perfil", "Usuario.EditarPerfilActivity"}, {"Patrimônios", "Patrimonio.PatrimonioActivity"},
                {"Mensagens", "Mensagem.MensagemActivity"}, {"Inspeções", "Inspecoes.InspecoesActivity"},
                {"Correspondências", "Correspondencias.Activities.CorrespondenciasActivity"},
                {"Correspondência simples", "CorrespondenciaSimples.CorrespondenciaSimplesActivity"},
                {"Anomalias", "Anomalias.AnomaliaActivity"}, {"Consumo", "Consumo.Activity.ConsumoActivity"},
                {"Reservas", "Reserva.ReservaActivity"}, {"Avisos", "Aviso.AvisoActivity"}};
        for (String[] modulo : modulos) {
            clicar(menu, modulo[0]);
            // Read at once with no waiting, so each of these entries must start its activity
            // during the click itself.
            Intent aberta = shadowOf(main).getNextStartedActivity();
            assertEquals(modulo[0], "com.ixmedor.condoprosupervisao." + modulo[1], aberta.getComponent().getClassName());
            // The screens that came into the build with the start open too.
            if (modulo[0].matches("Mensagens|Reservas|Avisos"))
                assertTrue(Robolectric.buildActivity(Class.forName(aberta.getComponent().getClassName()).asSubclass(Activity.class), aberta)
                        .setup().get().getWindow().getDecorView().isShown());
        }
        // Avisos, opened last, asks for the microphone the first time through the system prompt.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // Escaninho starts its screen only later, so the test waits with peekNextStartedActivity,
        // which looks at the intent without consuming it.
        clicar(menu, "Escaninho");
        Esperar.ate(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.ixmedor.condoprosupervisao.Escaninho.EscaninhoActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void perfilAbreEFecha() {
        iZeladorMain main = entrar();
        clicar(main.menu.getMenu(), "Perfil");
        EditarPerfilActivity perfil = ate(main, EditarPerfilActivity.class);
        clicar(perfil.getWindow().getDecorView(), "Fechar");
        // The close button finishes the profile screen instead of starting another one.
        assertTrue(perfil.isFinishing());
    }

    @Test
    public void sairApagaASessaoEVoltaAoLogin() {
        iZeladorMain main = entrar();
        clicar(main.menu.getMenu(), "Sair");
        // Logging out finishes the main screen and starts the splash.
        assertTrue(main.isFinishing());
        // With the session cleared, the splash goes on to the login screen.
        ate(ate(main, SplashScreenActivity.class), LoginActivity.class);
        assertEquals("0", Preferencias.getNIU());
        // The alarm scheduled at login is removed.
        assertNull(shadowOf(alarme()).getNextScheduledAlarm());
    }

    @Test
    public void tokenNovoRegistraOAparelho() {
        entrar();
        // Builds the messaging service directly and hands it a token, just as a token refresh
        // would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-novo");
        // The same JSON array that the server holds, so the app's registration makes it grow while
        // the test waits on its size.
        JsonArray aparelhos = ServidorStandIn.iniciar().dados("inicio").getAsJsonArray("aparelhos");
        Esperar.ate(() -> aparelhos.size() == 1);
        assertEquals("token-novo", aparelhos.get(0).getAsJsonObject().get("Push").getAsString());
    }

    /** Lays the view out as the window would, so that its list rows exist. */
    public static void desenhar(View view) {
        // Exact specs of 480 by 2000 pixels; RecyclerView and ListView create rows only for the
        // area that is laid out, so without this the row lookups below would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    @Test
    public void linhaDoTempoMostraAsReservasPorDiaEAbreAReserva() {
        iZeladorMain main = entrar();
        RecyclerView lista = main.findViewById(R.id.recyclerview);
        // Thirteen items: seven reservations plus the headers of their six days.
        Esperar.ate(() -> lista.getAdapter().getItemCount() == 7 + 6);
        desenhar(lista);
        // Seven reservations over six days, oldest first: a header opens each day (5001 and 5005 share the
        // seventh row's), and rows show status, area, period and unit.
        View linha = lista.findViewHolderForAdapterPosition(7).itemView;
        // Position 7 is the first reservation under the header at position 6, and position 8 is
        // the second reservation of that day.
        assertEquals("Reserva solicitada", ((TextView) linha.findViewById(R.id.diario_assunto)).getText().toString());
        assertEquals("SALÃO DE FESTAS", ((TextView) linha.findViewById(R.id.diario_ambiente)).getText().toString());
        assertEquals("Manhã (08h às 13h)", ((TextView) linha.findViewById(R.id.diario_hora)).getText().toString());
        assertEquals("A/Apto/101", ((TextView) linha.findViewById(R.id.diario_unidade)).getText().toString());
        // The header row is a TextView itself, whose text is a day number, a month name and a
        // four-digit year, joined by "de".
        assertTrue(((TextView) lista.findViewHolderForAdapterPosition(6).itemView).getText().toString().matches("\\d+ de \\p{L}+ de \\d{4}"));
        assertEquals("SALÃO DE FESTAS", ((TextView) lista.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.diario_ambiente)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        linha.performClick();
        Intent reserva = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixmedor.condoprosupervisao.Reserva.ReservaActivity", reserva.getComponent().getClassName());
        // The reservation is handed over as its Controle number, as a string, under the
        // PushNotificacao extra.
        assertEquals("5001", reserva.getStringExtra("PushNotificacao"));
    }

    @Test
    public void buscaEmSegundoPlanoNotificaReservasEMensagensNovas() {
        iZeladorMain main = entrar();
        // Starts the polling service by hand, with flags 0 and start id 1.
        Robolectric.buildService(ServicosBackGround.class).create().startCommand(0, 1);
        NotificationManager notificacoes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 200 is for reservations and 201 is for messages; the wait lasts until
        // both have been posted.
        Esperar.ate(() -> shadowOf(notificacoes).getNotification(200) != null && shadowOf(notificacoes).getNotification(201) != null);
        Notification reservas = shadowOf(notificacoes).getNotification(200);
        assertEquals("Novas reservas", reservas.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 reservas aguardam confirmação", reservas.extras.getString(Notification.EXTRA_TEXT));
        // After the poll, the stored reservation control is the highest Controle the poll saw,
        // 5007.
        assertEquals(5007, Preferencias.getReservaControle());
        assertNotNull(notificacoes.getNotificationChannel(reservas.getChannelId()));
        // notnum is the count badge shown on the screen, and it has to match the two reservations
        // in the notification.
        TextView notnum = main.findViewById(R.id.notnum);
        Esperar.ate(() -> notnum.getVisibility() == View.VISIBLE);
        assertEquals("2", notnum.getText().toString());
        // The user's own message (from "Zelador Central") is not counted.
        Notification mensagens = shadowOf(notificacoes).getNotification(201);
        assertEquals("Novas mensagens", mensagens.extras.getString(Notification.EXTRA_TITLE));

        // A request made after that poll: the next notification opens it, not the earlier one.
        JsonArray pedidas = ServidorStandIn.iniciar().dados("reserva").getAsJsonArray("reservas");
        // A copy of an existing request with a higher Controle, 5014, stands for a request that
        // arrives after the first poll.
        JsonObject nova = pedidas.get(0).getAsJsonObject().deepCopy();
        nova.addProperty("Controle", 5014);
        pedidas.add(nova);
        // A second start, with start id 2, runs another poll that picks up the new request.
        Robolectric.buildService(ServicosBackGround.class).create().startCommand(0, 2);
        Esperar.ate(() -> Preferencias.getReservaControle() == 5014);
        // The content intent of the reservation notification is replaced, so it now opens 5014.
        assertEquals("5014", shadowOf(shadowOf(notificacoes).getNotification(200).contentIntent).getSavedIntent().getStringExtra("PushNotificacao"));
    }

    @Test
    public void barraAbreOsPaineisDeReservasEMensagens() {
        iZeladorMain main = entrar();
        Robolectric.buildService(ServicosBackGround.class).create().startCommand(0, 1);
        NotificationManager notificacoes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Esperar.ate(() -> shadowOf(notificacoes).getNotification(200) != null);
        // The button on the bar opens the panel of pending reservations, which is added to the
        // screen after the click.
        main.findViewById(R.id.notificacaobt).performClick();
        Esperar.ate(() -> main.findViewById(R.id.notificacao_lv) != null);
        ListView painel = main.findViewById(R.id.notificacao_lv);
        desenhar(painel);
        assertEquals(2, painel.getCount());
        assertEquals("Reserva solicitada", ((TextView) painel.getChildAt(0).findViewById(R.id.notificao_assunto)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The second row of the panel is reservation 5002.
        painel.performItemClick(painel.getChildAt(1), 1, 1);
        Intent reserva = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixmedor.condoprosupervisao.Reserva.ReservaActivity", reserva.getComponent().getClassName());
        assertEquals("5002", reserva.getStringExtra("PushNotificacao"));

        // Fourteen new messages: the two the user wrote don't count.
        TextView msgnum = main.findViewById(R.id.msgnum);
        // The message badge reaches 14 once the messages have loaded and been counted.
        Esperar.ate(() -> "14".equals(msgnum.getText().toString()));
        main.findViewById(R.id.msgbt).performClick();
        Esperar.ate(() -> main.findViewById(R.id.msg_alert_rv) != null);
        RecyclerView mensagens = main.findViewById(R.id.msg_alert_rv);
        desenhar(mensagens);
        View primeira = mensagens.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Maria Souza", ((TextView) primeira.findViewById(R.id.msg_remetente)).getText().toString());
        // Tapping the first message's panel opens its progress screen, with the Mensagem passed as
        // a serializable extra.
        primeira.findViewById(R.id.msg_push_painel).performClick();
        Intent andamento = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity", andamento.getComponent().getClassName());
        assertEquals(1, ((Mensagem) andamento.getSerializableExtra(Mensagem.TAG)).getNumControle());
    }

    @Test
    public void telaDeTesteGravaAsTags() {
        iZeladorMain main = entrar();
        // The test button on the main screen starts TesteSaraiva.
        main.findViewById(R.id.btteste).performClick();
        TesteSaraiva teste = ate(main, TesteSaraiva.class);
        teste.findViewById(R.id.btCadastroTag).performClick();
        // The tag registration button stores four CadastroTagData rows in the local database.
        assertEquals(4, CadastroTagData.count(CadastroTagData.class));
    }
}
