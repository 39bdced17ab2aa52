/*
 * Hosts the message screen with two tabs, send and history. It swaps fragments into one frame and
 * slides two underline images to mark the active tab. History comes from ServicoMensagem: with no
 * cached list it requests using total_mensagens as an offset, otherwise it asks for messages newer
 * than the first cached item, and paging adds 15 to the offset. Results come back through the
 * InfoMensagemResposta callbacks, which merge them into mensagens, hide the loading overlay and
 * show or refresh the history fragment. The starting tab comes from the MSG_OPTION extra.
 */
package com.ixmedor.condoprosupervisao.Mensagem;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.AndamentoActivity;
import com.ixmedor.condoprosupervisao.Mensagem.Historico.HistMensagemFragment;
import com.ixmedor.condoprosupervisao.Mensagem.Historico.HistoricoRecyclerAdapter;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoMensagem;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;
import com.ixmedor.condoprosupervisao.iZeladorMain;

import java.util.ArrayList;

public class MensagemActivity extends FragmentActivity implements
        HistMensagemFragment.OnFragmentInteractionListener,
        EnviarMensagemUnidadeFragment.OnFragmentInteractionListener,
        EnviarMensagemOutrosFragment.OnFragmentInteractionListener,
        ServicoMensagem.InfoMensagemResposta,
        HistoricoRecyclerAdapter.HistoricoListener,
        ServicosBackGround.IBGMensagem {

    //region Variaveis

    public static final String TAG = "MensagemActivity";
    /**
     * Built with this activity as its listener, so every response arrives on the
     * InfoMensagemResposta methods below.
     */
    private ServicoMensagem infoMensagem;
    /**
     * Duration in milliseconds of each tab underline slide.
     */
    private final int ANIM_DURANTION = 650;

    private LinearLayout hist;
    private LinearLayout enviar;
    private ImageView linha_esq;
    private ImageView linha_dir;
    private TextView hist_tab;
    private TextView enviar_tab;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private EnviarMensagemFragment enviarMensagemFragment;
    private HistMensagemFragment histMensagemFragment;
    /**
     * Null means history is not loaded: ObtemHistoricoMensagem then does a full fetch, and
     * MostrarHistorico treats it as having no messages. Index 0 supplies the control number for
     * the fetch of newer messages.
     */
    private ArrayList<Mensagem> mensagens;
    private Condominio condominio;
    private Usuario usuario;
    private CustomToast customToast;
    private Loading loading;
    /**
     * Offset passed to ObtemMensagens. It is reset to 0 when the send tab opens and grows by 15
     * for each extra page.
     */
    private int total_mensagens = 0;
    private MSG_OPTION msg_opt;
    public static String MSG_OPTION_STR = "MSG_OPTION";

    public enum MSG_OPTION
    {
        ENVIAR,
        HISTORICO
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem);

        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);

        // The extra is removed after reading, so later reads of this Intent no longer see it.
        msg_opt = (MSG_OPTION) getIntent().getSerializableExtra(MSG_OPTION_STR);
        getIntent().removeExtra(MSG_OPTION_STR);

        linha_esq = findViewById(R.id.tab_line_centro);
        linha_dir = findViewById(R.id.tab_line_right);
        enviar = findViewById(R.id.enviar_msg);
        // Must run before getCondominio and getUsuario below, which read from Preferencias.
        Preferencias.startPreferencias(getApplicationContext());
        enviar_tab = findViewById(R.id.enviar_tab_tv);
        hist_tab = findViewById(R.id.historico_tab_tv);
        condominio = Preferencias.getCondominio();
        usuario = Preferencias.getUsuario();
        customToast = new CustomToast(this);
        infoMensagem = new ServicoMensagem(this);

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the cache and offset makes the next visit to history reload from the
                // start instead of asking only for newer messages.
                mensagens = null;
                total_mensagens = 0;
                enviar.setClickable(false);
                hist.setClickable(true);
                enviar_tab.setTextColor(getResources().getColor(R.color.branco));
                hist_tab.setTextColor(getResources().getColor(R.color.nao_selecionado));
                // The left underline slides in from 1000 px while the right one slides out to
                // -1000; ObtemHistoricoMensagem runs the reverse.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(linha_esq, "translationX",1000,0);
                anim1.setDuration(ANIM_DURANTION).start();
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(linha_dir, "translationX",0,-1000);
                anim2.setDuration(ANIM_DURANTION).start();
                MostrarEnviar();
            }
        });

        // hist and fm are assigned before the performClick calls below, because both click paths
        // use hist and MostrarEnviar uses fm.
        hist = findViewById(R.id.hist_msg);
        hist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObtemHistoricoMensagem();
            }
        });
        fm = getSupportFragmentManager();

        // With no MSG_OPTION extra, no tab is selected here and the frame stays empty unless the
        // PushMensagem extra loads history.
        if (msg_opt == MSG_OPTION.ENVIAR) enviar.performClick();
        else if (msg_opt == MSG_OPTION.HISTORICO) hist.performClick();

        if(getIntent().getBooleanExtra("PushMensagem", false))
        {
            ObtemHistoricoMensagem();
        }
    }

    /**
     * Shows the overlay, marks the history tab as active, then starts the matching request; the
     * response arrives later through a callback.
     */
    public void ObtemHistoricoMensagem()
    {
        loading.showLoading();
        enviar.setClickable(true);
        hist.setClickable(false);
        enviar_tab.setTextColor(getResources().getColor(R.color.nao_selecionado));
        hist_tab.setTextColor(getResources().getColor(R.color.branco));
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(linha_esq, "translationX",0,1000);
        anim1.setDuration(ANIM_DURANTION).start();
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(linha_dir, "translationX",-1000,0);
        anim2.setDuration(ANIM_DURANTION).start();

        // A null cache gets a paged fetch at the current offset. Otherwise only messages newer
        // than the control number of the first cached item are requested.
        if(mensagens == null)
            infoMensagem.ObtemMensagens(condominio.getCodigoAdm(), condominio.getCodCond(), total_mensagens);
        else
        {
            //Passar ultima id;
            infoMensagem.ObtemMensagensNovas(condominio.getCodigoAdm(), condominio.getCodCond(), mensagens.get(0).getNumControle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered for background message updates only while resumed; onPause
        // clears the registration.
        ServicosBackGround.setMensagemInterface(this);
    }

    /**
     * Takes a View so it can act as a click handler. It opens iZeladorMain and finishes this
     * activity.
     */
    public void Fechar(View v) {
        Intent i = new Intent(this,iZeladorMain.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onPause() {
        // If the unit send subfragment is visible, a back press is simulated before pausing so
        // that it is closed.
        if(enviarMensagemFragment != null && enviarMensagemFragment.getEnviarUnidadeFragment() != null)
            if(enviarMensagemFragment.getEnviarUnidadeFragment().isVisible())
                onBackPressed();
        super.onPause();
        ServicosBackGround.setMensagemInterface(null);
    }

    //region Metodos call backs dos fragmentos

    //HistoricoRecyclerAdapter
    @Override
    public void CarregarMaisMensagens(){
        loading.showLoading();
        // Each call moves the offset by one page, 0 to 15 to 30, and MensagensAtualizadas appends
        // the returned page.
        total_mensagens += 15;
        infoMensagem.ObtemMensagens(condominio.getCodigoAdm(), condominio.getCodCond(), total_mensagens);
    }

    //EnviarMensagemUnidadeFragment
    @Override
    public void OnEnviarUnidadeClick(String assunto, String mensagem, String selecionado) {
        loading.showLoading();
         // Unit messages send the selected unit and leave both code arguments empty.
         infoMensagem.EnviarMensagens(usuario.getIdUser(), assunto, mensagem, "", "", selecionado, ServicoMensagem.TIPOCHAMADO.ICONDOMINIO);
    }

    //EnviarMensagemOutrosFragment
    @Override
    public void OnEnviarSindicoClick(String assunto, String mensagem) {
        loading.showLoading();
        // Síndico messages use the fixed codes and category shown here. Portaria messages differ
        // only by leaving the codes empty and using the PORTARIA type.
        infoMensagem.EnviarMensagens(usuario.getIdUser(), assunto, mensagem, "113", "113", "Operacional", ServicoMensagem.TIPOCHAMADO.ICONDOMINIO);
    }

    @Override
    public void OnEnviarPortariaClick(String assunto, String mensagem) {
        loading.showLoading();
        infoMensagem.EnviarMensagens(usuario.getIdUser(), assunto, mensagem, "", "", "Operacional", ServicoMensagem.TIPOCHAMADO.PORTARIA);
    }
    //endregion

    //region Metodos de MostrarFragment

    private void MostrarHistorico()
    {
        // With no cache, the user gets a toast and the send tab is opened through its click
        // handler.
        if (mensagens == null)
        {
            customToast.ToastCancel("Você não possui mensagens.");
            enviar.performClick();
        }
        else
        {
            // The notification index, or -1 when absent, is passed to the fragment and then
            // removed so later redisplays do not reuse it.
            int indexFrag = getIntent().getIntExtra("PushNotificacao", -1);
            getIntent().removeExtra("PushNotificacao");
            ft = fm.beginTransaction();
            histMensagemFragment = HistMensagemFragment.newInstance(mensagens, indexFrag);
            ft.replace(R.id.msgframe, histMensagemFragment);
            // Detaching and then attaching in the same transaction makes the fragment build its
            // view again.
            ft.detach(histMensagemFragment);
            ft.attach(histMensagemFragment);
            ft.commit();
        }
    }

    private void MostrarEnviar()
    {
        ft = fm.beginTransaction();
        // A new fragment is created on every call, replacing whatever msgframe holds.
        enviarMensagemFragment = EnviarMensagemFragment.newInstance();
        ft.replace(R.id.msgframe, enviarMensagemFragment);
        ft.commit();
    }
    //endregion

    //INTERFACE INFORMACAO SERVICOS MENSAGENS
    @Override
    public void MensagemEnviada(boolean enviado)
    {
        loading.hideLoading();
        if(enviado) customToast.ToastOK("Mensagem enviada com sucesso");
        else customToast.ToastCancel("Mensagem não foi enviada, tente novamente.");
        // Whether or not the send succeeded, the cache is cleared and the history tab is clicked,
        // which triggers a full reload.
        mensagens = null;
        hist.performClick();
    }

    @Override
    public void MensagensAtualizadas(ArrayList<Mensagem> msg) {
        // A non-empty cache gets the page appended; a null or empty cache is replaced by the
        // received list.
        if(mensagens != null && !mensagens.isEmpty())
            mensagens.addAll(msg);
        else
            mensagens = msg;

        loading.hideLoading();

        // A visible history fragment only gets its adapter told about the new offset; otherwise
        // the fragment is rebuilt.
        if(histMensagemFragment != null && histMensagemFragment.isVisible())
            histMensagemFragment.getAdapter().AddMensagens(total_mensagens);
        else
            MostrarHistorico();
    }

    @Override
    public void MensagensNovas(ArrayList<Mensagem> msg) {
        loading.hideLoading();
        // Relies on the history fragment that MostrarHistorico created earlier. The new messages
        // go to its adapter, and then MostrarHistorico rebuilds the fragment from mensagens.
        histMensagemFragment.getAdapter().AddMensagensNovas(msg);
        histMensagemFragment.getAdapter().notifyDataSetChanged();
        MostrarHistorico();
    }

    @Override
    public void NenhumaMensgem() {
        loading.hideLoading();
        // With nothing returned, MostrarHistorico shows the cached list or, when there is none,
        // the toast and the send tab.
        MostrarHistorico();
    }

    @Override
    public void ErroNoServico(String msg_erro) {
        loading.hideLoading();
            customToast.ToastCancel(msg_erro);
    }

    @Override
    public void OnClickMensagem(int posicao){
        // The whole Mensagem goes to AndamentoActivity as a Serializable extra under Mensagem.TAG.
        startActivity(new Intent(this, AndamentoActivity.class).putExtra(Mensagem.TAG, mensagens.get(posicao)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void MensagensPush(ArrayList<Mensagem> msgs) {
        //Não possuira implementação
    }

    @Override
    public void NovasMensagensPush(ArrayList<Mensagem> mensagens) {
        //Não possuira implementação
    }

    @Override
    public void ToolbarPush(ArrayList<Mensagem> mensagens) {
        //Não possuira implementação
    }
}
