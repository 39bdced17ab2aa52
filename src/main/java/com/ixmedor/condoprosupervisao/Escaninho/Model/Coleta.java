package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.orm.SugarRecord;

/**
 * One collection of mail from a unit's escaninho, read from its NFC tag. Persisted by Sugar ORM
 * (table COLETA); the unit is queried as "unidade = ?".
 */
public class Coleta extends SugarRecord {

    private String Unidade;
    private String Usuario;
    /** dd/MM/yyyy */
    private String Data;
    /** HH:mm:ss */
    private String Hora;

    public Coleta() {
    }

    public Coleta(String unidade, String usuario, String data, String hora) {
        Unidade = unidade;
        Usuario = usuario;
        Data = data;
        Hora = hora;
    }

    public String getUnidade() {
        return Unidade;
    }

    public String getUsuario() {
        return Usuario;
    }

    public String getData() {
        return Data;
    }

    public String getHora() {
        return Hora;
    }
}
