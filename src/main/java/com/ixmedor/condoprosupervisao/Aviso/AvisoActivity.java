/*
 * Runs a two-tab pager for notices, with the send form on tab 0 and the notice list on tab 1, and
 * routes the service callbacks between them. To send, EnviarAviso calls the service; AvisoEnviado
 * then stores the returned id and asks ServicoData for data with PUSH_AVISO, and DataRecebida
 * answers by calling PushAviso with that id. Selecting tab 1 asks ServicoData with MOSTRAR_AVISO;
 * DataRecebida then calls ObterAvisos, which ends in AvisosObtidos or SemAviso. The loading
 * overlay is shown when a request starts and hidden by whichever callback ends it.
 */
package com.ixmedor.condoprosupervisao.Aviso;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Ferramentas.Push.PushNotification;
import com.ixmedor.condoprosupervisao.Interfaces.IAviso;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Servicos.ServicoAviso;
import com.ixmedor.condoprosupervisao.Servicos.ServicoData;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class AvisoActivity extends FragmentActivity implements IAviso, ServicoData.IData, PermissionManager.IPermissionManagerDialog
{
    private Condominio condominio;
    private CustomToast customToast;
    private ServicoAviso servicoAviso;

    private Usuario usuario;

    private EnviarAvisoFragment enviarAvisoFragment;

    private RelacaoAvisoFragment relacaoAvisoFragment;

    private TabLayout tab_aviso;

    private ViewPager pagers_aviso;
    /**
     * The order sets the tab positions: index 0 is the send form, and index 1 is the list that
     * onPageSelected and AvisoEnviado refer to.
     */
    private List<Fragment> tabs = new ArrayList<>(2);
    /**
     * Set by AvisoEnviado and sent with PUSH_AVISO, so a push needs a notice sent earlier in this
     * activity.
     */
    private String id_noticia;

    /**
     * Stays false until the first AvisosObtidos, and is passed to ObterAvisos on every list
     * request.
     */
    private boolean carregado = false;

    private PushNotification pushNotification;

    private Loading loading;

    public static final String TAG = "AvisoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aviso);

        loading = new Loading(this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        customToast = new CustomToast(this);
        Preferencias.startPreferencias(getApplicationContext());
        servicoAviso = new ServicoAviso(this);
        condominio = Preferencias.getCondominio();

        tab_aviso = findViewById(R.id.tab_aviso);
        pagers_aviso = findViewById(R.id.pagers_aviso);

        PermissionManager.INIT(this);

        enviarAvisoFragment = EnviarAvisoFragment.newInstance();
        tabs.add(enviarAvisoFragment);
        relacaoAvisoFragment = RelacaoAvisoFragment.newInstance();
        // Keeps this fragment instance across configuration changes such as rotation.
        relacaoAvisoFragment.setRetainInstance(true);
        tabs.add(relacaoAvisoFragment);

        pagers_aviso.setAdapter(getPagerAdapter());
        tab_aviso.setupWithViewPager(pagers_aviso);
        pagers_aviso.addOnPageChangeListener(getPageChangeListener());


        usuario = Preferencias.getUsuario();
        pushNotification = new PushNotification(this);

    }

    @Override
    public void EnviarAviso(String aviso)
    {
        loading.showLoading();
        // aviso must not be null. An empty string hides the overlay at once; otherwise it stays
        // until a service callback hides it.
        if(aviso.length() > 0)
        {
            servicoAviso.EnviarAviso(aviso, usuario);
        }
        else
        {
            loading.hideLoading();
            customToast.ToastCancel("O campo de aviso não pode ficar vazio.");
        }
    }

    public void Fechar(View view)
    {
        onBackPressed();
    }

    @Override
    public void DataRecebida(String data, ServicoData.DATA_SERVICE_REQUEST request)
    {
        Log.i("DataRecebida",data);
        String token = Preferencias.getToken();
        // SHA-1 of "data##token", hex encoded, signs the request
        String criptografado =  new String(Hex.encodeHex(DigestUtils.sha1(String.format("%s##%s", data, token))));
        loading.showLoading();

        switch (request)
        {
            // Sends the hash instead of the raw token, along with id_noticia from the last
            // successful send.
            case PUSH_AVISO:
                servicoAviso.PushAviso(criptografado, Preferencias.getLogin(), condominio.getCodCond(), condominio.getCodigoAdm(), id_noticia);
                break;
            // This path sends the raw token, the stored aviso control value and carregado.
            case MOSTRAR_AVISO:
                servicoAviso.ObterAvisos(token, condominio.getCodigoAdm(), condominio.getCodCond(), Preferencias.getAvisoControle(), carregado);
                break;
            // No service call follows for other request kinds, so the overlay is hidden here.
            default:
                loading.hideLoading();
                break;
        }
    }

    @Override
    public void DataErro(VolleyError e) {
        loading.hideLoading();
        customToast.ToastCancel("Problema no servidor, tente novamente");
    }

    @Override
    public void AvisoEnviado(String id)
    {
        // Only ids longer than five characters count as success: "12345" is rejected and "123456"
        // is accepted. A null id also fails.
        if(id != null && id.length() > 5)
        {

            this.id_noticia = id;
            Log.i("AVISO",id);


            loading.hideLoading();
            customToast.ToastOK("Aviso enviado com sucesso");
            // Moving to tab 1 fires onPageSelected, which requests the list.
            tab_aviso.getTabAt(1).select();
            relacaoAvisoFragment.onCreate(null);
            // Starts the push step: DataRecebida gets PUSH_AVISO and uses the id_noticia stored
            // above.
            ServicoData.DataDoServidor(this, ServicoData.DATA_SERVICE_REQUEST.PUSH_AVISO);
        }
        else
        {
            loading.hideLoading();
            customToast.ToastCancel("Aviso não enviado, tente novamente");
        }
    }

    @Override
    public void AvisosObtidos(List<Aviso> msgHistoricos)
    {
        loading.hideLoading();
        // Records that a list has arrived, so later ObterAvisos calls receive true.
        carregado = true;

        // When the list fragment has no adapter yet, a new instance is built around the received
        // list before the avisos are added.
        if(relacaoAvisoFragment == null || relacaoAvisoFragment.getAdapter() == null)
        {
            relacaoAvisoFragment = RelacaoAvisoFragment.newInstance((ArrayList<Aviso>)msgHistoricos);
        }

        relacaoAvisoFragment.AddAvisos(msgHistoricos);
    }

    @Override
    public void PushEnviado(boolean enviado)
    {
        loading.hideLoading();
        Log.i("PushEnviado",""+enviado);
    }

    @Override
    public void SemAviso() {
        loading.hideLoading();
        customToast.ToastOK("Nenhum aviso novo");
    }

    @Override
    public void ServiceError(VolleyError e) {
        loading.hideLoading();
        // Uses the Volley message when there is one, and falls back to a fixed text when the error
        // or its message is null.
        if(e != null && e.getMessage() != null)
        {
            customToast.ToastCancel(e.getMessage());
        }
        else
        {
            customToast.ToastCancel("Houve um erro durante o envio do aviso.");
        }
    }

    private TabLayout.TabLayoutOnPageChangeListener getPageChangeListener() {
        return new TabLayout.TabLayoutOnPageChangeListener(tab_aviso) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only the list tab triggers a fetch, and it runs a new MOSTRAR_AVISO request each
                // time that tab is selected.
                if(position == 1)
                {
                    ServicoData.DataDoServidor(AvisoActivity.this, ServicoData.DATA_SERVICE_REQUEST.MOSTRAR_AVISO);
                }
            }
        };
    }

    private FragmentPagerAdapter getPagerAdapter() {
        return new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position) {
                return getTabs().get(position);
            }

            @Override
            public int getCount()
            {
                return getTabs().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels are each fragment's toString().
                return getItem(position).toString();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only cancelled results are handled here; other result codes go straight to super.
        if(resultCode == RESULT_CANCELED){

            // Re-checks the microphone permission and turns the send form's microphone on or off
            // to match.
            if (requestCode == PermissionManager.MICROPHONE_RESULT_PERMISSION) {
                if(PermissionManager.temPermissao(PermissionManager.Permissoes.MICROPHONE)){
                    enviarAvisoFragment.AtivarMicrofone();
                }
                else{
                    enviarAvisoFragment.DesativarMicrofone();
                }
            }
            if(requestCode == EnviarAvisoFragment.TTS_CHECK_RESULT)
            {
                 // When the text-to-speech check returns cancelled, a dialog sends the user to
                 // system settings, and the return from settings uses TTS_LANGUAGE_CHECK_RESULT.
                 new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage(Html.fromHtml("Clique em <b>Configurações</b> e ative a <b>Conversão de Texto em Voz</b> no menu <b>Idioma</b>"))
                        .setPositiveButton("Configurações",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS),EnviarAvisoFragment.TTS_LANGUAGE_CHECK_RESULT);
                            }
                        }).setNegativeButton("Cancelar",null).show();
            }
            // back from settings, recreate the activity
            if(requestCode == EnviarAvisoFragment.TTS_LANGUAGE_CHECK_RESULT || requestCode >= 65000) recreate();
        }
        // super lets FragmentActivity deliver the results of requests started by its fragments.
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and a denial leaves the microphone state
        // unchanged here.
        if(grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if(requestCode==PermissionManager.MICROPHONE_RESULT_PERMISSION) enviarAvisoFragment.AtivarMicrofone();
        }

    }

    private List<Fragment> getTabs()
    {
        return tabs;
    }

    @Override
    public void DialogoCancelado() {
        // Cancelling the permission dialog turns the microphone off in the send form.
        enviarAvisoFragment.DesativarMicrofone();
    }
}
