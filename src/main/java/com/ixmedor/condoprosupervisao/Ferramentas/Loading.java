/*
 * Wraps one ProgressDialog that shows a custom layout over an activity, and picks one of two
 * dialog styles by background type. The dialog is built once in the constructor and reused for
 * every show and hide. showLoading and hideLoading post to the UI thread. They and the dismiss
 * listener keep carregando in line with whether the dialog is on screen.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixmedor.condoprosupervisao.R;

public class Loading {

    public enum TIPO_BG {
        TOTAL_TRANSPARENTE,
        MEIO_TRANSPARENTE,
    }
    private final Activity activity;
    private ProgressDialog pd;
    private boolean carregando=false;

    /**
     * Cria um Loading, mas não o exibe, use o showLoading.
     **/
    public Loading(Activity activity,TIPO_BG TIPOFUNDO){
        this.activity=activity;
        // Only MEIO_TRANSPARENTE picks OLDProgressDialog. Every other value, including null, uses
        // the second style.
        if(TIPOFUNDO==TIPO_BG.MEIO_TRANSPARENTE)
        CreateCustomLoadingDialog();
        else
            CreateCustomLoadingDialog2();
    }

    private void CreateCustomLoadingDialog() {
        pd = new ProgressDialog(this.activity,R.style.OLDProgressDialog);
        // Back can close the dialog; any dismissal resets carregando.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog, so this listener is what clears the flag on that path.
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                carregando=false;
            }
        });
        // Centers the window and sizes it to its content, so the custom layout is not stretched to
        // dialog width.
        Window window = pd.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    private void CreateCustomLoadingDialog2() {
        // Same setup as the other dialog, with the OLDProgressDialog2 style.
        pd = new ProgressDialog(this.activity,R.style.OLDProgressDialog2);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                carregando=false;
            }
        });
        Window window = pd.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is cleared before dismiss, so it reads false even if dismiss
                    // throws.
                    carregando=false;
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    pd.show();
                    // The layout is installed after show, when the dialog has built its default
                    // views, so it replaces them.
                    pd.setContentView(R.layout.loadinglayout);
                    carregando=true;
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // retorna se o loading esta ativo ou não
    public boolean Carregando(){
        // Both show and hide are posted to the UI thread, so right after a showLoading call this
        // can still return false until the posted task has run.
        return carregando;
    }

}
