/*
 * Helpers shared by the Consumo tests: session setup, today's date, and a flattened text of the
 * window used to wait for and compare screen content. textos builds that text by walking the view
 * tree with juntar. esperarTexto waits until a string appears in it, and clicar taps buttons by
 * their label.
 */
package com.ixmedor.condoprosupervisao.Consumo;

import com.ixmedor.condoprosupervisao.Sessao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Esperar;

import java.text.SimpleDateFormat;
import java.util.Date;


/** What the Consumo tests share: a fresh server with an open session, and the texts a screen shows. */
public class TelaConsumo {

    public static void sessao() {
        Sessao.abrir();
    }

    /**
     * Uses the dd/MM/yyyy form the tests expect on screen, for example 05/09/2026.
     */
    public static String hoje() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** The visible texts of the screen, each between brackets. */
    public static String textos(Activity tela) {
        StringBuilder textos = new StringBuilder();
        juntar(tela.getWindow().getDecorView(), textos);
        return textos.toString();
    }

    /**
     * When Esperar.ate gives up with an AssertionError, this rethrows with the missing text and
     * the window's current texts, so the failure shows what was on screen.
     */
    public static void esperarTexto(Activity tela, String texto) {
        try {
            Esperar.ate(() -> textos(tela).contains(texto));
        } catch (AssertionError e) {
            throw new AssertionError("sem " + texto + " em " + textos(tela));
        }
    }

    /** Clicks the screen's button with this text. */
    public static void clicar(Activity tela, String texto) {
        // Clicks every touchable Button whose label matches, not just the first. With no match
        // nothing happens, and the problem surfaces only at the caller's next wait.
        for (View v : tela.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && texto.contentEquals(((Button) v).getText()))
                v.performClick();
    }

    /**
     * Depth-first in child order; an INVISIBLE or GONE view is skipped together with its whole
     * subtree. Buttons and EditTexts are TextViews, so their texts are included too.
     */
    private static void juntar(View v, StringBuilder textos) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            textos.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                juntar(((ViewGroup) v).getChildAt(i), textos);
    }
}
