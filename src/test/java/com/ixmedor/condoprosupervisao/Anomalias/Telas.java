package com.ixmedor.condoprosupervisao.Anomalias;

import com.ixmedor.condoprosupervisao.Sessao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;
import java.util.List;


/** Reads what a screen shows, and opens the seeded user's session as the login would. */
public class Telas {

    /** Seed state back, a session for the seeded user, stored as the login screen stores it. */
    public static void entrar() {
        Sessao.abrir();
        Usuario usuario = new Usuario();
        usuario.setNome("ZELADOR CENTRAL");
        Preferencias.setUsuario(usuario);
    }

    /** Lays the list out tall enough for every row and gives each row's visible texts, joined by " | ". */
    public static List<String> linhas(RecyclerView lista) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 20000);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            linhas.add(textos(lista.getChildAt(i)));
        return linhas;
    }

    /** The view on screen that shows this text, to tap it. */
    public static View comTexto(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null)
                    return achado;
            }
        return null;
    }

    public static String textos(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textos(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty())
                    s.append(s.length() > 0 ? " | " : "").append(t);
            }
        return s.toString();
    }
}
