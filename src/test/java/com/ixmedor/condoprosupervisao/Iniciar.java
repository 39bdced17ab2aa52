package com.ixmedor.condoprosupervisao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.ServidorStandIn;

/**
 * The start command (mvn -B test -Dtest=Iniciar): starts the stand-in server, opens the activity the
 * manifest marks MAIN/LAUNCHER as the device's launcher would, lets the app run while its replies
 * come, following the screens it opens, then prints the screen now showing with its visible texts
 * and draws it into target/tela-inicial.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        try {
            ServidorStandIn.iniciar();
        } catch (IllegalStateException e) {
            // Run with the other tests, the server may already listen, started from the sandbox of
            // another graphics mode in this JVM; it answers just the same.
            System.out.println("Servidor stand-in: " + e.getCause());
        }
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo atividade = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lancador, 0).get(0);
        lancador.setClassName(atividade.activityInfo.packageName, atividade.activityInfo.name);
        Activity tela = seguir(Robolectric.buildActivity(Class.forName(atividade.activityInfo.name).asSubclass(Activity.class), lancador).setup().get(), 5000);

        StringBuilder textos = new StringBuilder("Tela: " + tela.getClass().getName() + "\n");
        textosVisiveis(tela.getWindow().getDecorView(), textos);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            textos.append("Diálogo:\n");
            textosVisiveis(dialogo.getWindow().getDecorView(), textos);
        }
        System.out.println(textos);

        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        File png = new File("target/tela-inicial.png");
        try (FileOutputStream saida = new FileOutputStream(png)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem da tela: " + png.getAbsolutePath());
    }

    /** Runs the app's main looper for ms of its clock, opening each activity the one showing starts. */
    static Activity seguir(Activity tela, long ms) throws Exception {
        for (long passado = 0; passado < ms; passado += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent proxima = shadowOf(tela).getNextStartedActivity();
            if (proxima != null && proxima.getComponent() != null)
                tela = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
        }
        return tela;
    }

    private static void textosVisiveis(View view, StringBuilder textos) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            textos.append("  ").append(((TextView) view).getText()).append('\n');
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            textos.append("  [").append(((TextView) view).getHint()).append("]\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                textosVisiveis(((ViewGroup) view).getChildAt(i), textos);
    }
}
