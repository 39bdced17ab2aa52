/*
 * Wraps three Volley calls for the logged-in session. Two are signed POSTs whose JSON replies are
 * parsed with Gson and stored in Preferencias; the third downloads an image and writes it to
 * shared Pictures storage. The Activity passed in is also the listener, and every outcome ends in
 * an InfoCondominioResposta callback on it. The POSTs share Requisitar, which adds the session
 * headers and reports both network errors and unparsable replies as ServicoErro. Nothing here
 * orders the calls, so a caller that needs the user after the condominium must start the second
 * call from ObterCondominioSucesso.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the logged-in session's condominium and user into Preferencias, and downloads the
 * condominium's image. Each step reports to the Activity through InfoCondominioResposta.
 */
public class ServicoCondominio {
    /**
     * Base address for the POSTs; Requisitar appends the method name, so ObtemDadosCondominio
     * posts to URL + "ObtemDadosCondominio".
     */
    private static final String URL = "https://login.exemplo.example/Aplicativo/";

    private Activity activity;
    private Conexao conexao;
    private InfoCondominioResposta infoCondominioResposta;
    /**
     * One Gson instance is shared by both parse callbacks; Gson keeps no per-call state, so
     * reusing it is fine.
     */
    private Gson gson = new Gson();

    public interface InfoCondominioResposta {
        void ObterCondominioSucesso();

        void ObterUsuarioSucesso();

        void ObterImageResposta();

        void ServicoErro(VolleyError error, String mensagem);
    }

    public ServicoCondominio(Activity activity) {
        this.activity = activity;
        this.conexao = Conexao.getInstance(activity.getApplicationContext());
        try {
            // This cast is the contract check: an Activity that does not implement the interface
            // fails here, at construction, rather than later inside a network callback.
            this.infoCondominioResposta = (InfoCondominioResposta) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InfoCondominioResposta");
        }
    }

    /** The session's condominium, saved with Preferencias.setCondominio. */
    public void ObtemDadosCondominio() {
        Requisitar("ObtemDadosCondominio", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Preferencias is written before the callback fires, so ObterCondominioSucesso can
                // read the stored condominium at once. A malformed reply throws inside fromJson,
                // and Requisitar turns that into ServicoErro.
                Preferencias.setCondominio(gson.fromJson(response, Condominio.class));
                infoCondominioResposta.ObterCondominioSucesso();
            }
        });
    }

    /** The session's user, saved with Preferencias.setUsuario. */
    public void ObtemDadosUsuarioMobile() {
        Requisitar("ObtemDadosUsuarioMobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same pattern as the condominium: the user is stored first, then
                // ObterUsuarioSucesso is called.
                Preferencias.setUsuario(gson.fromJson(response, Usuario.class));
                infoCondominioResposta.ObterUsuarioSucesso();
            }
        });
    }

    /**
     * Saves the image as Pictures/<app_name>/<codCond>.jpeg. ObterImageResposta follows whether the
     * download worked or not, since the image is not needed to go on.
     */
    public void ObtemImagemCondominio(String imagem, final String codCond) {
        // The later arguments 0, 0 set no maximum width or height, so Volley does not downscale
        // the bitmap. The null config leaves decoding at Bitmap's default, so the callback gets
        // the full-size bitmap.
        ImageRequest request = new ImageRequest(imagem, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The folder is named after the app's display name and sits under the device's
                // public Pictures directory.
                File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
                // The result of mkdirs is ignored because it is also false when the folder already
                // exists; a real failure surfaces as the IOException below.
                pasta.mkdirs();
                try (FileOutputStream saida = new FileOutputStream(new File(pasta, codCond + ".jpeg"))) {
                    // Quality 100 is the highest JPEG setting. Try-with-resources closes the
                    // stream even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, saida);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This is reached both after a successful write and after a caught IOException, so
                // a failed write is only logged.
                infoCondominioResposta.ObterImageResposta();
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoCondominioResposta.ObterImageResposta();
            }
        });
        // The request runs on Conexao's shared queue, and its result arrives through one of the
        // two listeners above.
        conexao.addToRequestQueue(request);
    }

    /** POST with the session's NIU and Token; a reply that isn't the expected JSON is an error too. */
    private void Requisitar(String metodo, final Response.Listener<String> listener) {
        // This wrapper sits between Volley and the caller's listener, so parse failures inside the
        // caller's code are reported in the same way as network failures.
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST, URL + metodo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponse(response);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    // The JsonParseException is wrapped in a VolleyError, so ServicoErro receives
                    // a single error type from both paths.
                    infoCondominioResposta.ServicoErro(new VolleyError(e), "Resposta corrompida. Atualize o aplicativo.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // For a network failure, JsonRequest.mensagem derives the user-facing text from
                // the error.
                infoCondominioResposta.ServicoErro(error, JsonRequest.mensagem(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(2);
                // Volley calls getHeaders when it sends the request, so NIU and Token are read
                // from Preferencias at that moment, not when Requisitar runs.
                headers.put("NIU", Preferencias.getNIU());
                headers.put("Token", Preferencias.getToken());
                return headers;
            }
        };
        conexao.addToRequestQueue(request);
    }
}
