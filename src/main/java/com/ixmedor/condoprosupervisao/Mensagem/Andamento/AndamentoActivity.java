/*
 * Shows one message with its thread of progress entries and lets the user post a new entry.
 * onCreate fills the header from the Mensagem passed in the Intent, then asks ServicoAndamento for
 * the entries. The service answers through the three InfoAndamentoResposta callbacks. A post goes
 * through CadastraAndamentoOcorrencia to NovoAndamentoAdicionado, which on success requests the
 * list again so that Andamentoatualizados redraws it. The loading overlay shown before each
 * request is hidden by whichever callback ends that request.
 */
package com.ixmedor.condoprosupervisao.Mensagem.Andamento;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoAndamento;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;

public class AndamentoActivity extends Activity implements ServicoAndamento.InfoAndamentoResposta {

    private Loading loading;
    private CustomToast customToast;
    private InputMethodManager imm;

    private ServicoAndamento servicoAndamento;

    private RecyclerView recyclerView;
    private AndamentoAdapter andamentoAdapter;

    private EditText msg_andamento_et;
    private ImageButton msg_andamento_bt;

    private Usuario usuario;
    private Condominio condominio;
    private Mensagem mensagem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_andamento);

        customToast = new CustomToast(this);
        loading = new Loading(AndamentoActivity.this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        loading.showLoading();

        servicoAndamento = new ServicoAndamento(AndamentoActivity.this);
        imm = (InputMethodManager) getSystemService(AndamentoActivity.this.INPUT_METHOD_SERVICE);

        condominio = Preferencias.getCondominio();


        mensagem = (Mensagem) getIntent().getSerializableExtra(Mensagem.TAG);
        // The extra is removed once it is read, so after the activity is recreated the message
        // comes from the bundle written in onSaveInstanceState. One of the two sources must supply
        // it, because the code below dereferences mensagem without a null check.
        getIntent().removeExtra(Mensagem.TAG);
        if (mensagem == null && savedInstanceState != null) {
            mensagem = (Mensagem) savedInstanceState.getSerializable(Mensagem.TAG);
        }

        recyclerView = findViewById(R.id.andamento_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(AndamentoActivity.this, LinearLayoutManager.VERTICAL, false));


        TextView remetente = findViewById(R.id.msg_remetente);

        usuario = Preferencias.getUsuario();

        StringBuilder sb = new StringBuilder();
        String unidade = mensagem.getUnidade().trim();

        TextView unidade_tv = findViewById(R.id.msg_unidade);
        unidade_tv.setText(unidade);
        ImageView destino_img = findViewById(R.id.destino_img);

        // Compares the sender's name with the logged-in user's name. For the user's own message
        // the header reads "Para: " plus the unit and the separate unit label is hidden. Otherwise
        // it reads "De: " plus the sender and the label is shown.
        if (mensagem.getSolicitante().equals(usuario.getNome())){
            sb.append("Para: ");
            sb.append(unidade);
            unidade_tv.setVisibility(View.INVISIBLE);

            // A unit of "operacional" in any letter case gets icon_portaria_mensagem in both
            // branches. Other units get icon_unidade_mensagem here and icon_usurio_mensagem in the
            // other branch.
            if (unidade.toLowerCase().equals("operacional")){

                destino_img.setImageResource(R.drawable.icon_portaria_mensagem);

            }else{
                destino_img.setImageResource(R.drawable.icon_unidade_mensagem);

            }

        }else {
            sb.append("De: ");
            sb.append(mensagem.getSolicitante());
            unidade_tv.setVisibility(View.VISIBLE);


            if (unidade.toLowerCase().equals("operacional")){

                destino_img.setImageResource(R.drawable.icon_portaria_mensagem);


            }else {
                destino_img.setImageResource(R.drawable.icon_usurio_mensagem);

            }

        }
        // This runs after the branch above, so an empty unit hides the label even on messages from
        // others.
        if (unidade.isEmpty()){
            unidade_tv.setVisibility(View.INVISIBLE);
        }
        remetente.setText(sb.toString());

        TextView msg_date = findViewById(R.id.msg_date);
        msg_date.setText(String.format("%s / %s", mensagem.getData(), mensagem.getHora()));

        TextView msg = findViewById(R.id.msg);
        msg.setMovementMethod(new ScrollingMovementMethod());
        msg.setText(mensagem.getConteudo());

        ImageButton bt_fechar = findViewById(R.id.abrir_fechar_bt);
        bt_fechar.setClickable(true);
        bt_fechar.setImageResource(R.drawable.icon_x_azul_claro);
        bt_fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fechar(v);
            }
        });

        TextView assunto = findViewById(R.id.msg_assunto);
        assunto.setText(mensagem.getAssunto());

        msg_andamento_et = findViewById(R.id.msg_andamento_et);

        msg_andamento_bt = findViewById(R.id.msg_andamento_bt);
        msg_andamento_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String texto = msg_andamento_et.getText().toString();

                // The button stays disabled until NovoAndamentoAdicionado runs, which blocks a
                // second send while one is pending. The empty-text branch below re-enables it at
                // once.
                msg_andamento_bt.setClickable(false);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                if (texto.length() > 0){
                    loading.showLoading();
                    // Sends the text with the same four keys used for ObtemAndamento; the reply
                    // arrives in NovoAndamentoAdicionado.
                    servicoAndamento.CadastraAndamentoOcorrencia(usuario.getIdUser(), condominio.getCodigoAdm(), condominio.getCodCond(), mensagem.getNumControle(), texto);

                }else {
                    customToast.ToastCancel("Digite uma mensagem.");
                    msg_andamento_bt.setClickable(true);
                }
            }
        });

        // This first load of the thread ends in Andamentoatualizados or ErroNoServicoAndamento,
        // which hides the overlay shown above.
        servicoAndamento.ObtemAndamento(usuario.getIdUser(), condominio.getCodigoAdm(), condominio.getCodCond(), mensagem.getNumControle());
    }

    @Override
    public void Andamentoatualizados(ArrayList<Andamento> andamentos) {
        loading.hideLoading();

        if (andamentoAdapter == null){
            // Only the first result creates the adapter. getIdUser must hold a decimal integer or
            // parseInt throws NumberFormatException. The adapter compares each entry's operator id
            // with this number to pick the row layout.
            andamentoAdapter = new AndamentoAdapter(andamentos, Integer.parseInt(usuario.getIdUser()));
        }else {
            // Later results replace the contents through RemoveAll and then AddAll, in that order,
            // because AddAll reports its insertion starting at position 0.
            andamentoAdapter.RemoveAll();
            andamentoAdapter.AddAll(andamentos);
        }

        recyclerView.setAdapter(andamentoAdapter);
        // Scrolls to the last entry in the list so the end of the thread is visible after each
        // load.
        recyclerView.scrollToPosition(andamentos.size()-1);

    }

    @Override
    public void ErroNoServicoAndamento(String erro) {
        loading.hideLoading();
        customToast.ToastFalhaConexao();
    }

    public void Fechar(View view) {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the message for recreation, since the Intent extra was removed in onCreate.
        outState.putSerializable(Mensagem.TAG, mensagem);
    }

    @Override
    public void NovoAndamentoAdicionado(boolean sucesso) {
        msg_andamento_bt.setClickable(true);
        // The field is cleared on failure too, so the user has to type a failed text again.
        msg_andamento_et.setText("");

        if (sucesso){
            customToast.ToastOK("Mensagem enviada.");
            // The loading overlay stays shown through this reload and is hidden when
            // Andamentoatualizados arrives.
            servicoAndamento.ObtemAndamento(usuario.getIdUser(), condominio.getCodigoAdm(), condominio.getCodCond(), mensagem.getNumControle());

        }else {
            loading.hideLoading();
            customToast.ToastCancel("Erro ao enviar a mensagem.");
        }
    }
}
