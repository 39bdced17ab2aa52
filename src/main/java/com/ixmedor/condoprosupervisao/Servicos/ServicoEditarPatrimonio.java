/*
 * Sends an edited asset record to the server as a form-encoded POST and reports the outcome to the
 * hosting screen through IPatrimonioEditar. The constructor takes the callback from the Context
 * itself, so the caller must implement the interface. AtualizaPatrimonio builds the request, and
 * the body is read from the Patrimonio only when the queue asks for it. The reply is expected to
 * be a JSON object carrying either Resultado or Erro. Every outcome, including transport failures,
 * comes back through one of the three callback methods rather than a return value.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Imagemanager.FotoFragment;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoEditarPatrimonio {
    private Context context;
    private Conexao conexao;
    private IPatrimonioEditar iPatrimonioEditar;

    /**
     * Editado gets the server's Resultado flag together with the Patrimonio that was sent;
     * RetornoInvalido carries a message for unusable replies; ErroNoServico is used only for
     * transport failures.
     */
    public interface IPatrimonioEditar {
        void Editado(boolean sucesso, Patrimonio patrimonio);

        void ErroNoServico(VolleyError volleyError);

        void RetornoInvalido(String mensagem);
    }

    public ServicoEditarPatrimonio(Context context) {
        this.context = context;
        // The shared connection is fetched with the application context, so the singleton does not
        // keep a reference to the screen.
        this.conexao = Conexao.getInstance(context.getApplicationContext());
        try {
            // The Context must implement IPatrimonioEditar, otherwise construction fails with a
            // ClassCastException.
            this.iPatrimonioEditar = (IPatrimonioEditar) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IPatrimonioPreview");
        }
    }

    public void AtualizaPatrimonio(final Patrimonio pat) {
        // Method code 1 is POST in Volley's Request.Method numbering.
        CustomStringRequest request = new CustomStringRequest(1, String.format("%sAtualizaPatrimonio", "https://portal.exemplo.example/izelador/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                Log.i("RESPOSTA Atualiza", str);
                // Replies of two characters or fewer, such as an empty body or "{}", are rejected
                // without being parsed.
                if (str.length() <= 2) {
                    ServicoEditarPatrimonio.this.iPatrimonioEditar.RetornoInvalido("Erro na resposta do servidor.");
                    return;
                }
                try {
                    // Every run of whitespace, including whitespace inside string values, is
                    // collapsed to a single space before parsing.
                    JSONObject resposta = new JSONObject(str.replaceAll("\\s+", " "));
                    // Without Resultado the reply must carry Erro; if both are absent getString
                    // throws and the catch below reports the reply as invalid.
                    if (!resposta.has("Resultado")) {
                        ServicoEditarPatrimonio.this.iPatrimonioEditar.RetornoInvalido(resposta.getString("Erro"));
                    } else {
                        // The callback receives the local Patrimonio that was sent, not a copy
                        // rebuilt from the reply.
                        ServicoEditarPatrimonio.this.iPatrimonioEditar.Editado(resposta.getBoolean("Resultado"), pat);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServicoEditarPatrimonio.this.iPatrimonioEditar.RetornoInvalido("Erro na resposta do servidor.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley's error is replaced by one that carries only a localized message, so the
                // callback cannot see the status code or the cause.
                ServicoEditarPatrimonio.this.iPatrimonioEditar.ErroNoServico(new VolleyError(ServicoEditarPatrimonio.this.context.getString(R.string.erro_servico)));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers carry the NIU stored in Preferencias plus a fixed IdCond value.
                HashMap hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                hashMap.put("IdCond", "17332");
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bytes;
                StringBuilder sb = new StringBuilder();
                sb.append("Descricao=");
                sb.append(Uri.encode(pat.getDescricao()));
                sb.append("&Tipo=");
                sb.append(pat.getTipo());
                sb.append("&Controle=");
                sb.append(pat.getControle());
                // Optional numeric fields are sent only when they are positive, so 0 or a negative
                // value leaves the field out of the body entirely.
                if (pat.getReferencia() > 0) {
                    sb.append("&Referencia=");
                    sb.append(pat.getReferencia());
                }
                if (pat.getAmbiente() > 0) {
                    sb.append("&Ambiente=");
                    sb.append(pat.getAmbiente());
                }
                // Text fields are skipped when they are null or empty. The body keys differ from
                // the getters: grupo goes out as Familia, serie as NumeroSerie and local as
                // Localizacao.
                if (!TextUtils.isEmpty(pat.getGrupo())) {
                    sb.append("&Familia=");
                    sb.append(Uri.encode(pat.getGrupo()));
                }
                if (!TextUtils.isEmpty(pat.getSerie())) {
                    sb.append("&NumeroSerie=");
                    sb.append(Uri.encode(pat.getSerie()));
                }
                if (!TextUtils.isEmpty(pat.getMarca())) {
                    sb.append("&Marca=");
                    sb.append(Uri.encode(pat.getMarca()));
                }
                if (!TextUtils.isEmpty(pat.getLocal())) {
                    sb.append("&Localizacao=");
                    sb.append(Uri.encode(pat.getLocal()));
                }
                if (!TextUtils.isEmpty(pat.getAtivo_Fixo())) {
                    sb.append("&AtivoFixo=");
                    sb.append(Uri.encode(pat.getAtivo_Fixo()));
                }
                if (pat.getControlePai() > 0) {
                    sb.append("&ControlePai=");
                    sb.append(pat.getControlePai());
                }
                if (pat.getImageByteArray() != null) {
                    // The photo metadata reuses the description both as the caption and as the
                    // file name, with the extension taken from FotoFragment.foto_config.tipo.
                    sb.append("&DescricaoFoto=");
                    sb.append(Uri.encode(pat.getDescricao()));
                    sb.append("&NomeArquivo=");
                    sb.append(Uri.encode(pat.getDescricao() + FotoFragment.foto_config.tipo));
                    sb.append("&ControleFoto=");
                    sb.append(pat.getControleFoto());
                    // The body is logged here, before Detalhes and Imagem are appended, so the log
                    // never shows those two fields.
                    Log.i("Atualizar BODY", sb.toString() + "----imagem omitida pelo programador");
                } else {
                    Log.i("Atualizar BODY", sb.toString() + "----não possui imagem");
                }
                if (!TextUtils.isEmpty(pat.getDetalhes())) {
                    sb.append("&Detalhes=");
                    sb.append(Uri.encode(pat.getDetalhes()));
                }
                try {
                    if (pat.getImageByteArray() != null) {
                        sb.append("&Imagem=");
                        // The image goes out as the text produced by Arrays.toString, so bytes {1,
                        // -2} become "[1, -2]" before URI encoding.
                        sb.append(Uri.encode(Arrays.toString(pat.getImageByteArray())));
                    }
                    bytes = sb.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If the encoding fails, the request is sent with a null body.
                    bytes = null;
                }
                return bytes;
            }
        };
        // Sending is asynchronous: this method returns before any callback runs.
        this.conexao.addToRequestQueue(request);
        Log.i("RESPOSTA Atualiza", request.toString());
    }
}
