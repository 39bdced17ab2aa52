/*
 * Every request goes through Enviar, which posts a URL-encoded form body to URL plus a method name
 * and inspects the reply's "Resultado" key. The list loaders pass a Gson TypeToken and a Lista
 * callback, so one parsing path yields typed ArrayLists routed to different
 * InfoNovoPatrimonioResposta methods. CadastrarPatrimonio passes neither, which selects the
 * boolean-result branch. A missing "Resultado" or unparsable JSON goes to RetornoInvalido, and a
 * network failure goes to ErroNoServico. Requests are independent, and their replies may arrive in
 * any order.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager.FotoFragment;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioItem;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioRefTipo;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioTipo;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioVinculo;
import com.ixmedor.condoprosupervisao.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the option lists of the asset form (types, environments, assets to link to, references)
 * and registers a new asset. Every outcome is reported through InfoNovoPatrimonioResposta, which
 * the Context given to the constructor must implement.
 */
public class ServicoNovoPatrimonio {
    /**
     * Method names such as "Tipos" or "CadastraPatrimonio" are appended to this base.
     */
    private static final String URL = "https://portarias.example/izelador/";

    /**
     * Kept only to resolve the generic error string in Enviar's error listener.
     */
    private Context context;
    private Conexao conexao;
    private InfoNovoPatrimonioResposta resposta;

    public ServicoNovoPatrimonio(Context context) {
        this.context = context;
        conexao = Conexao.getInstance(context.getApplicationContext());
        try {
            resposta = (InfoNovoPatrimonioResposta) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InfoNovoPatrimonioResposta");
        }
    }

    public void ObtemTipos() {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list of
        // PatrimonioTipo objects rather than plain maps. The empty body posts no form fields.
        Enviar("Tipos", "", new TypeToken<ArrayList<PatrimonioTipo>>() {}.getType(), new Lista<ArrayList<PatrimonioTipo>>() {
            @Override
            public void Recebida(ArrayList<PatrimonioTipo> tipos) { resposta.TiposRecebidos(tipos); }
        });
    }

    public void ObtemAmbiente() {
        // Environments come back in the same shape as types, so both use PatrimonioTipo.
        Enviar("Ambientes", "", new TypeToken<ArrayList<PatrimonioTipo>>() {}.getType(), new Lista<ArrayList<PatrimonioTipo>>() {
            @Override
            public void Recebida(ArrayList<PatrimonioTipo> ambientes) { resposta.AmbientesRecebidos(ambientes); }
        });
    }

    public void ObtemVinculados() {
        // Assets available for linking are parsed as PatrimonioVinculo and sent to
        // VinculadosRecebidos.
        Enviar("Vinculados", "", new TypeToken<ArrayList<PatrimonioVinculo>>() {}.getType(), new Lista<ArrayList<PatrimonioVinculo>>() {
            @Override
            public void Recebida(ArrayList<PatrimonioVinculo> vinculos) { resposta.VinculadosRecebidos(vinculos); }
        });
    }

    /** One request per type; each answer comes back as its own RefTipoRecebidos. */
    public void ObtemListaRefTipo(ArrayList<PatrimonioTipo> tipos) {
        // Each request captures its own final tipo, so a reply is paired with the right type
        // whatever order the replies arrive in. An empty list sends nothing, and RefTipoRecebidos
        // is never called.
        for (final PatrimonioTipo tipo : tipos)
            Enviar("ReferenciasPorTipo", "tipo=" + tipo.getId(), new TypeToken<ArrayList<PatrimonioItem>>() {}.getType(), new Lista<ArrayList<PatrimonioItem>>() {
                @Override
                public void Recebida(ArrayList<PatrimonioItem> itens) { resposta.RefTipoRecebidos(new PatrimonioRefTipo(tipo, itens)); }
            });
    }

    /**
     * The references of one type whose description holds the text ("" for all). Type 0 gives the
     * references without a type, which the caller joins to the cached ones of each type.
     */
    public void ObtemReferencias(int tipo, String texto) {
        // The search text is percent-encoded so that spaces and '&' cannot break the form: tipo 3
        // with "a b" gives "tipo=3&Texto=a%20b".
        Enviar("Referencias", String.format("tipo=%d&Texto=%s", tipo, Uri.encode(texto)), new TypeToken<ArrayList<PatrimonioItem>>() {}.getType(), new Lista<ArrayList<PatrimonioItem>>() {
            @Override
            public void Recebida(ArrayList<PatrimonioItem> itens) { resposta.ReferenciaTotalRecebidas(itens); }
        });
    }

