/*
 * Fetches and adds progress entries over two form-encoded POSTs, each carrying the NIU from
 * Preferencias as a header and queued through conexao. The context given to the constructor
 * doubles as the listener, so results arrive on InfoAndamentoResposta. ObtemAndamento delivers a
 * parsed list or an error text, and CadastraAndamentoOcorrencia delivers a true/false outcome.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Andamento.Andamento;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicoAndamento {
    private Conexao conexao;
    private Context context;
    private InfoAndamentoResposta infoAndamentoResposta;

    public interface InfoAndamentoResposta {
        public void Andamentoatualizados (ArrayList<Andamento> andamentos);
        public void NovoAndamentoAdicionado (boolean operacao_status);
        public void ErroNoServicoAndamento(String erro);
    }

    public ServicoAndamento(Context context){
        this.context = context;
        conexao = Conexao.getInstance(context.getApplicationContext());
        // A context that doesn't implement InfoAndamentoResposta fails here, at construction,
        // instead of at the first callback.
        try {
            infoAndamentoResposta = (InfoAndamentoResposta) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement InfoCondominioResposta");
        }

    }

    /**
     * Sends codCond, codAdm, controle and usuario. A network or HTTP failure reaches the listener
     * as ErroNoServicoAndamento(null), while a parse failure carries the JSON exception's message.
     */
    public void ObtemAndamento  (final String user_id, final String codAdm, final String ci, final int controle) {

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, "https://api.example/api/Recados/ObtemProvidenciasMensagem",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RESPOSTA Andamento", response);

                        ArrayList<Andamento> andamentos;

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // The list is sized to the array up front; an empty array "[]" yields
                            // an empty list, which is still delivered through
                            // Andamentoatualizados.
                            andamentos = new ArrayList<>(jsonArray.length());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each item must hold Providencia, NomeOperador and Data as
                                // strings and IdOperador as an int; getString and getInt throw
                                // JSONException for any missing key.
                                Andamento andamento = new Andamento(jsonObject.getString("Providencia"), jsonObject.getInt("IdOperador"), jsonObject.getString("NomeOperador"), jsonObject.getString("Data"));
                                andamentos.add(andamento);
                            }


                            } catch(JSONException e){
                            e.printStackTrace();
                            // One malformed item discards the whole list, and the listener
                            // receives the error instead.
                            infoAndamentoResposta.ErroNoServicoAndamento(e.getMessage());
                            return;
                        }

                        infoAndamentoResposta.Andamentoatualizados(andamentos);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                infoAndamentoResposta.ErroNoServicoAndamento(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }
            // Overriding getBody bypasses getParams, and the text goes out with StringRequest's
            // default form content type. Values are inserted unencoded: ci="12", codAdm="3",
            // controle=7, user_id="u5" give codCond=12&codAdm=3&controle=7&usuario=u5. Values
            // therefore must not contain & or =, and a null is written as null.
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = String.format("codCond=%s&codAdm=%s&controle=%d&usuario=%s", ci, codAdm, controle, user_id);
                byte[] result = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so the null fallback
                    // below is not reached in practice.
                    result = requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Adds one progress text for the given controle; the outcome arrives only through
     * NovoAndamentoAdicionado.
     */
    public void CadastraAndamentoOcorrencia (final String user_id, final String codAdm, final String ci, final int controle, final String andamento) {

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, "https://api.example/api/Recados/CadastraAndamentoOcorrencia",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RESPOSTA Cad. andamento", response);

                        // Boolean.parseBoolean is true only for the text true in any letter case.
                        // So "True" succeeds, but a JSON string "true" with its quotes, or 1,
                        // counts as false, just as any request failure does.
                        infoAndamentoResposta.NovoAndamentoAdicionado(Boolean.parseBoolean(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                infoAndamentoResposta.NovoAndamentoAdicionado(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] result = null;
                try {
                    // Texto livre codificado para não quebrar os demais parâmetros do corpo
                    String andamentoCodificado = andamento != null ? URLEncoder.encode(andamento, "utf-8") : null;
                    // URLEncoder turns spaces into + and non-ASCII characters into percent bytes,
                    // e.g. "Portão ok" becomes Port%C3%A3o+ok. A null andamento is sent as the
                    // text null, and the other values stay unencoded.
                    String requestBody = String.format("codCond=%s&codAdm=%s&controle=%d&andamento=%s&usuario=%s", ci, codAdm, controle, andamentoCodificado, user_id);
                    result = requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }
}
