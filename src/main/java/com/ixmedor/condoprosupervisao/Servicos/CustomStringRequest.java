/*
 * Volley string request whose error hook logs any response body and replaces each failure with a
 * new error of the same kind. Four of the six branches attach a user-facing message as the cause;
 * GenericService reads that cause and falls back to the class name when there is none.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class CustomStringRequest extends StringRequest {
    public CustomStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        VolleyError error = volleyError;

        // When the server sent a body, its text reaches the log for any failing status.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            Log.e("REQUEST ERROR", new String(volleyError.networkResponse.data));
        }

        // Branch order matters only for subclasses: Volley's NoConnectionError extends
        // NetworkError, so it lands in the second branch. TimeoutError and the catch-all get no
        // cause, so getCause() on them returns null.
        if (volleyError instanceof AuthFailureError) {
            error = new AuthFailureError();
            error.initCause(new Throwable("Verifique seu nome de usuário e senha."));
        } else if (volleyError instanceof NetworkError) {
            // Only the network and server replacements keep the original networkResponse; the
            // others drop it.
            error = new NetworkError(volleyError.networkResponse);
            error.initCause(new Throwable("Existe um problema com a sua conexão."));
        } else if (volleyError instanceof ParseError) {
            error = new ParseError(new Throwable("Erro ao receber os dados. Seu app pode está desatualizado."));
        } else if (volleyError instanceof ServerError) {
            error = new ServerError(volleyError.networkResponse);
            error.initCause(new Throwable("Houve um problema no servidor."));
        } else if (volleyError instanceof TimeoutError) {
            error = new TimeoutError();
        } else {
            error = new VolleyError("Erro desconhecido");
        }
        return error;
    }
}
