/*
 * Runs the main screen after login: it builds a left sliding menu, a read-only condominium spinner
 * and a timeline fragment, then asks ServicoAtualizacao for units and timeline data. Its callbacks
 * fill the timeline and hide the loading indicators. Background-service callbacks carry pending
 * reservations and new messages, which are passed on to the toolbar fragment. JsonRequest replies
 * go through requestCompleted: one reply decides which optional menu entries appear, and the other
 * refills the local Escaninho store before that screen opens. Preferencias must be started in
 * onCreate before any of its getters run, and Deslogar clears stored state.
 */
package com.ixmedor.condoprosupervisao;

import android.Manifest;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixmedor.condoprosupervisao.Anomalias.AnomaliaActivity;
import com.ixmedor.condoprosupervisao.Aviso.AvisoActivity;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Condominio.CondominioAdapter;
import com.ixmedor.condoprosupervisao.Consumo.Activity.ConsumoActivity;
import com.ixmedor.condoprosupervisao.CorrespondenciaSimples.CorrespondenciaSimplesActivity;
import com.ixmedor.condoprosupervisao.Correspondencias.Activities.CorrespondenciasActivity;
import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Diario.DiarioRecycler;
import com.ixmedor.condoprosupervisao.Escaninho.DAO.EscaninhoCrud;
import com.ixmedor.condoprosupervisao.Escaninho.EscaninhoActivity;
import com.ixmedor.condoprosupervisao.Escaninho.Helper.SincronizarHelper;
import com.ixmedor.condoprosupervisao.Escaninho.Model.ModelTelaCadastro;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Exibicao;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Ferramentas.RetornoExibicao;
import com.ixmedor.condoprosupervisao.Inspecoes.InspecoesActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.Mensagem.MensagemActivity;
import com.ixmedor.condoprosupervisao.Notificacao.NotificacaoFragment;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioActivity;
import com.ixmedor.condoprosupervisao.Reserva.ReservaActivity;
import com.ixmedor.condoprosupervisao.Servicos.JsonRequest;
import com.ixmedor.condoprosupervisao.Servicos.ServicoAtualizacao;
import com.ixmedor.condoprosupervisao.Servicos.ServicoNotificacao;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.ixmedor.condoprosupervisao.ToolBar.CustomToolBar;
import com.ixmedor.condoprosupervisao.ToolBar.ToolBarFragment;
import com.ixmedor.condoprosupervisao.Usuario.EditarPerfilActivity;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class iZeladorMain extends CustomToolBar implements ServicoAtualizacao.InfoTimeLineResposta, ServicosBackGround.IBGNotificacao, NotificacaoFragment.OnNotificacaoInteractionListener, ServicosBackGround.IBGMensagem, JsonRequest.PostCommentResponseListener {
    private static final short ANIM_DURANTION = 600;
    /*UI Stuff*/
    SlidingMenu menu;
    /**
     * Full-screen overlay shown in onCreate and hidden by either UnidadesAtualizadas or
     * AtualizacaoErro.
     */
    private Loading loading;
    private static String TAG = "MAIN";
    /**
     * The last non-null list given to NovasMensagensPush, already stripped of the user's own
     * messages; OnMensagemClick indexes into it.
     */
    private ArrayList<Mensagem> mensagens;
    /**
     * Checa se a linha de tempo já foi criada
     */
    private static boolean LinhaDoTempoJaExiste = false;
    /**
     * Timeline fragment whose adapter receives entries either from the update service or from the
     * local Sugar table.
     */
    private DiarioRecycler diarioFragment;
    /**
     * Shown while the timeline loads and during the Escaninho download; timeline callbacks,
     * requestCompleted and requestError hide it.
     */
    ProgressBar progressBar;
    TextView carregando;
    /**
     * Built once in onCreate and reused by AbrirReservas; OnNotificacaoClick copies it before
     * adding extras.
     */
    private Intent reserva_intent;
    /**
     * Shared intent; AbrirMensagens writes the same MSG_OPTION key each time, so extras do not
     * pile up across calls.
     */
    private Intent mensagem_intent;
    private ToolBarFragment toolBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; Android rejects the request
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixels divided by density give dp, e.g. 1080 px at density 3.0 is 360 dp; the values are
        // only logged.
        float screenWidth = dm.widthPixels / dm.density;
        float screenHeight = dm.heightPixels / dm.density;
        Log.i("SCREEN", "width: " + screenWidth + " | height: " + screenHeight);
        //TODO inicializando Shared Preferences
        Preferencias.startPreferencias(this);
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        loading.showLoading();
        final FragmentManager fm = getFragmentManager();
        //TODO setando o layout
        setContentView(R.layout.activity_izelador_main);
        // Only found after setContentView, because the fragment is declared in the inflated
        // layout.
        toolBarFragment = (ToolBarFragment) getFragmentManager().findFragmentById(R.id.toolbarfragment);
        // Precondition: a condominium must already be stored in Preferencias, since it and its
        // codes are dereferenced without a null check.
        final Condominio cond = Preferencias.getCondominio();
        //TODO Checando se Unidades e Mensagens já foram atualizadas
        final ServicoAtualizacao sAtualizacao = new ServicoAtualizacao(this);
        //TODO Aplicando Menu Lateral
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.slidingmenu);
        menu.setBehindWidth(ConverterPX_DP(260));
        // For two fixed condominium/administrator code pairs the correspondence entry is shown at
        // once, whatever the display response later says.
        if (
                (Preferencias.getCondominio().getCodCond().equals("01324") && Preferencias.getCondominio().getCodigoAdm().equals("44023323")) ||
                        (Preferencias.getCondominio().getCodCond().equals("01000") && Preferencias.getCondominio().getCodigoAdm().equals("00182868")))
            menu.findViewById(R.id.menu_correspondencia_bt).setVisibility(View.VISIBLE);

        this.setSlidingMenu(menu);

        //TODO Setando nomes do cond e adm no menu lateral
        TextView usuario = menu.getMenu().findViewById(R.id.menu_user);
        // The name is lowercased and then only its first character is raised, so "PORTARIA
        // CENTRAL" becomes "Portaria central".
        usuario.setText(StringUtils.capitalize(Preferencias.getUsuario().getNome().toLowerCase()));
        TextView conds = menu.getMenu().findViewById(R.id.menu_cond);
        conds.setText(StringUtils.capitalize(cond.getNome().toLowerCase()));
        //TODO Setando condomínio na Toolbar
        final Spinner mToolCond = (Spinner) findViewById(R.id.cond_spi);
        // The spinner holds a single item, the current condominium, and is disabled, so it only
        // displays the selection.
        mToolCond.setClickable(false);
        mToolCond.setEnabled(false);
        final ArrayList<Condominio> condominioList = new ArrayList<>();
        condominioList.add(cond);
        mToolCond.setAdapter(new CondominioAdapter(this, R.layout.spinner_condominio, condominioList));

        //TODO Adicionando o fragmento da Linha do Tempo
        diarioFragment = DiarioRecycler.newInstance();
        // The timeline fragment goes into the aviso_tabela container; its adapter is used by the
        // timeline callbacks, which assume the fragment already exists.
        fm.beginTransaction().replace(R.id.aviso_tabela, diarioFragment).commit();

        //TODO iniciando Intent de Reservas e Mensagens
        reserva_intent = new Intent(this, ReservaActivity.class);
        mensagem_intent = new Intent(this, MensagemActivity.class);

        progressBar = (ProgressBar) findViewById(R.id.main_pb);
        // Both indicators stay visible until one of the two timeline callbacks hides them.
        progressBar.setVisibility(View.VISIBLE);

        carregando = (TextView) findViewById(R.id.main_loading);
        carregando.setVisibility(View.VISIBLE);

        // Sugar ORM is initialised before the update calls, because the LinhaDoTempoJaExiste
        // callback reads Diario records through it.
        SugarContext.init(this);
        //TODO sincronizar unidades do condominio com a lista de unidades do BD
        sAtualizacao.ObtemUnidadesCondominio(cond.getCodigoAdm(), cond.getCodCond(), Preferencias.getUnidadeControle());
        //TODO sincronizar a Linha do tempo e patrimonio com o condominio selecionado
        sAtualizacao.ObtemLinhaTempoCondominio(cond.getCodigoAdm(), cond.getCodCond(), Preferencias.getMensagemControle(), 0, Preferencias.getPatrimonioControle());

        Button bt = findViewById(R.id.btteste);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(iZeladorMain.this, TesteSaraiva.class);
                startActivity(it);
            }
        });
        // The token header goes with a request made on a worker thread; its reply reaches
        // requestCompleted with a tag lacking "PatrimonioLote/Download", so it is handled as menu
        // display settings.
        final Map<String, String> header = new HashMap<>();
        header.put("Token", Preferencias.getToken());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRequest.jsonObjectRequest(iZeladorMain.this, 0, "https://correspondencia.example/api/Recursos/Exibicao", null, header, iZeladorMain.this);
            }
        }).start();

        checkPermissions();
    }

    void checkPermissions() {
        // Runtime permissions exist only from API 23; older systems grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one of the three permissions is missing, all three are requested together
            // under request code 100.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, 100);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity to receive background notification and message updates; onPause
        // registers it again, so they keep arriving while paused, until onDestroy removes it.
        ServicosBackGround.setNotificacaoInterface(this);
        ServicosBackGround.setMensagemInterface(this);
    }

    public void AbrirPerfil(View view) {
        Intent edit_perfil = new Intent(this, EditarPerfilActivity.class);
        startActivity(edit_perfil);
    }

    @Override
    public void LinhaDoTempoAtualizada(ArrayList<Diario> diarioArrayList) {
        // Server entries are appended to whatever the adapter already holds.
        diarioFragment.getAdapter().addAll(diarioArrayList);
        // Static flag, so its value outlives this activity instance for the life of the process.
        LinhaDoTempoJaExiste = true;
        progressBar.setVisibility(View.INVISIBLE);
        carregando.setVisibility(View.INVISIBLE);
    }

    @Override
    public void LinhaDoTempoJaExiste() {
        // The database read runs off the main thread; onPostExecute runs on the UI thread, where
        // the adapter and views may be touched.
        new AsyncTask<Void, Integer, List<Diario>>() {

            @Override
            protected List<Diario> doInBackground(Void... voids) {
                return Diario.listAll(Diario.class);
            }

            @Override
            protected void onPostExecute(List<Diario> diarios) {
                diarioFragment.getAdapter().addAll(diarios);
                LinhaDoTempoJaExiste = true;
                super.onPostExecute(diarios);
                progressBar.setVisibility(View.INVISIBLE);
                carregando.setVisibility(View.INVISIBLE);
            }
        }.execute();
    }

    @Override
    public void UnidadesAtualizadas() {
        // Success and failure both hide the overlay, so a failed sync does not leave the screen
        // blocked.
        loading.hideLoading();
    }

    @Override
    public void AtualizacaoErro(String erro) {
        // The error text is not shown; only the overlay is removed.
        loading.hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServicosBackGround.setNotificacaoInterface(this);
        ServicosBackGround.setMensagemInterface(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registrations made in onResume and onPause so the background service stops
        // calling a destroyed activity.
        ServicosBackGround.removeInterfaces(this);
    }

    @Override
    public void UpdateNotificacaoReservaPendente(ArrayList<Diario> diarios) {
        toolBarFragment.AtualizarTotalReservas(diarios);
    }

    @Override
    public void NovasMensagensPush(ArrayList<Mensagem> mensagems) {
        // A null list is passed straight to the toolbar, which treats null as no messages.
        if (mensagems == null)
            toolBarFragment.AtualizarTotalMensagens(mensagems);
        else {
            // The stored list is the same object filtered below, so OnMensagemClick positions
            // refer to the filtered list.
            mensagens = mensagems;
            final String nome = Preferencias.getUsuario().getNome();
            // Removal goes through the iterator; removing from the list inside a for-each would
            // throw ConcurrentModificationException.
            for (Iterator<Mensagem> i = mensagems.iterator(); i.hasNext(); ) {
                Mensagem m = i.next();
                // Messages whose requester equals the logged-in user's name are dropped: with 3
                // messages, 1 of them the user's own, the toolbar receives 2.
                if (m.getSolicitante().equals(nome)) i.remove();
                // As soon as the list becomes empty the loop stops, and the toolbar is given null,
                // its no-message state.
                if (mensagems != null && mensagems.size() == 0) break;
            }
            // An emptied list is turned into null, the same no-message signal as the first branch.
            toolBarFragment.AtualizarTotalMensagens(mensagems.isEmpty() ? null : mensagems);
        }
    }

    @Override
    public void OnNotificacaoClick(String message) {
        // putExtra is applied to a copy, so the shared reserva_intent used by AbrirReservas does
        // not carry this PushNotificacao extra.
        startActivity(new Intent(reserva_intent).putExtra("PushNotificacao", message));
    }

    @Override
    public void OnMensagemClick(int requestCode, int mensagemID) {
        // mensagemID is used as a position in mensagens, the filtered list stored by
        // NovasMensagensPush.
        startActivity(new Intent(this, AndamentoActivity.class).putExtra(Mensagem.TAG, mensagens.get(mensagemID)));
    }

    public void AbrirPatrimonios(View view) {
        startActivity(new Intent(this, PatrimonioActivity.class));
    }

    public void AbrirEscaninho(View view) {
        // Shows progress and closes the side menu before deciding between download and offline
        // opening.
        this.progressBar.setVisibility(View.VISIBLE);
        menu.toggle();
        final Map<String, String> header = new ArrayMap<>();
        header.put("Token", Preferencias.getToken());
        // Online, the lot data is downloaded and requestCompleted opens the screen after storing
        // it; offline, the screen opens at once with whatever is stored locally.
        if (Conexao.checkInternetConnection(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonRequest.jsonObjectRequest(iZeladorMain.this, 0, "https://patrimonio.example/api/PatrimonioLote/Download", null, header, iZeladorMain.this);
                }
            }).start();
        } else
            startActivity(new Intent(this, EscaninhoActivity.class));
    }

    public void AbrirMensagens(View view) {
        mensagem_intent.putExtra("MSG_OPTION", MensagemActivity.MSG_OPTION.ENVIAR);
        startActivity(mensagem_intent);
    }

    public void AbrirInspecao(View view) {
        // Inspections, like anomalies below, open only with a connection; otherwise a toast asks
        // the user to check it.
        if (Conexao.checkInternetConnection(this)) {
            Intent inspecoes = new Intent(this, InspecoesActivity.class);
            startActivity(inspecoes);
        } else Toast.makeText(this, "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
    }

    public void AbrirCorrespondencias(View view) {
        Intent i = new Intent(this, CorrespondenciasActivity.class);
        startActivity(i);
    }

    public void AbrirCorrespondenciaSimples(View view) {
        Intent i = new Intent(this, CorrespondenciaSimplesActivity.class);
        startActivity(i);
    }

    public void AbrirAnomalia(View view) {
        if (Conexao.checkInternetConnection(this)) {
            Intent anomalia = new Intent(this, AnomaliaActivity.class);
            startActivity(anomalia);
        } else Toast.makeText(this, "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
    }

    public void AbrirConsumo(View view) {
        Intent consumo = new Intent(this, ConsumoActivity.class);
        startActivity(consumo);
    }

    public void AbrirReservas(View view) {
        startActivity(reserva_intent);
    }

    public void Deslogar(View view) {
        // Logout resets the static reservation counter and detaches the notification callback
        // before the service is cancelled.
        ServicoNotificacao.CONTROLE_RESERVA_ATUAL = 0;
        ServicosBackGround.setNotificacaoInterface(null);
        AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(this, ServicosBackGround.class);
        // Cancel only finds the scheduled alarm if this PendingIntent matches the one that set it:
        // same service component and request code 0.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
        Preferencias.Limpar();
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // fecha todas as notificações que foram enviadas
        mNotificationManager.cancelAll();
        // Removes the local database file by name, so cached timeline and lot data do not survive
        // to the next login.
        deleteDatabase("condoprosupervisao.db");
        stopService(new Intent(this, ServicosBackGround.class));
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // CLEAR_TOP plus finish returns to the splash screen without leaving this activity on the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void AbrirAvisos(View view) {
        Intent it = new Intent(this, AvisoActivity.class);
        startActivity(it);
    }

    @Override
    public void requestCompleted(String response, final String tag) {
        // The tag identifies which request answered: the lot download matches this path, and every
        // other reply is treated as display settings.
        if (tag.contains("PatrimonioLote/Download")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null response stores nothing and opens no screen; the progress bar is
                    // still hidden below.
                    if (response != null) {
                        SincronizarHelper helper = new SincronizarHelper();
                        EscaninhoCrud crud = new EscaninhoCrud();
                        // All stored records are deleted first, so the local store ends up holding
                        // exactly the downloaded set.
                        crud.DeletarTodos();
                        Gson gson = new Gson();
                        ArrayList<ModelTelaCadastro> _temp = helper.TratarDados(response);
                        for (int i = 0; i < _temp.size(); i++) {
                            ModelTelaCadastro r = _temp.get(i);
                            // Each converted record is saved as its own JSON string.
                            crud.Gravar(gson.toJson(r));
                        }
                        // The screen opens only after every record has been written, so it reads
                        // the complete set.
                        iZeladorMain.this.startActivity(new Intent(iZeladorMain.this, EscaninhoActivity.class));
                    }
                }
            }).start();
        } else {
            View view = menu.getMenu();
            Gson gson = new Gson();
            // If parsing yields null, the map stays empty and no optional entry is made visible.
            RetornoExibicao exibicao = gson.fromJson(response, RetornoExibicao.class);
            ArrayMap<String, Boolean> exibicaoArrayList = new ArrayMap<>();
            if (exibicao != null) {
                for (Exibicao e : exibicao.getRetorno()) {
                    exibicaoArrayList.put(e.getRecurso(), e.isExibe());
                }
            }
            // Boolean.TRUE.equals treats a missing key (null) the same as false.
            if (Boolean.TRUE.equals(exibicaoArrayList.get("Escaninho")))
                view.findViewById(R.id.menu_escaninho).setVisibility(View.VISIBLE);
            if (Boolean.TRUE.equals(exibicaoArrayList.get("Consumo")))
                view.findViewById(R.id.menu_consumo_bt).setVisibility(View.VISIBLE);
            if (Boolean.TRUE.equals(exibicaoArrayList.get("Correspondencia")))
                view.findViewById(R.id.menu_correspondencia_bt).setVisibility(View.VISIBLE);
            // Simple correspondence appears only while the full correspondence entry is still
            // GONE; if both are enabled, or the code pair above applies, only the full entry
            // shows.
            if (Boolean.TRUE.equals(exibicaoArrayList.get("CorrespondenciaSimples")) && view.findViewById(R.id.menu_correspondencia_bt).getVisibility() == View.GONE) {
                view.findViewById(R.id.menu_corresponsimp_bt).setVisibility(View.VISIBLE);
            }
        }
        // The callback may arrive off the UI thread, so the view change is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iZeladorMain.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void requestError(String error, String tag) {
        // The error text is shown as-is; whichever request failed, the progress bar is then
        // hidden.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iZeladorMain.this.progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


}
