/*
 * Reads the Reserva passed in by the previous step, fills the summary views from it, and on
 * Confirmar sends it through ServicoPatrimonioDatas with the stored condominium's administrator
 * and condominium codes. A loading overlay stays up from that call until ReservaCadastrada,
 * SemConexao or ServicoErro hides it. The date and period callbacks of the shared reply interfaces
 * do nothing here.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoPatrimonioDatas;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Last step of a new reservation: shows what NovaDataReservaAcitivity prepared and, on "Confirmar",
 * creates it as a requested reservation. Then the reservation panel (the parent activity) is shown
 * again from scratch, so that it lists the new one.
 */
public class ConfirmarReservaAcitivity extends FragmentActivity implements ServicoPatrimonioDatas.InfoDatasResposta,
        ServicoPatrimonioDatas.InfoCadastroResposta {
    private Reserva reserva;
    private Condominio condominio;
    private Loading loading;
    private CustomToast customToast;
    private ServicoPatrimonioDatas servicoPatrimonioDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_reserva_acitivity);
        // The Reserva comes whole from the starting Intent under Reserva.TAG; every view below and
        // the later send depend on it being present.
        reserva = (Reserva) getIntent().getSerializableExtra(Reserva.TAG);
        condominio = Preferencias.getCondominio();
        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        customToast = new CustomToast(this);
        servicoPatrimonioDatas = new ServicoPatrimonioDatas(this);

        ((SimpleDraweeView) findViewById(R.id.patrimonio_img)).setImageURI(Uri.parse(reserva.getImage()));
        ((TextView) findViewById(R.id.patrimonio_nome_tv)).setText(StringUtils.capitalize(reserva.getPatrimonioNome().toLowerCase()));
        ((TextView) findViewById(R.id.unidade_tv)).setText(String.format("Unidade: %s", reserva.getUnidade()));
        ((TextView) findViewById(R.id.data_reserva)).setText(String.format("Data: %s", reserva.getDataReserva()));
        ((TextView) findViewById(R.id.periodo_reserva)).setText(String.format("Período: %s", reserva.getPeriodo()));
        // Only the value 1 reveals the out-of-period notice; any other value leaves that view as
        // the layout defines it.
        if (reserva.getCienteForaPeriodoCondoProSupervisao() == 1)
            findViewById(R.id.fora_periodo_tv).setVisibility(View.VISIBLE);
    }

    /**
     * Each call shows the overlay and starts one more send; the View argument is not used.
     */
    public void Confirmar(View v) {
        loading.showLoading();
        servicoPatrimonioDatas.CadastrarReserva(this, condominio.getCodigoAdm(), condominio.getCodCond(), reserva);
    }

    @Override
    public void ReservaCadastrada(boolean cadastrada) {
        loading.hideLoading();
        if (cadastrada) {
            customToast.ToastOK("Reserva solicitada com sucesso");
            // Back to the panel, closing the steps above it, so that it loads its lists again.
            startActivity(NavUtils.getParentActivityIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else
            customToast.ToastCancel("Período indisponível nesta data, escolha outro.");
    }

    @Override
    public void SemConexao() {
        loading.hideLoading();
        customToast.ToastFalhaConexao();
    }

    @Override
    public void ServicoErro() {
        loading.hideLoading();
        customToast.ToastErroDesconhecido();
    }

    // Dates and periods are not asked from this screen.
    @Override
    public void DatasAtualizados(ArrayList<GregorianCalendar> datasDisponiveis) { }

    @Override
    public void DatasIndisponiveis() { }

    @Override
    public void PeriodosAtualizados(ArrayList<Periodo> periodos) { }

    /**
     * Returns to the previous step, as the back key would.
     */
    public void VoltarNovaReserva(View v) { onBackPressed(); }

    public void Fechar(View v) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, leaving the reservation flow altogether.
        ActivityCompat.finishAffinity(this);
    }
}
