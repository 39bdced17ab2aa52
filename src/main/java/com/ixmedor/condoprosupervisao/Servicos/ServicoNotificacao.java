/*
 * Fetches a condominium's timeline from a web service and reports any pending reservation entries
 * to the caller. The public method builds a form-encoded POST, sends the NIU header and queues the
 * request on the shared Conexao queue. The response handler parses a JSON list of Diario and scans
 * it for RESERVA entries. It saves the highest reservation control seen to Preferencias, then
 * answers through the InfoNotificacao callbacks that the constructing Context must implement.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicoNotificacao {
    private Context context;
    private Conexao conexao;
    public static int CONTROLE_RESERVA_ATUAL;

    private InfoNotificacao infoNotificacao;

    /**
     * Each handled outcome calls one of these methods: NovasNotificacoes gets only the pending
     * reservations, and empty, null, error or no-match results all go to SemNotificacoes.
     */
    public interface InfoNotificacao {
        void NovasNotificacoes(ArrayList<Diario> notificacoes);
        void SemNotificacoes();
    }

    public ServicoNotificacao(Context context) {
        this.context = context;
        this.conexao = Conexao.getInstance(context.getApplicationContext());
        // The Context must implement InfoNotificacao; if it does not, this cast throws
        // ClassCastException at construction.
        infoNotificacao = (InfoNotificacao) context;
    }

    /**
     * Reservas is the last known reservation control; it is sent to the server and is the floor
     * for the control saved afterwards.
     */
    public void ObtemNotificacoes(final String codAdm, final String codCond, final int Mensagem, final int Reservas, final int Patrimonio, boolean Novas) {

        //Monta requisiçao
        String URL = String.format("%sCondominio/ObtemLinhaTempoCondominio", "https://api.sample-host.example/api/");
        CustomStringRequest requisicao = new CustomStringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("RESPOSTA NOTIFICACAO", response);

                // Responses under three characters, such as an empty body or "[]", skip JSON
                // parsing and count as no notifications.
                if (response.length() < 3) {
                    infoNotificacao.SemNotificacoes();
                } else {
                    //Pega a lista de diario vindo do webservice
                    Type type= new TypeToken<List<Diario>>(){}.getType();
                    ArrayList<Diario> DiarioWS = new Gson().fromJson(response, type);
                    if (DiarioWS == null) {
                        infoNotificacao.SemNotificacoes();
                        return;
                    }
                    //Remove resto
                    DiarioWS.trimToSize();

                    //Garante a ordem crescente de controle
                    if (DiarioWS.size() >= 2)
                        if (Integer.parseInt(DiarioWS.get(0).getControle()) > Integer.parseInt(DiarioWS.get(1).getControle()))
                            Collections.reverse(DiarioWS);

                    //Separa em Diario das Reservas
                    ArrayList<Diario> DiarioReservas = new ArrayList<>();
                    //Pega controle atual
                    int controleAtual = Reservas;

                    // controleAtual ends as the maximum of Reservas and every RESERVA control, so
                    // Reservas 10 with reservation controls 8 and 12 saves 12. The reversal above
                    // compares only the first two controls, turning a list such as 9,7,5 into
                    // 5,7,9.
                    for (Diario di : DiarioWS) {
                        // Every entry's control must be numeric; otherwise parseInt throws here
                        // and no callback is made.
                        int controleAux = Integer.parseInt(di.getControle());

                        switch (di.getDiario_type()) {
                            case RESERVA:
                                //Primeiro guarda o controle da mais recente
                                if (controleAux > controleAtual)
                                    controleAtual = controleAux;

                                // Only these two exact subjects count as pending. Other
                                // reservations still raise the saved control but are not reported.
                                if (di.getAssunto().equals("Reserva solicitada")
                                        || di.getAssunto().equals("Aguardando confirmação"))
                                    DiarioReservas.add(di);

                                break;
                            default:
                                break;
                        }

                        // This runs for every entry, whatever its type.
                        di.setHoraFromData();
                    }

                    //seta o novo controle
                    Preferencias.setReservaControle(controleAtual);

                    // The control is saved before this check, so it is stored even when nothing is
                    // reported.
                    if (DiarioReservas.size() > 0) {
                        infoNotificacao.NovasNotificacoes(DiarioReservas);
                    } else {
                        infoNotificacao.SemNotificacoes();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures reach the caller the same way as an empty timeline.
                infoNotificacao.SemNotificacoes();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> parametros = new HashMap<>(1);
                parametros.put("NIU", Preferencias.getNIU());
                return parametros;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // With codCond "5", codAdm "2", Mensagem 1, Reservas 10 and Patrimonio 0, the body
                // is "codCond=5&codAdm=2&Mensagem=1&Reservas=10&Patrimonio=0".
                String requestBody = String.format("codCond=%s&codAdm=%s&Mensagem=%d&Reservas=%d&Patrimonio=%d", codCond, codAdm, Mensagem, Reservas, Patrimonio);
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }};
        // The request runs asynchronously, so this method returns at once and results arrive only
        // through the callbacks.
        conexao.addToRequestQueue(requisicao);
    }
}
