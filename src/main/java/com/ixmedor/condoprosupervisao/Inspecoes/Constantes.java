/*
 * Endpoint paths for the inspection lists (pending, completed, and pending for the current day),
 * written in the same "Atividade/<action>" form that AndamentoActivity passes to GenericService.
 */
package com.ixmedor.condoprosupervisao.Inspecoes;

public class Constantes {

    /** *********************************************************************************************
     * ENDPOINTS DE INSPEÇÕES
     **********************************************************************************************/
    public static int INSPECAO = 6;
    /**
     * These fields are static but not final, so assigning one anywhere changes the path for every
     * later reader.
     */
    public static String PENDENTES = "Atividade/ObterAtividadesPendentes";
    public static String REALIZADAS = "Atividade/ObterAtividadesRealizadas";
    public static String PENDENTES_DIA = "Atividade/ObterAtividadesPendentesDoDia";

}
