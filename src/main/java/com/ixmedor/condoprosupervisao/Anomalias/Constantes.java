package com.ixmedor.condoprosupervisao.Anomalias;

/**
 * Rotas dos serviços usadas para as anomalias.
 */
public class Constantes {
    /**
     * Routes ending in "=" need the numeric id appended.
     */
    public static String OBTER = "Anomalias/Obter?controle=";
    public static String CANCELAR = "Anomalias/Cancelada?controle=";
    public static String PENDENTES = "Anomalias/ObterPendentes";
    public static String RELACAO = "Anomalias/ObterTodas";
    public static String CADASTRAR = "Anomalias/Cadastrar";
    public static String EDITAR = "Anomalias/Editar";
    /**
     * Cancelada and Resolvida are also matched by name in AnomaliaActivity.requestCompleted to
     * tell the replies apart.
     */
    public static String RESOLVER = "Anomalias/Resolvida";
    public static String PATRIMONIOS = "Anomalias/ObterPatrimonios";
    //Obtendo de acordo com o ID do patrimônio setado por parâmetro que será usado no link
    public static String ANOMALIAS_PADRAO = "Anomalias/ObterAnomaliasPadrao?controlePatrimonio=";
}
