/*
 * Runs at launch and either resumes a stored session or wipes local state and opens the login
 * screen. When the stored NIU and token are both set, auto-login starts a callback chain: login
 * success, then condominium data, then mobile user data, then an image-permission check, then the
 * condominium image, and finally a repeating background alarm and the main screen. Any login or
 * service error shows a dialog that offers a retry for the first two failures and then offers only
 * login or exit. A local broadcast receiver, registered in onCreate and removed in onDestroy, asks
 * the login service to update when registration completes.
 */
package com.ixmedor.condoprosupervisao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.PermissionManager;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Servicos.ServicoCondominio;
import com.ixmedor.condoprosupervisao.Servicos.ServicoLogin;
import com.ixmedor.condoprosupervisao.Servicos.ServicoNotificacao;
import com.ixmedor.condoprosupervisao.Servicos.ServicosBackGround;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;

public class SplashScreenActivity extends Activity implements ServicoLogin.LoginResposta, ServicoCondominio.InfoCondominioResposta, PermissionManager.IPermissionManagerDialog {
    private ServicoLogin servicoLogin;
    private ServicoCondominio servicoCondominio;
    private CustomToast customToast;
    private Condominio condominio;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    //ALERT DIALOG
    private AlertDialog.Builder builder;
    /**
     * Counts error dialogs shown. With MAX_TENTATIVAS at 2, failures one and two (count 0 and 1)
     * offer a retry, and the third failure (count 2) offers only login or exit.
     */
    private short total_tentativas = 0;
    private final short MAX_TENTATIVAS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        OperatusApplication.StartAll(getApplicationContext());
        PermissionManager.INIT(this);
        servicoCondominio = new ServicoCondominio(this);
        customToast = new CustomToast(this);
        builder = new AlertDialog.Builder(this);
        // Non-cancelable, so the error dialog can only be closed through one of its buttons.
        builder.setCancelable(false);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("REGISTRATION_COMPLETE_SPLASHSCREEN")) {
                    // Atualizar runs on a background thread. The null check is needed because
                    // servicoLogin is only created on the auto-login branch, so it stays null when
                    // the activity goes to login.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Log.i("Serviço", "Atualizar");
                            if (servicoLogin != null) {
                                servicoLogin.Atualizar();
                            }
                            return null;
                        }
                    };
                    task.execute();
                }
            }
        };

        // The receiver is registered before the login decision, so a registration broadcast that
        // arrives during auto-login still reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("REGISTRATION_COMPLETE_SPLASHSCREEN"));

        // A value of "0" means nothing is stored. Auto-login is attempted only when both NIU and
        // token differ from "0"; otherwise the activity goes to login.
        if (Preferencias.getNIU().equals("0")) {
            this.chamarLogin();
        }
        else {
            if (!Preferencias.getToken().equals("0")) {
                // Empty credentials are passed because AutoLogar relies on stored data, and this
                // activity receives the LoginSucesso and LoginErro callbacks.
                servicoLogin = new ServicoLogin("", "", this);
                servicoLogin.AutoLogar();
            }
            else {
                this.chamarLogin();
            }
        }
    }

    private void chamarLogin() {
        // A single one-second delay: onTick does nothing, and onFinish runs once when the second
        // has elapsed.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ServicoNotificacao.CONTROLE_RESERVA_ATUAL = 0;
                ServicosBackGround.setNotificacaoInterface(null);

                AlarmManager alarme = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(SplashScreenActivity.this, ServicosBackGround.class);
                // Same target service, request code 0 and flag as the alarm scheduled in
                // ObterImageResposta, so cancel matches that repeating alarm.
                PendingIntent p = PendingIntent.getService(SplashScreenActivity.this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                alarme.cancel(p);

                // Clears preferences, notifications, the local database and the background
                // service, so the next login starts from empty state.
                Preferencias.Limpar();
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                deleteDatabase("condoprosupervisao.db");
                stopService(new Intent(SplashScreenActivity.this, ServicosBackGround.class));
                startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                // Finishing means Back from the login screen does not return to this splash.
                finish();
            }
        }.start();


    }

    private void Alertar() {
        // Builds and shows the dialog on the UI thread, so Alertar can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (total_tentativas >= MAX_TENTATIVAS) {
                    builder.setMessage(getString(R.string.autologin_erro))
                        .setPositiveButton(getString(R.string.ir_login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                chamarLogin();
                            }
                        })
                        .setNegativeButton(getString(R.string.sair), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                    .setTitle(getString(R.string.erro));

                    builder.show();
                }
                else {
                    builder.setMessage(getString(R.string.autologin_erro))
                            .setPositiveButton(getString(R.string.tentar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry reruns auto-login on the same service instance, which
                                    // sends the result back to LoginSucesso or LoginErro.
                                    servicoLogin.AutoLogar();
                                }
                            })
                            .setNegativeButton(getString(R.string.sair), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })

                            .setTitle(getString(R.string.erro));

                    builder.show();
                }

                // Incremented after the dialog is shown, not when a button is pressed, so each
                // error counts once.
                total_tentativas++;
            }
        });

    }

    @Override
    public void LoginSucesso() {
        // The availability result is not used here, and the condominium fetch starts either way.
        checkPlayServices();
        servicoCondominio.ObtemDadosCondominio();
    }

    @Override
    public void LoginErro(VolleyError error) {
        Alertar();
    }

    @Override
    public void LoginErro(VolleyError error, String error_message) {
        Alertar();
    }

    @Override
    public void ObterCondominioSucesso() {
        servicoCondominio.ObtemDadosUsuarioMobile();
    }

    @Override
    public void ServicoErro(VolleyError error, String message) {
        // Condominium service errors show a toast and also count toward the same retry limit as
        // login errors.
        customToast.ToastCancel("Ocorreu um erro durante o login.");
        Alertar();
    }

    @Override
    public void ObterImageResposta() {
        Calendar cal = Calendar.getInstance();

        AlarmManager alarme = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent it = new Intent(SplashScreenActivity.this, ServicosBackGround.class);
        PendingIntent p = PendingIntent.getService(SplashScreenActivity.this, 0, it, PendingIntent.FLAG_IMMUTABLE);
        // Today's date and current time with the hour forced to 8. For example, 14:37:05 becomes
        // 08:37:05 today, which is already past, so AlarmManager fires at once and then repeats
        // every FREQUENCIA_UPDATE_RESERVA milliseconds.
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 8);
        alarme.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), ServicosBackGround.FREQUENCIA_UPDATE_RESERVA, p);

        startActivity(new Intent(this, iZeladorMain.class));
        finish();
    }

    @Override
    public void ObterUsuarioSucesso() {
        // Stored in a field because the permission callbacks below read it later to fetch the
        // image.
        condominio = Preferencias.getCondominio();

        // When permission is not yet available, the image fetch is left to
        // onRequestPermissionsResult, onActivityResult or DialogoCancelado.
        if (PermissionManager.RequererPermissao(PermissionManager.Permissoes.IMAGES)) {
            servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
        }
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog, using a
     * request code taken from resources; otherwise the activity finishes.
     */
    private boolean checkPlayServices() {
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted files request and a denied or empty result both fetch the image. A grant for
        // any other request code does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PermissionManager.FILES_RESULT_PERMISSION) {
                servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
            }
        }
        else {
            servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the app settings screen opened for the files permission with
        // RESULT_CANCELED still continues to the image fetch.
        if (resultCode == RESULT_CANCELED && requestCode == PermissionManager.FILES_RESULT_PERMISSION && condominio != null) {
            servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void DialogoCancelado() {
        // A dismissed permission dialog still continues to the image fetch, so the splash proceeds
        // without the permission.
        servicoCondominio.ObtemImagemCondominio(condominio.getImagem(), "" + condominio.getCodCond());
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

}
