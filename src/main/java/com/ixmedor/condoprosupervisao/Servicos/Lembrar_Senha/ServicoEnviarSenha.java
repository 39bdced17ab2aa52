/*
 * Sends a password-reminder request for one e-mail as a JSON POST through Volley and reports the
 * outcome to the Activity passed in, which must implement LembrarSenhaResposta. The constructor
 * only stores the inputs and casts the Activity; Enviar builds the body and headers and queues the
 * request, returning before any answer arrives. A positive "enviados" count in the reply leads to
 * SenhaRecuperada, while a zero or negative count, an unreadable reply or any Volley error leads
 * to SenhaNaoEncontrada. Each Enviar call sends a new request.
 */
package com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoEnviarSenha {

    private Activity activity;
    private String email;
    private Conexao conexao;

    private LembrarSenhaResposta lembrarSenhaResposta;

    public ServicoEnviarSenha(Activity activity, String email) {
        this.email = email;
        this.activity = activity;
        try {
            // Casting here makes a host that lacks the interface fail at construction instead of
            // later inside a response callback.
            lembrarSenhaResposta = ((LembrarSenhaResposta) activity);
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString()
                    + " must implement LoginResposta");
        }
    }

    public void Enviar (){
        final JSONObject lembrar = new JSONObject();


        try {
            lembrar.put("APP", 37);
            lembrar.put("Email", email);
            lembrar.put("Administradora", "");
            lembrar.put("Condominio", "");
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, nothing is queued and neither callback is ever called.
            return;
        }


        final JsonObjectRequest enviaSenha = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.example/Aplicativo/Lembrete/Senha",
                lembrar,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getInt throws if "enviados" is absent or not numeric, which the
                            // catch below reports as not found; for example {"enviados":2} gives
                            // SenhaRecuperada and {"enviados":0} gives SenhaNaoEncontrada.
                            if (response.getInt("enviados") > 0) {
                                    lembrarSenhaResposta.SenhaRecuperada(email);
                            } else {
                                lembrarSenhaResposta.SenhaNaoEncontrada(email);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lembrarSenhaResposta.SenhaNaoEncontrada(email);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Timeouts, connection failures and HTTP error statuses all reach the same
                // callback as an unknown e-mail, so the host cannot tell them apart.
                lembrarSenhaResposta.SenhaNaoEncontrada(email);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>(1);
                // The NIU value is read from Preferencias when Volley asks for headers, not when
                // Enviar runs.
                header.put("NIU", Preferencias.getNIU());
                return header;
            }

            @Override
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        conexao = Conexao.getInstance(activity.getApplicationContext());
        // Queued for asynchronous delivery; the result comes only through the listeners above.
        conexao.addToRequestQueue(enviaSenha);
    }

    public interface LembrarSenhaResposta{
        void SenhaRecuperada(String email);
        void SenhaNaoEncontrada(String email);
    }
}
