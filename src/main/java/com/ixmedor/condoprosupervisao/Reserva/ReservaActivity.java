/*
 * Shows the condominium's reservations in three tabs (pending, scheduled and history) through one
 * ReservaAdapter, loading them with ServicoReserva, which answers through the InfoReservaResposta
 * callbacks. onCreate fires the first loads with a loading overlay that a 2000 ms timer hides
 * after each successful answer. Scrolling to the bottom pages more scheduled or history items in
 * steps of 30, guarded by carregando_mais. Typing in the search box filters the adapter and swaps
 * the tabs for a result count. Cancel, confirm and used choices arrive from dialog fragments, are
 * sent to the service, and on success the activity is recreated to reload everything. While it is
 * in the foreground it also listens to the background service for new pending reservations.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoReserva;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.ixmedor.condoprosupervisao.iZeladorMain;

import java.util.ArrayList;

import org.droidparts.widget.ClearableEditText;

public class ReservaActivity extends FragmentActivity implements CancelarReservaFragment.OnFragmentInteractionListener ,
        ServicoReserva.InfoReservaResposta,
        ConfirmarReservaFragment.OnFragmentInteractionListener,
        ServicosBackGround.IBGNotificacao, UtilizarReservaFragment.OnFragmentInteractionListener
{

    private LinearLayout tabs, resultado, reserva_pendentes_bt, reserva_solicitada_bt;
    private RelativeLayout reserva_historico_bt;
    private LinearLayoutManager linearLayoutManager;
    private Loading loading;
    private RecyclerView recyclerView;
    private ServicoReserva servicoReserva;
    private ReservaAdapter reservaAdapter;
    private ClearableEditText busca_et;
    private Condominio condominio;
    private TextView resultado_total_tv, solic_tab, pend_tab, hist_tab;
    private ImageView linha_esq, linha_centro, linha_dir;
    /**
     * Offsets for paging; each scroll to the bottom in the matching tab adds 30 before the request
     * is sent.
     */
    private int total_solicitadas = 0, total_historico = 0;
    /**
     * primeiro_carregamento_pendentes makes the first pending answer select the pending tab.
     * atualziar decides whether reaching the bottom shows the loading overlay; it is cleared while
     * searching and after scrolling to a notified item.
     */
    private boolean primeiro_carregamento_pendentes = true, atualziar = true;
    /**
     * NENHUMA is used during a search so that reaching the bottom fetches nothing.
     */
    private enum TABRESERVA{PENDENTE, AGENDADA, HISTORICO, NENHUMA};
    private TABRESERVA tabreserva = TABRESERVA.PENDENTE;
    private boolean nova_reserva = false;
    private InputMethodManager imm;
    private CountDownTimer countDownTimer;
    private String notificacao_controle;
    private CustomToast customToast;
    /**
     * Control number of the newest reservation reported by the background service, used to filter
     * pending reservations in PendentesSucesso.
     */
    private int controle_nova_reserva = 0;
    /**
     * True while a scheduled or history page request is in flight, so further scroll events don't
     * send duplicate requests; success and failure callbacks clear it.
     */
    private boolean carregando_mais = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Inicializa as preferências do aplicativo.
        Preferencias.startPreferencias( getApplicationContext() );
        //Linkando o java ao recursos .xml
        setContentView(R.layout.activity_reserva);
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE );
        // Shown at once; the countdown timer below hides it after the data callbacks arrive.
        loading.showLoading();

        // A single 2000 ms countdown that only acts in onFinish, hiding the loading overlay; each
        // success callback calls start on it.
        countDownTimer = new CountDownTimer(2000, 2000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loading.hideLoading();
            }
        };

        try {
            // Control code of the reservation named by a push notification, if any;
            // PendentesSucesso scrolls to it.
            notificacao_controle = getIntent().getStringExtra("PushNotificacao");
        } catch (Exception e) {
            e.printStackTrace();
        }
        condominio = Preferencias.getCondominio();
        servicoReserva = new ServicoReserva(this);

        recyclerView = (RecyclerView) findViewById(R.id.reserva_rv);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        busca_et = (ClearableEditText) findViewById(R.id.busca_et);
        busca_et.clearFocus();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the search box loses focus.
        busca_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {

                switch ( v.getId() ) {
                    case R.id.busca_et:
                        if (!hasFocus)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                }
            }
        });


        tabs = (LinearLayout) findViewById(R.id.tabs_ll);
        resultado = (LinearLayout) findViewById(R.id.resultado_ll);
        resultado_total_tv = (TextView) findViewById(R.id.resultado_total_tv);


        reservaAdapter = new ReservaAdapter(getSupportFragmentManager(), this);

        //Abaixo são referenciadas as Tag que representam as "TAB" na tela
        linha_esq = (ImageView) findViewById(R.id.tab_line_left);
        linha_centro = (ImageView) findViewById(R.id.tab_line_centro);
        linha_dir = (ImageView) findViewById(R.id.tab_line_right);

        //O Button tab representam o botões para alterar a "TAB" atual
        reserva_pendentes_bt = (LinearLayout) findViewById(R.id.reserva_pendentes_bt);
        reserva_solicitada_bt = (LinearLayout) findViewById(R.id.reserva_solicitada_bt);
        reserva_historico_bt = (RelativeLayout) findViewById(R.id.reserva_historico_bt);

        solic_tab = (TextView) findViewById(R.id.solicitadas_tab_tv);
        hist_tab = (TextView) findViewById(R.id.historico_tab_tv);
        pend_tab = (TextView) findViewById(R.id.pendentes_tab_tv);

        customToast = new CustomToast(this);

        //Ao clicar em uma tab, ela é destacada visualmente e trocada no adapter/APP
        reserva_pendentes_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MudarTab sets the highlight and tabreserva, which is what paging reads; the
                // adapter call switches the shown list.
                MudarTab(TABRESERVA.PENDENTE);
                reservaAdapter.MostrarPendentes();
            }
        });

        reserva_solicitada_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MudarTab(TABRESERVA.AGENDADA);
                reservaAdapter.MostrarSolicitadas();
            }
        });

        reserva_historico_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MudarTab(TABRESERVA.HISTORICO);
                reservaAdapter.MostrarHistorico();
            }
        });


        recyclerView.setAdapter(reservaAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list can't scroll further down, i.e. at
                // the end of the list.
                if(!recyclerView.canScrollVertically(1)) {
                    if (atualziar)
                        loading.showLoading();
                    BaixarMaisReservas(tabreserva);
                }
            }
        });


        filterListener = new Filter.FilterListener() {
            public void onFilterComplete(int count) {

                // An empty search restores the tabs through FecharResultado; otherwise the tabs
                // are hidden and the count of matches is shown, e.g. "5 resultados".
                if(busca_et.getText().toString().length() == 0)
                    FecharResultado();
                else {
                    //Mostra a lista de reservas com o resultado do filtro
                    tabs.setVisibility(View.GONE);
                    resultado.setVisibility(View.VISIBLE);
                    resultado_total_tv.setText(String.format("%d resultados", count));

                }
            }
        };

        busca_et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Switches to NENHUMA before every edit so that reaching the bottom of the
                // filtered list fetches no page.
                tabreserva = TABRESERVA.NENHUMA;
            }
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                //Aplica o Filtro sempre que algum texto for escrito ou removido
                reservaAdapter.Buscar(charSequence, filterListener);

                // Stops the end-of-list scroll from showing the loading overlay while results are
                // filtered.
                atualziar = false;
            }
            @Override public void afterTextChanged(Editable editable) { }
        });

        //Obtem os dados das reservas na web
        servicoReserva.ObtemPendentes(condominio.getCodigoAdm()+"", condominio.getCodCond()+"", Preferencias.getSolicidataControle());
        servicoReserva.ObtemSolicitadas(condominio.getCodigoAdm()+"", condominio.getCodCond()+"", Preferencias.getSolicidataControle());
        servicoReserva.ObtemHistorico(condominio.getCodigoAdm()+"", condominio.getCodCond()+"",Preferencias.getHistoricoReservaControle());
        servicoReserva.ObtemMotivos(condominio.getCodigoAdm()+"", condominio.getCodCond()+"","");
        servicoReserva.GetListPatrimonios(condominio.getCodigoAdm()+"", condominio.getCodCond()+"");

        // Registers this screen to receive new-reservation notifications from the background
        // service. onResume registers it again and onPause clears it.
        ServicosBackGround.setNotificacaoInterface(this);

    }

    /**
     * Returns to the main screen and closes this one instead of going back through the stack.
     */
    public void Fechar(View view){

        startActivity(new Intent(this, iZeladorMain.class));
        finish();
    }

    public void Reservar(View view){

        // Opens the new reservation screen only when the device is online; otherwise it shows a
        // connection toast.
        if (Conexao.checkInternetConnection(this))
            startActivity(new Intent(this, NovaReservaActivity.class));
        else
            customToast.ToastCancel("Problema de conexão, tente novamente em alguns instantes.", Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    @Override
    public void onCancelarPositivo(Reserva reserva) {

        loading.showLoading();
        servicoReserva.CancelarReserva(reserva);
    }

    @Override
    public void onConfirmarPositivo(Reserva reserva) {

        loading.showLoading();
        servicoReserva.ConfirmarReserva(reserva);
    }

    @Override
    public void onUtilizadaPositivo(Reserva reserva) {

        loading.showLoading();
        servicoReserva.ReservaRealizada(reserva);
    }

    @Override
    public void PatrimoniosProntos() {
        //TODO: Não faço nada por enquanto
    }

    @Override
    public void PendentesSucesso(ArrayList<Reserva> array) {

        if (!nova_reserva)
            reservaAdapter.addNovasPendentes(array);
        else {

            ArrayList<Reserva> x = new ArrayList<>();

            for ( Reserva r : array ){

                // Integer.parseInt requires each control code to be numeric text.
                if (Integer.parseInt( r.getControleReserva() ) >= controle_nova_reserva)
                    x.add(r);
            }

            reservaAdapter.addNovasPendentes(x);
            loading.hideLoading();
        }

        // Only the first answer clicks the pending tab, so later reloads don't reset the tab the
        // user chose.
        if (primeiro_carregamento_pendentes) {

            reserva_pendentes_bt.performClick();
            primeiro_carregamento_pendentes = false;
        }

        // When opened from a push, scrolls to the pending reservation whose control code matches,
        // at its index in the received list, then removes the extra and clears the field so later
        // reloads don't scroll again.
        if (notificacao_controle != null){

            int size = array.size();
            for (int i = 0; i < size; i++){

                if ( array.get(i).getControleReserva().equals(notificacao_controle) ){
                    recyclerView.scrollToPosition( array.indexOf( array.get(i) ));
                    getIntent().removeExtra("PushNotificacao");
                    notificacao_controle = null;
                    // Keeps the end-of-list check triggered by this scroll from showing the
                    // loading overlay.
                    atualziar = false;
                }
            }
        }

        countDownTimer.start();
    }

    @Override
    public void SolicitadasSucesso(ArrayList<Reserva> array) {
        // Appends the scheduled page and frees the paging guard so the next scroll to the bottom
        // can ask for more.
        reservaAdapter.addNovasSolicitadas(array);
        carregando_mais = false;
        countDownTimer.start();
    }

    @Override
    public void HistoricoSucesso(ArrayList<Reserva> array) {
        // Appends the history page and frees the paging guard, as for scheduled reservations.
        reservaAdapter.addNovoHistorico(array);
        carregando_mais = false;
        countDownTimer.start();
    }

    @Override
    public void ReservaCancelada(boolean cancelado, Reserva r) {

        loading.hideLoading();

        // On success the item is moved in the adapter and recreate() rebuilds the activity,
        // running onCreate again so every list reloads from the server.
        if ( cancelado ) {
            customToast.ToastOK("Reserva cancelada com sucesso");
            reservaAdapter.MoverReservaCancelada(r);
            recreate();
        }else
            customToast.ToastCancel("Houve um erro no processo");

    }

    @Override
    public void ReservaConfirmada(boolean confirmado, Reserva r) {

        loading.hideLoading();

        if ( confirmado ) {
            customToast.ToastOK("Reserva confirmada com sucesso");
            // Same flow as cancellation: move the item, then recreate to reload all lists.
            reservaAdapter.MoverReservaConfirmada(r);
            recreate();
        }else
            customToast.ToastCancel("Houve um erro no processo");
    }

    @Override
    public void ReservaRealizada(boolean utilizada, Reserva r) {

        loading.hideLoading();

        if ( utilizada  ) {
            customToast.ToastOK("Reserva realizada com sucesso");
            // Same flow as cancellation: move the item, then recreate to reload all lists.
            reservaAdapter.MoverReservaRealizada(r);
            recreate();
        }else
            customToast.ToastCancel("Houve um erro no processo");
    }

    @Override
    public void RequestFalhou(VolleyError error, String response) {

        loading.hideLoading();
        // Clearing the guard lets a failed page be requested again on the next scroll.
        carregando_mais = false;

        // Uses the cause's message when there is one, otherwise a generic error text.
        if( error != null && error.getCause() != null && error.getCause().getMessage() != null )
            customToast.ToastCancel( error.getCause().getMessage() );
        else
            customToast.ToastCancel("Houve um erro no processo");
    }

    @Override
    public void onBackPressed() {

        // Back acts like Up: it goes to the parent activity declared for this screen, building a
        // new back stack when the parent isn't in the current task.
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {

            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    /**
     * Set in onCreate and passed to every Buscar call; it updates the result count or closes the
     * search view when the text is empty.
     */
    private Filter.FilterListener filterListener;

    public void FecharResultadoClick(View view){
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Clearing the text also fires the text watcher and the filter; FecharResultado is then
        // called directly so the tabs return even without a filter result.
        busca_et.setText("");
        FecharResultado();
    }

    private void FecharResultado(){
        resultado.setVisibility(View.GONE);
        tabs.setVisibility(View.VISIBLE);

        // Re-enables the loading overlay at the end of the list, then selects the pending tab,
        // which also resets tabreserva from NENHUMA.
        atualziar = true;
        reserva_pendentes_bt.performClick();
        recyclerView.scrollToPosition(0);
    }

    private void MudarTab(TABRESERVA tab){
        // Each tab change first scrolls the shared list back to the top.
        linearLayoutManager.smoothScrollToPosition(recyclerView, null, 0);

        switch (tab){
            case PENDENTE:

                //Altera a cor do texto nas tabs.
                pend_tab.setTextColor( getResources().getColor(R.color.branco) );
                hist_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );
                solic_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );

                //Habilita as imagens que coincidem com a tab
                linha_esq.setVisibility(View.VISIBLE);
                linha_centro.setVisibility(View.INVISIBLE);
                linha_dir.setVisibility(View.INVISIBLE);

                tabreserva = TABRESERVA.PENDENTE;
                break;
            case AGENDADA:

                solic_tab.setTextColor( getResources().getColor(R.color.branco) );
                hist_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );
                pend_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );

                linha_esq.setVisibility(View.INVISIBLE);
                linha_centro.setVisibility(View.VISIBLE);
                linha_dir.setVisibility(View.INVISIBLE);

                tabreserva = TABRESERVA.AGENDADA;
                break;
            case HISTORICO:
                hist_tab.setTextColor( getResources().getColor(R.color.branco) );
                solic_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );
                pend_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );

                linha_esq.setVisibility(View.INVISIBLE);
                linha_centro.setVisibility(View.INVISIBLE);
                linha_dir.setVisibility(View.VISIBLE);

                tabreserva = TABRESERVA.HISTORICO;
                break;
            default:
                hist_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );
                solic_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );
                pend_tab.setTextColor( getResources().getColor(R.color.nao_selecionado) );

                linha_esq.setVisibility(View.INVISIBLE);
                linha_centro.setVisibility(View.INVISIBLE);
                linha_dir.setVisibility(View.INVISIBLE);

                // No button calls this case; only the text watcher sets NENHUMA, directly.
                tabreserva = TABRESERVA.NENHUMA;
                break;
        }
    }

    /**
     * Pages the list of the given tab when the user reaches the bottom. Pending reservations
     * arrive in full, so that case only hides the overlay that onScrolled just showed, or re-arms
     * atualziar when it was off. For scheduled and history the offset grows by 30 per call, e.g. 0
     * to 30 on the first scroll and 60 on the second, unless a request is still in flight.
     */
    private void BaixarMaisReservas(TABRESERVA reservas){

        switch (reservas){
            case PENDENTE:
                if (atualziar)
                    loading.hideLoading();
                else
                    atualziar = true;
                break;
            case AGENDADA:
                if (carregando_mais)
                    break;
                carregando_mais = true;
                atualziar = true;
                total_solicitadas += 30;
                servicoReserva.ObtemSolicitadas(condominio.getCodigoAdm()+"", condominio.getCodCond()+""
                        , total_solicitadas);
                break;
            case HISTORICO:
                if (carregando_mais)
                    break;
                carregando_mais = true;
                atualziar = true;
                total_historico += 30;
                servicoReserva.ObtemHistorico(condominio.getCodigoAdm()+"", condominio.getCodCond()+""
                        ,total_historico);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters so the background service doesn't update this screen while it isn't visible.
        ServicosBackGround.setNotificacaoInterface(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again each time the screen returns to the foreground, matching the clear in
        // onPause.
        ServicosBackGround.setNotificacaoInterface(this);
    }

    @Override
    public void UpdateNotificacaoReservaPendente(ArrayList<Diario> array) {

        // Reacts only to a non-empty list; the first entry's numeric control code becomes the
        // lower bound used when filtering pending answers.
        if (array.size() > 0){
            loading.showLoading();
            controle_nova_reserva = Integer.parseInt( array.get(0).getControle() );
            servicoReserva.ObtemPendentes(condominio.getCodigoAdm()+"", condominio.getCodCond()+"", Preferencias.getSolicidataControle());
            // The pending list is cleared so the reloaded pending reservations replace the old
            // ones rather than being appended after them.
            reservaAdapter.RemoverPendentes();

            customToast.ToastOK("Uma nova reserva foi realizada");
        }
    }
}
