/*
 * Static helper for Android runtime permissions, tied to the most recent activity passed to INIT,
 * which must be called before anything else. INIT keeps a weak reference to that activity, casts
 * it to IPermissionManagerDialog, and opens the SharedPreferences used to remember past requests.
 * RequererPermissao chooses between the system prompt, a dialog that points to the app's settings
 * screen, or the DialogoCancelado callback, depending on whether the permission was requested
 * before and whether the user already turned the dialog down. Results reach the activity's
 * onRequestPermissionsResult or onActivityResult carrying the request codes defined here.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class PermissionManager {
    /**
     * The editor and prefs are created on the first INIT only and then reused for every later
     * activity.
     */
    private static SharedPreferences.Editor editor;
    /**
     * This is the activity from INIT, cast to the dialog interface. Both cancellation paths call
     * it.
     */
    private static IPermissionManagerDialog iPermissionManagerResponse;//interface criada pra pegar se o cara escolheu o cancelar no dialgo
    private static SharedPreferences prefs;
    /**
     * The weak reference lets a finished activity be collected. Methods that read it do nothing
     * useful once get returns null.
     */
    private static WeakReference<Activity> activityRef; //reconhecimento da tela

    /**
     * These are request codes passed back to the activity. IMAGES, VIDEOS and AUDIO share
     * FILES_RESULT_PERMISSION, so the code alone does not tell those three apart.
     */
    public static final int FILES_RESULT_PERMISSION = 0xF1;//ir preparando o result da permissao
    public static final int GPS_RESULT_PERMISSION = 0xF2;
    public static final int MICROPHONE_RESULT_PERMISSION = 0xF3;
    public static final int CAMERA_RESULT_PERMISSION = 0xF4;
    public static final int PUSH_RESULT_PERMISSION = 0xF5;
    public static final int ALL_PERMISSIONS_RESULT = 0xFA;

    /**
     * Iniciar o gerenciador
     **/
    public static void INIT(Activity activity) {
        PermissionManager.activityRef = new WeakReference<>(activity);
        // The activity must implement IPermissionManagerDialog, or this cast throws
        // ClassCastException.
        PermissionManager.iPermissionManagerResponse = (IPermissionManagerDialog) activity;
        // Checking the editor keeps the first preferences file and editor across later INIT calls.
        if(PermissionManager.editor == null){
            PermissionManager.prefs = activity.getSharedPreferences("PREFERENCIAS_IZELADOR_PERMISSOES", Context.MODE_PRIVATE);//NOME DO ARQUIVO E FORMA DO MODO
            PermissionManager.editor = PermissionManager.prefs.edit();//editor do prefs
        }
    }

    public static void solicitarTodasPermissoes(){
        Activity activity = activityRef.get();
        // Below Android M, permissions are granted at install, so nothing is requested. Nothing
        // happens either when the activity has been collected.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sends one batch request under ALL_PERMISSIONS_RESULT. The system prompts only for
            // runtime permissions in the list; install-time permissions such as INTERNET need no
            // prompt.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.NFC,
                            "com.ixmedor.condoprosupervisao.permission.C2D_MESSAGE",
                            "com.google.android.c2dm.permission.RECEIVE",
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.WAKE_LOCK,
                            Manifest.permission.VIBRATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_AUDIO
                    },
                    ALL_PERMISSIONS_RESULT);

            // A tela precisa tratar o retorno em onRequestPermissionsResult,
            // verificando o requestCode com o da permissao
        }
    }

    /**
     * Solicitar permissao
     **/
    public static boolean RequererPermissao(Permissoes permissao) {
        // Returns true when the permission is held, on versions below M, or when the activity is
        // gone. It returns false when a prompt or dialog was started or the request was refused.
        Activity activity = activityRef.get();
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//ver a permissao do sistema
            if (!temPermissao(permissao)) {
                // The rationale check is true only after an earlier denial without "don't ask
                // again"; a permission never requested before also gets the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissao.getPermissao())
                        || !prefs.getBoolean(permissao.getPermissao() + "_SOLICITADA", false)) {
                    // Records the first request, so a later call with no rationale is read as a
                    // permanent denial.
                    editor.putBoolean(permissao.getPermissao() + "_SOLICITADA", true).apply();
                    ActivityCompat.requestPermissions(activity, new String[]{permissao.getPermissao()},
                            permissao.getResult());
                } else {
                    // Reached only after an earlier request was denied for good; the stored flag
                    // defaults to true.
                    if (prefs.getBoolean(permissao.getPermissao(), true)) {
                        // Shows the enum's message. "Configurações" opens this app's details
                        // screen in system settings.
                        new AlertDialog.Builder(activity).setMessage(permissao.getMsg())
                                .setPositiveButton("Configurações",
                                        (dialogInterface, i) -> {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                            // The permission's request code comes back in
                                            // onActivityResult, where the activity can check the
                                            // permission again.
                                            activity.startActivityForResult(intent, permissao.getResult());
                                        })
                                .setNegativeButton("Cancelar",
                                        (dialogInterface, i) -> {
                                            // Writing false under the bare permission key makes
                                            // every later call skip this dialog and go straight to
                                            // DialogoCancelado.
                                            editor.putBoolean(permissao.getPermissao(), false).apply();
                                            iPermissionManagerResponse.DialogoCancelado();
                                        })
                                .show();
                    } else {
                        // The user turned the dialog down earlier, so the caller is told at once
                        // and nothing is shown.
                        iPermissionManagerResponse.DialogoCancelado();
                    }
                }
            } else {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean temPermissao(Permissoes permissao) {
        Activity activity = activityRef.get();
        // Returns false both when the permission is missing and when the activity is gone.
        return (activity != null) && ActivityCompat.checkSelfPermission(activity, permissao.getPermissao()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Enumerador de Permissões, contem seus valores.
     */
    public enum Permissoes {
        /**
         * Each constant pairs a manifest permission with the request code used for it and the
         * message shown in the settings dialog.
         */
        IMAGES(Manifest.permission.READ_MEDIA_IMAGES, FILES_RESULT_PERMISSION, "Para acessar imagens, habilite a permissão."),
        VIDEOS(Manifest.permission.READ_MEDIA_VIDEO, FILES_RESULT_PERMISSION, "Para acessar vídeos, habilite a permissão."),
        AUDIO(Manifest.permission.READ_MEDIA_AUDIO, FILES_RESULT_PERMISSION, "Para acessar áudios, habilite a permissão."),
        GPS(Manifest.permission.ACCESS_FINE_LOCATION, GPS_RESULT_PERMISSION, "Para acessar localização, habilite a permissão."),
        MICROPHONE(Manifest.permission.RECORD_AUDIO, MICROPHONE_RESULT_PERMISSION, "Para usar o microfone, habilite a permissão."),
        CAMERA(Manifest.permission.CAMERA, CAMERA_RESULT_PERMISSION, "Para usar a câmera, habilite a permissão.");

        private final String permissao;
        private final int result;
        private final String msg;

        /**
         * Enum construtor
         *
         * @param permission = roda do recurso de permisao do sisetma
         * @param result = resultado da permissao
         * @param msg = informacao de uso do recurso enviada ao usuario se ele desabilitar
         **/
        Permissoes(String permission, int result, String msg) {
            this.permissao = permission;
            this.result = result;
            this.msg = msg;
        }

        public String getPermissao() {
            return permissao;
        }

        public int getResult() {
            return result;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Both annotations list the same codes. Source retention means they only guide lint and leave
     * no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ FILES_RESULT_PERMISSION, GPS_RESULT_PERMISSION, MICROPHONE_RESULT_PERMISSION, CAMERA_RESULT_PERMISSION, PUSH_RESULT_PERMISSION, ALL_PERMISSIONS_RESULT })
    public @interface IPermissionManager {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ FILES_RESULT_PERMISSION, GPS_RESULT_PERMISSION, MICROPHONE_RESULT_PERMISSION, CAMERA_RESULT_PERMISSION, PUSH_RESULT_PERMISSION, ALL_PERMISSIONS_RESULT })
    public @interface IPermissionManagerResult {}

    /**
     * The activity passed to INIT implements this. It is called when the user cancels the settings
     * dialog, or when that dialog was turned down before.
     */
    public interface IPermissionManagerDialog {
        void DialogoCancelado();
    }
}
