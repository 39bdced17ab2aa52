package com.ixmedor.condoprosupervisao;

import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import standin.ServidorStandIn;

/** The seed state on the server and a session of the seeded zelador, stored as the login stores it. */
public class Sessao {
    public static void abrir() {
        ServidorStandIn.reiniciar();
        String[] sessao = ServidorStandIn.iniciar().abrirSessao("zelador", "zelador123");
        Preferencias.setNIU(sessao[0]);
        Preferencias.setToken(sessao[1]);
    }

    /** abrir, plus the login, condominium and user that the login's chain stores. */
    public static void abrirComUsuario() {
        abrir();
        Preferencias.setLogin("zelador");
        Preferencias.setCondominio(new Condominio("RESIDENCIAL JARDIM DAS FLORES", "", "Rua das Flores, 100", "17332", "00017000", "CARLOS PEREIRA"));
        Preferencias.setUsuario(new Usuario("11", "ZELADOR CENTRAL", "", "zelador@condominio.example", "912345678", "00017000", "566171", "17332"));
    }
}
