/*
 * Value object for one bookable time period of a resource. Gson maps each field to the JSON key of
 * the same name, and Unidade is mapped explicitly. The class is Serializable, so it can travel in
 * Intents and Bundles.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Periodo implements Serializable {
    public static String TAG = "PERIODO";

    /**
     * Only deserialization fills this field, since no constructor or setter writes it, and
     * getUnidadeQueFezReserva reads it.
     */
    @SerializedName("Unidade")
    private String Unidade;
    private String idPeriodo;
    private String HoraInicio;
    private String HoraFim;
    private String Descricao;
    private boolean Disponivel;

    /**
     * Sets only the description and availability, leaving idPeriodo and both hours null.
     */
    public Periodo(String descricao, boolean disponivel) {
        Descricao = descricao;
        Disponivel = disponivel;
    }

    /**
     * Leaves every String field null and Disponivel false.
     */
    public Periodo() {}

    public Periodo(String idPeriodo, String descricao, String horaInicio, String horaFim, boolean disponivel) {
        this.idPeriodo = idPeriodo;
        Descricao = descricao;
        HoraInicio = horaInicio;
        HoraFim = horaFim;
        Disponivel = disponivel;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public boolean isDisponivel() {
        return Disponivel;
    }

    public void setDisponivel(boolean disponivel) {
        Disponivel = disponivel;
    }

    public String getIdPeriodo() {
        return idPeriodo;
    }

    public void setIdPeriodo(String idPeriodo) {
        this.idPeriodo = idPeriodo;
    }

    public String getUnidadeQueFezReserva() {
        return Unidade;
    }

    public String getHoraInicio() {
        return HoraInicio;
    }

    public void setHoraInicio(String horaInicio) {
        HoraInicio = horaInicio;
    }

    public String getHoraFim() {
        return HoraFim;
    }

    public void setHoraFim(String horaFim) {
        HoraFim = horaFim;
    }
}
