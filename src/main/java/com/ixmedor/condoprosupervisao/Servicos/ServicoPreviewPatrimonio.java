/*
 * Sends two form-encoded POST requests about a single patrimônio, one to fetch its details and one
 * to delete it, on the shared Conexao queue. Every outcome goes back through the
 * IPatrimonioPreview callbacks of the Context given at construction. Both requests send the NIU
 * from Preferencias and a fixed IdCond header. A reply is first checked for length and then parsed
 * as JSON. Parse failures and network failures both end in ErroNoServico.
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
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoPreviewPatrimonio {
    private Context context;
    private Conexao conexao;
    private IPatrimonioPreview iPatrimonioPreview;

    public ServicoPreviewPatrimonio(Context context){
        this.context = context;
        conexao = Conexao.getInstance(context.getApplicationContext());
        try {
            this.iPatrimonioPreview = (IPatrimonioPreview) context;
        } catch (ClassCastException e) {
            // A Context that does not implement IPatrimonioPreview fails here, when the service is
            // built, with its class named in the message.
            throw new ClassCastException(context.toString() + " must implement IPatrimonioPreview");
        }
    }

    /**
     * Deletes the patrimônio identified by controle and sends confirmar as confirmacaoOk. The
     * server answers either with a final Resultado or with an Erro object that holds a
     * confirmation text and possibly the reasons for refusal.
     */
    public void ExcluiPatrimonio(final int controle, final boolean confirmar) {
        CustomStringRequest requisicao = new CustomStringRequest(Request.Method.POST,
                String.format("%s%s", "https://portarias.example/izelador/", "ExcluiPatrimonio"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply of two characters or fewer, such as an empty body, {} or [], counts as
                // nothing deleted and is not parsed.
                if (response.length() > 2) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("Resultado")) {
                            boolean b = jsonObject.getBoolean("Resultado");
                            iPatrimonioPreview.PatrimonioExcluido(b);
                        } else if (jsonObject.has("Erro")) {
                            JSONObject jsonErro = jsonObject.getJSONObject("Erro");
                            String confirmacao = jsonErro.getString("Confirmacao");
                            // Reasons arrive separated by pipes and are shown one per line, so A|B
                            // becomes two lines. If Reprovacao is JSON null, getString yields the
                            // text null, and the check below sends only the confirmation to
                            // ConfirmarExclusao. Any other text goes to ProibirExclusao.
                            String reprovacao = jsonErro.getString("Reprovacao").replaceAll("\\|", "\n");
                            if (reprovacao != null && !reprovacao.equals("null")) {
                                iPatrimonioPreview.ProibirExclusao(confirmacao, reprovacao);
                            } else {
                                iPatrimonioPreview.ConfirmarExclusao(confirmacao);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iPatrimonioPreview.ErroNoServico(new VolleyError("Erro ao excluir o patrimômio."));
                    }
                }else{
                    iPatrimonioPreview.RetornoVazio("Nenhuma patrimônio excluído.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The original error is only printed, and the listener receives a generic message
                // from the app's resources.
                iPatrimonioPreview.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                headers.put("IdCond", "17332");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // For controle 15 and confirmar false the body is controle=15&confirmacaoOk=false.
                String request = String.format("controle=%d&confirmacaoOk=%b", controle, confirmar);

                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(requisicao);
    }

    /**
     * Fetches one patrimônio by controle and maps the Resultado object of the reply onto a
     * Patrimonio with Gson.
     */
    public void ObtemPatrimonioDetalhado(final int controle){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                "https://portarias.example/izelador/" + "PatrimoniosPorControle", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Patrimonio Detalhado", response);
                if(response.length() > 2) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing Resultado key, or a value that is not an object, throws
                        // JSONException, which is reported as a wrongly registered patrimônio.
                        jsonObject = jsonObject.getJSONObject("Resultado");

                        Patrimonio patrimonio = new Gson().fromJson(jsonObject.toString(), Patrimonio.class);
                        iPatrimonioPreview.PatrimonioDetalhadoRecebido(patrimonio);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iPatrimonioPreview.ErroNoServico(new VolleyError("O patrimônio foi cadastrado de forma incorreta."));
                    }
                }else{
                    iPatrimonioPreview.RetornoVazio("Nenhuma referência encontrada.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Patrimonio Detalhado", error.toString());
                error.printStackTrace();
                iPatrimonioPreview.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                headers.put("IdCond", "17332");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String request = String.format("controle=%d", controle);
                Log.i("Patrimonio Detalhado", request);
                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
        Log.i(getClass().getName(), stringRequest.toString());
    }

    /**
     * The deletion flow calls ConfirmarExclusao, ProibirExclusao and PatrimonioExcluido, and the
     * detail flow calls PatrimonioDetalhadoRecebido. Both flows call ErroNoServico and
     * RetornoVazio.
     */
    public interface IPatrimonioPreview{
        void PatrimonioDetalhadoRecebido(Patrimonio patrimonio);
        void ErroNoServico(VolleyError error);
        void ConfirmarExclusao(String mensagem);
        void RetornoVazio(String mensagem);
        void ProibirExclusao(String confirmacao, String reprovacao);
        void PatrimonioExcluido(boolean excluido);
    }
}
