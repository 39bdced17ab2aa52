/*
 * Wraps Volley's JsonObjectRequest so that callers receive plain strings: success yields the JSON
 * object's text, and failure yields a message that mensagem picks from the error's class. Both
 * callbacks also receive the url captured when the request was built.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a JSON request on the app's queue. The reply, a JSON object, comes back as text on the
 * main thread, with the url exactly as it was passed, so that one listener can tell its calls apart.
 */
public class JsonRequest {

    public interface PostCommentResponseListener {
        void requestCompleted(String response, String url);

        void requestError(String message, String url);
    }

    /**
     * method takes a Volley Request.Method value, and body is the JSON payload sent with the
     * request.
     */
    public static void jsonObjectRequest(Context context, int method, final String url, JSONObject body,
                                         final Map<String, String> headers, final PostCommentResponseListener listener) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply object is turned back into text with toString before it
                        // reaches the listener.
                        listener.requestCompleted(response.toString(), url);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.requestError(mensagem(error), url);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map means no extra headers, so an empty map is returned in its place.
                return headers != null ? headers : new HashMap<String, String>();
            }
        };
        // The request runs on the shared queue that Conexao keeps, so this method returns before
        // any reply arrives.
        Conexao.getInstance(context).addToRequestQueue(request);
    }

    /** The user-facing text for a failed request. */
    static String mensagem(VolleyError error) {
        // Checks run in order and the first matching class wins; an error of none of these
        // classes, such as a plain VolleyError, gets the generic retry message.
        if (error instanceof AuthFailureError) {
            return "Verifique seu nome de usuário e senha.";
        } else if (error instanceof TimeoutError) {
            return "Sua conexão está intermitente. Verifique e tente novamente!";
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "Existe um problema com a sua conexão.";
        } else if (error instanceof ParseError) {
            return "Erro ao receber os dados. Seu app pode está desatualizado.";
        } else if (error instanceof ServerError) {
            return "Houve um problema no servidor.";
        }
        return "Não foi possível realizar esta ação. Tente novamente!";
    }
}
