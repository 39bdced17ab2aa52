package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmedor.condoprosupervisao.Aviso.Aviso;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Interfaces.IAviso;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends notices, has the server push them and lists them; results go to the Context, which must
 * implement IAviso. Like ServicoMensagem: POST, NIU header (and Token), form body.
 */
public class ServicoAviso {
    private static final String URL = "https://dados.exemplo.example/api/Avisos/";
    private final Conexao conexao;
    private final IAviso iAviso;

    public ServicoAviso(Context context) {
        this.conexao = Conexao.getInstance(context.getApplicationContext());
        try {
            this.iAviso = (IAviso) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IAviso");
        }
    }

    /** Records the notice for the user's condominium; the reply is the notice's id. */
    public void EnviarAviso(String aviso, Usuario usuario) {
        Enviar("InsertAviso", Preferencias.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iAviso.AvisoEnviado(response);
            }
        }, "Conteudo", aviso, "idUser", usuario.getIdUser(), "idCond", usuario.getIdCond(), "idAdm", usuario.getIdAdm());
    }

    /** Asks the server to push the notice, signed by hashHex (SHA-1 of the server's date and the token). */
    public void PushAviso(String hashHex, String login, String codCond, String codAdm, String idNoticia) {
        Enviar("PushAviso", Preferencias.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iAviso.PushEnviado(Boolean.parseBoolean(response));
            }
        }, "hash", hashHex, "login", login, "codCond", codCond, "codAdm", codAdm, "idNoticia", idNoticia);
    }

    /**
     * Lists the notices above avisoControle, or all of them on the screen's first load (carregado
     * false), newest first, and keeps the highest control for the next call.
     */
    public void ObterAvisos(String token, String codAdm, String codCond, final int avisoControle, final boolean carregado) {
        Enviar("ObtemAvisos", token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<Aviso> avisos = new Gson().fromJson(response, new TypeToken<ArrayList<Aviso>>() {
                }.getType());
                if (avisos == null || avisos.isEmpty()) {
                    iAviso.SemAviso();
                    return;
                }
                int maior = carregado ? avisoControle : 0;
                for (Aviso aviso : avisos)
                    maior = Math.max(maior, aviso.getNumControle());
                Preferencias.setAvisoControle(maior);
                iAviso.AvisosObtidos(avisos);
            }
        }, "codCond", codCond, "codAdm", codAdm, "controle", String.valueOf(carregado ? avisoControle : 0));
    }

    /** Posts the name/value pairs, URL-encoded, to URL + metodo; any failure goes to ServiceError. */
    private void Enviar(String metodo, final String token, Response.Listener<String> listener, final String... campos) {
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST, URL + metodo, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                iAviso.ServiceError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(2);
                headers.put("NIU", Preferencias.getNIU());
                headers.put("Token", token);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                StringBuilder corpo = new StringBuilder();
                try {
                    for (int i = 0; i + 1 < campos.length; i += 2) {
                        if (corpo.length() > 0) corpo.append('&');
                        corpo.append(campos[i]).append('=').append(URLEncoder.encode(String.valueOf(campos[i + 1]), "utf-8"));
                    }
                    return corpo.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        conexao.addToRequestQueue(request);
    }
}
