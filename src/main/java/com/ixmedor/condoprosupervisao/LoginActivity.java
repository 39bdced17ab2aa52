/*
 * Drives the login screen and the chain of service calls that ends in the main iZeladorMain
 * screen. A click on the button, or Done on the password field, builds a ServicoLogin from the
 * typed credentials and calls Logar only if ChecarLoginParams accepts them. On success the chain
 * continues: LoginSucesso requests the condominium data, ObterCondominioSucesso keeps it and
 * requests the mobile user data, and ObterUsuarioSucesso schedules the background alarm and opens
 * the main screen. Every error callback hides the loading view and re-enables the button.
 * servicoLogin, intent_izelador and condominio are set at different steps of this chain and read
 * at later ones.
 */
package com.ixmedor.condoprosupervisao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Servicos.ServicoCondominio;
import com.ixmedor.condoprosupervisao.Servicos.ServicoLogin;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;

import org.droidparts.widget.ClearableEditText;

public class LoginActivity extends Activity implements
        ServicoLogin.LoginResposta
        , ServicoCondominio.InfoCondominioResposta
        , PermissionManager.IPermissionManagerDialog {

    private ServicoCondominio servicoCondominio;
    private Condominio condominio;
    private AlertDialog.Builder builder;
    private Intent intent_izelador;
    private ClearableEditText useret, passet;
    private InputMethodManager imm;
    private ServicoLogin servicoLogin;
    private Button login_bt;
    private CustomToast customToast;
    private Loading loading;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The returned instance is discarded, so the call is made only for whatever setup
        // getInstance performs with the application context.
        Conexao.getInstance(getApplicationContext());
        //Inicia PermissionManager e inicializa componentes
        PermissionManager.INIT(this);
        customToast = new CustomToast(LoginActivity.this);
        loading = new Loading(LoginActivity.this, Loading.TIPO_BG.MEIO_TRANSPARENTE);
        servicoCondominio = new ServicoCondominio(LoginActivity.this);
        useret = (ClearableEditText) findViewById(R.id.useret);
        passet = (ClearableEditText) findViewById(R.id.passet);
        login_bt = (Button) findViewById(R.id.login_bt);
        LinearLayout bg = (LinearLayout) findViewById(R.id.login_bg);
        builder = new AlertDialog.Builder(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //Solicita permissões ao usuário
        PermissionManager.solicitarTodasPermissoes();

        // Reacts only to the local "REGISTRATION_COMPLETE_LOGIN" action. It calls Atualizar on a
        // background thread, and only once a click has created servicoLogin. A broadcast that
        // arrives before any login attempt is ignored.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("REGISTRATION_COMPLETE_LOGIN")) {
                    new AsyncTask<Void,Void,Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if (servicoLogin != null) {
                                servicoLogin.Atualizar();
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        };

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("REGISTRATION_COMPLETE_LOGIN"));

        // Done on the password keyboard runs the same click path as the button. Other editor
        // actions return false so the default handling still applies.
        passet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login_bt.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // The background and the button each hide the soft keyboard when they gain focus.
        bg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == bg.getId() && hasFocus) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        login_bt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == login_bt.getId() && hasFocus) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading view and the disabled button block repeated submissions. Each
                // failure path (the else branch below, both LoginErro overloads and ServicoErro)
                // undoes both; on success the loading view is hidden only in AbririZelador.
                loading.showLoading();
                login_bt.setEnabled(false);

                // The typed login is stored before the parameters are checked, so it is saved even
                // when the attempt is rejected.
                Preferencias.setLogin(useret.getText().toString());

                Log.i(getClass().getName(), "user: " + useret.getText().toString());

                // Each click replaces the previous ServicoLogin, and the broadcast receiver always
                // uses the latest one.
                servicoLogin = new ServicoLogin(useret.getText().toString(), passet.getText().toString(), LoginActivity.this);
                if (servicoLogin.ChecarLoginParams()) {
                    servicoLogin.Logar();
                }
                else {
                    loading.hideLoading();
                    login_bt.setEnabled(true);
                    customToast.ToastCancel(getString(R.string.login_erro), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                }
            }
        });
    }

    /**
     * Shows the dialog on the UI thread, so it can be called from any thread. A null message shows
     * nothing. A message equal to the "sair" string selects the exit confirmation; any other text
     * is appended to the login-error text.
     */
    private void Alertar(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg == null)
                    return;

                if (msg.equals(getString(R.string.sair))) {
                    // Confirmação de saída
                    builder.setMessage(getString(R.string.confirmar_saida));
                    // Botão voltar
                    builder.setPositiveButton(getString(R.string.voltar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeContextMenu();
                        }
                    });
                    //Botão sair
                    builder.setNegativeButton(getString(R.string.sair), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // The builder is a shared field, so each branch sets its own message and
                    // buttons again before show.
                    builder.show();
                } else {
                    // Caso contrário exibe mensagem de erro
                    builder.setMessage(getString(R.string.login_erro) + msg)
                            .setPositiveButton("Ok", null)
                            .setTitle(getString(R.string.erro));
                    builder.show();
                }
            }
        });
    }


    public void LembrarSenha(View v) {
        //Abre tela de recuperação de senha
        startActivity(new Intent(this, LembrarSenhaActivity.class));
        // Finishing here is matched by LembrarSenhaActivity starting a fresh LoginActivity when
        // the user leaves it.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //Inicia a classe preferencias
        Preferencias.startPreferencias(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Back does not call super; the activity closes only through the "sair" button of the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        //Alerta antes de finalizar aplicativo
        Alertar(getString(R.string.sair));
    }

    //Após o login, obtém os dados do condomínio
    @Override
    public void LoginSucesso() {
        // The boolean result is ignored, so the condominium request below is made even if Play
        // Services showed a dialog or finished the activity.
        checkPlayServices();
        // The target intent is built here and started only at the end of the chain, in
        // AbririZelador.
        intent_izelador = new Intent(LoginActivity.this, iZeladorMain.class);
        servicoCondominio.ObtemDadosCondominio();
    }

    @Override
    public void LoginErro(VolleyError error) {
        loading.hideLoading();
        login_bt.setEnabled(true);
        customToast.ToastCancel("Desculpe, houve um problema desconhecido.", Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    @Override
    public void LoginErro(VolleyError error, String stringError) {
        loading.hideLoading();
        login_bt.setEnabled(true);
        customToast.ToastCancel(stringError, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    @Override
    public void ObterImageResposta() {

    }

    @Override
    public void ObterCondominioSucesso() {
        // Reads back the condominium that Preferencias returns once the service reports success;
        // DialogoCancelado depends on this field.
        condominio = Preferencias.getCondominio();
        servicoCondominio.ObtemDadosUsuarioMobile();
    }

    @Override
    public void ServicoErro(VolleyError error, String stringError) {
        loading.hideLoading();
        login_bt.setEnabled(true);
        customToast.ToastCancel(stringError, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    }

    private void AbririZelador(){

        // Only the hour is set to 8, so minutes and seconds stay at the current time. At 14:25:10
        // the first trigger is today at 08:25:10, which is already past, and AlarmManager fires a
        // past trigger right away. It then repeats every
        // ServicosBackGround.FREQUENCIA_UPDATE_RESERVA milliseconds.
        Calendar alarmCal = Calendar.getInstance();
        AlarmManager am = (android.app.AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same intent give the same PendingIntent on every login, so
        // scheduling again replaces the earlier alarm rather than adding another.
        PendingIntent pi = PendingIntent.getService(this, 0,
                new Intent(this, ServicosBackGround.class),
                PendingIntent.FLAG_IMMUTABLE);
        alarmCal.setTimeInMillis(System.currentTimeMillis());
        alarmCal.set(Calendar.HOUR_OF_DAY, 8);
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), ServicosBackGround.FREQUENCIA_UPDATE_RESERVA, pi);

        //abre intent iZelador
        loading.hideLoading();
        startActivity(intent_izelador);
        finish();
    }

    //Dados do usuário obtidos, abre Intent do iZelador
    @Override
    public void ObterUsuarioSucesso() {
        AbririZelador();
    }

    //Verifica Google Play Services
    private boolean checkPlayServices() {
        // Three outcomes: SUCCESS returns true; a recoverable error shows the Play Services dialog
        // with the request code taken from resources and returns false; any other error logs,
        // finishes the activity and returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        getResources().getInteger(R.integer.push_result_num)).show();
            } else {
                Log.i("Push", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void DialogoCancelado() {
        // Requires condominio, which is set only by ObterCondominioSucesso, so this relies on the
        // dialog being cancelled after that step.
        servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
    }
}
