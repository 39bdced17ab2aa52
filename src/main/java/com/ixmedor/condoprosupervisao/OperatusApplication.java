/*
 * Initialises Sugar ORM, the shared preferences helper and Fresco once when the application
 * process is created.
 */
package com.ixmedor.condoprosupervisao;

import android.content.Context;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orm.SugarApp;
import com.orm.SugarContext;

public class OperatusApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();
        StartAll(getApplicationContext());
    }

    /**
     * Public and static, so any code holding a context can repeat the same setup in the same
     * order.
     */
    public static void StartAll(Context context){
        SugarContext.init(context);
        Preferencias.startPreferencias(context);
        Fresco.initialize(context);
    }
}
