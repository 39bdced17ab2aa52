/*
 * A single static call posts to a fixed date endpoint with only the NIU header and passes the raw
 * reply string on without parsing it. The Context is checked for IData before anything is queued.
 * The DATA_SERVICE_REQUEST value travels through the closure so that one receiver can tell which
 * of its features asked. A network failure is logged and then sent to DataErro.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for its date and time ("yyyy-MM-ddTHH:mm:ss"), with which some calls are
 * signed; the answer goes to the Context, which must implement IData, with the request it was for.
 */
public class ServicoData {

    /**
     * These tags are passed through untouched: DataRecebida gets back exactly the value
     * DataDoServidor was given.
     */
    public enum DATA_SERVICE_REQUEST {
        PUSH_AVISO,
        MOSTRAR_AVISO
    }

    public interface IData {
        void DataRecebida(String data, DATA_SERVICE_REQUEST request);

        void DataErro(VolleyError e);
    }

    public static void DataDoServidor(Context context, final DATA_SERVICE_REQUEST request) {
        final IData iData;
        try {
            iData = (IData) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IData");
        }
        // The body is handed on as-is; any check of the date's format is left to DataRecebida.
        CustomStringRequest dataRequest = new CustomStringRequest(Request.Method.POST, "https://dados.exemplo.example/api/Data/ObtemDataServidor", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iData.DataRecebida(response, request);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                iData.DataErro(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }
        };
        // The queue is looked up through the application context, so Conexao's shared instance is
        // not tied to this Context.
        Conexao.getInstance(context.getApplicationContext()).addToRequestQueue(dataRequest);
    }
}
