package com.ixmedor.condoprosupervisao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;
import java.util.List;

import standin.ServidorStandIn;

/** Reads what a screen shows, and opens the seeded user's session as the login would. */
public class Tela {

    /** Seed state back, a session for the seeded user, stored as the login screen stores it. */
    public static void entrar() {
        ServidorStandIn.reiniciar();
        String[] sessao = ServidorStandIn.iniciar().abrirSessao("zelador", "zelador123");
        Preferencias.setNIU(sessao[0]);
        Preferencias.setToken(sessao[1]);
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