    /** Sends the asset as a form; the reply carries the new asset's Controle. */
    public void CadastrarPatrimonio(final Patrimonio pat) {
        // A HashMap holds the fields, so their order in the body follows the map's iteration
        // order, not the order of these puts.
        Map<String, String> campos = new HashMap<>();
        campos.put("Descricao", pat.getDescricao());
        // String.valueOf on the numeric fields never yields null, so Tipo, Referencia, Ambiente
        // and ControlePai are always sent.
        campos.put("Tipo", String.valueOf(pat.getTipo()));
        campos.put("Referencia", String.valueOf(pat.getReferencia()));
        campos.put("Ambiente", String.valueOf(pat.getAmbiente()));
        campos.put("ControlePai", String.valueOf(pat.getControlePai()));
        campos.put("Familia", pat.getGrupo());
        campos.put("NumeroSerie", pat.getSerie());
        campos.put("Marca", pat.getMarca());
        campos.put("Localizacao", pat.getLocal());
        campos.put("AtivoFixo", pat.getAtivo_Fixo());
        campos.put("Detalhes", pat.getDetalhes());
        if (pat.getImageByteArray() != null) {
            // The file name is the description plus the extension configured in
            // FotoFragment.foto_config.tipo.
            campos.put("NomeArquivo", pat.getDescricao() + FotoFragment.foto_config.tipo);
            // The image is sent as the text form of its byte array: bytes {1, -2} become "[1,
            // -2]", which is then percent-encoded like any other field.
            campos.put("Imagem", Arrays.toString(pat.getImageByteArray()));
        }
        StringBuilder corpo = new StringBuilder();
        // Fields whose value is null are left out entirely. The first field written gets no
        // leading '&', so two fields give "Descricao=Bomba%201&Tipo=3".
        for (Map.Entry<String, String> campo : campos.entrySet())
            if (campo.getValue() != null)
                corpo.append(corpo.length() == 0 ? "" : "&").append(campo.getKey()).append('=').append(Uri.encode(campo.getValue()));
        // A null type and a null Lista select the registration branch of Enviar.
        Enviar("CadastraPatrimonio", corpo.toString(), null, null);
    }

    /**
     * Posts the form to the method. With a list type the "Resultado" array goes to the list's
     * callback; without one the reply is the registration's answer.
     */
    private void Enviar(final String metodo, final String corpo, final Type tipoLista, final Lista lista) {
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST, URL + metodo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        // Each raw reply is logged with the method name as its tag.
                        Log.i(metodo, str);
                        try {
                            JSONObject json = new JSONObject(str);
                            // Without "Resultado", the server's "Erro" text is shown if present,
                            // otherwise a generic message.
                            if (!json.has("Resultado"))
                                resposta.RetornoInvalido(json.optString("Erro", "Erro na resposta do servidor."));
                            else if (lista != null)
                                lista.Recebida(new Gson().fromJson(json.getJSONArray("Resultado").toString(), tipoLista));
                            else
                                resposta.PatrimonioCadastrado(json.getBoolean("Resultado"), json.optInt("Controle", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resposta.RetornoInvalido("Erro na resposta do servidor.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The original error is replaced by one carrying only the app's generic
                        // message; the details survive only in the log.
                        resposta.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(2);
                // Headers are built on every send, so NIU is read from Preferencias when the
                // request goes out.
                headers.put("NIU", Preferencias.getNIU());
                headers.put("IdCond", "17332");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The prepared form string is sent as UTF-8 bytes as the request body.
                return corpo.getBytes(StandardCharsets.UTF_8);
            }
        };
        conexao.addToRequestQueue(request);
    }

    /**
     * Lets each public method route the same parsed list to a different callback of
     * InfoNovoPatrimonioResposta.
     */
    private interface Lista<T> {
        void Recebida(T lista);
    }

    public interface InfoNovoPatrimonioResposta {
        void VinculadosRecebidos(ArrayList<PatrimonioVinculo> patrimonioVinculos);

        void AmbientesRecebidos(ArrayList<PatrimonioTipo> ambientes);

        void ReferenciaTotalRecebidas(ArrayList<PatrimonioItem> patrimonioReferencias);

        void TiposRecebidos(ArrayList<PatrimonioTipo> tipos);

        void RefTipoRecebidos(PatrimonioRefTipo patrimonioRefTipo);

        void PatrimonioCadastrado(boolean cadastrado, int controle);

        void RetornoInvalido(String mensagem);

        void ErroNoServico(VolleyError volleyError);
    }
}
