/*
 * Sends and fetches message records for the signed-in user over form-encoded POSTs and passes the
 * results to the hosting Context through InfoMensagemResposta. EnviarMensagens posts one new
 * message. ObtemMensagensNovas fetches messages after a control number, splits out the newer ones
 * as push candidates and saves the highest number seen in Preferencias. ObtemMensagens fetches up
 * to 15 messages on its own short-lived request queue. Replies are parsed with Gson into lists of
 * Mensagem, and every request carries the stored NIU header.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Mensagem.Mensagem;
import com.ixmedor.condoprosupervisao.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServicoMensagem {
    public static int CONTROLE_MENSAGEM_ATUAL = 0;
    private Conexao conexao;
    private Context context;
    private InfoMensagemResposta infoMensagemResposta;

    /**
     * A single reply to ObtemMensagensNovas can trigger both MensagensPush and MensagensNovas,
     * always in that order; NenhumaMensgem means the reply held nothing to show.
     */
    public interface InfoMensagemResposta {
        void ErroNoServico(String mensagem);

        void MensagemEnviada(boolean enviada);

        void MensagensAtualizadas(ArrayList<Mensagem> mensagens);

        void MensagensNovas(ArrayList<Mensagem> mensagens);

        void MensagensPush(ArrayList<Mensagem> mensagens);

        void NenhumaMensgem();

        void ToolbarPush(ArrayList<Mensagem> mensagens);
    }

    /**
     * Each constant carries the one-letter code that EnviarMensagens sends as TipoChamado.
     */
    public enum TIPOCHAMADO {
        PORTARIA("Z"),
        ICONDOMINIO("W");
        
        String tipo_chamado;

        private TIPOCHAMADO(String s) {
            this.tipo_chamado = s;
        }
    }

    public ServicoMensagem(Context context) {
        this.conexao = Conexao.getInstance(context.getApplicationContext());
        this.context = context;
        try {
            // The Context must implement InfoMensagemResposta, otherwise construction fails with a
            // ClassCastException.
            this.infoMensagemResposta = (InfoMensagemResposta) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InfoCondominioResposta");
        }
    }

    public void EnviarMensagens(final String idUser, final String Conteudo, final String Assunto, final String tema, final String grupo, final String UndForm, final TIPOCHAMADO tipochamado) {
        CustomStringRequest customStringRequest = new CustomStringRequest(1, "https://dados.exemplo.example/api/Recados/InsertRecadoMobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
                // any other reply, such as "1" or a JSON object, counts as not sent.
                ServicoMensagem.this.infoMensagemResposta.MensagemEnviada(Boolean.parseBoolean(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Transport errors are reduced to a localized message; the VolleyError itself is
                // not passed on.
                ServicoMensagem.this.infoMensagemResposta.ErroNoServico(ServicoMensagem.this.context.getString(R.string.falha_conexao));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bytes = null;
                try {
                    // OrigemChamado is fixed, and the current IP is read when the body is built, not
                    // when the method is called. Free text is encoded so it cannot break the other
                    // fields.
                    String format = String.format("idUser=%s&Conteudo=%s&Assunto=%s&tema=%s&grupo=%s&UndForm=%s&OrigemChamado=IZ&IpRequest=%s&TipoChamado=%s", new Object[]{idUser, URLEncoder.encode(Conteudo, "utf-8"), URLEncoder.encode(Assunto, "utf-8"), tema, grupo, UndForm, Conexao.getCurrentIp(), tipochamado.tipo_chamado});
                    Log.i("ENVIAR MSGREQUEST BODY", format);
                    return format.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return bytes;
                }
            }
        };
        this.conexao.addToRequestQueue(customStringRequest);
    }

    public void ObtemMensagensNovas(final String codAdm, final String ci, final int controle) {
        CustomStringRequest customStringRequest = new CustomStringRequest(1, "https://dados.exemplo.example/api/Recados/ObtemMensagensNovas", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null reply, or one of two characters or fewer such as "[]", counts as no
                // messages and is not parsed.
                if (response != null && response.length() > 2) {
                    // c starts at the caller's control number and rises each time a newer message
                    // is taken.
                    int c = controle;
                    ArrayList<Mensagem> lista = (ArrayList) new Gson().fromJson(response, new TypeToken<List<Mensagem>>() {
                    }.getType());
                    if (lista == null) {
                        ServicoMensagem.this.infoMensagemResposta.NenhumaMensgem();
                        return;
                    }
                    lista.trimToSize();
                    // Only the first two entries are compared: a list that starts in descending
                    // order is reversed, so the scan below sees ascending control numbers.
                    if (lista.size() >= 2 && ((Mensagem) lista.get(0)).getNumControle() > ((Mensagem) lista.get(1)).getNumControle()) {
                        Collections.reverse(lista);
                    }
                    // Mensagens com controle acima do último conhecido são enviadas como push
                    ArrayList<Mensagem> recebidas = new ArrayList();
                    // Example: with controle 5 and control numbers 9, 8, 3, the list is reversed
                    // to 3, 8, 9; 3 is skipped, 8 and 9 are taken, and c ends at 9. Because c
                    // advances, each later entry must beat the previous pick, not just the
                    // starting number.
                    Iterator it = lista.iterator();
                    while (it.hasNext()) {
                        Mensagem mensagem = (Mensagem) it.next();
                        int controle_atual = mensagem.getNumControle();
                        if (controle_atual > c) {
                            recebidas.add(mensagem);
                            c = controle_atual;
                        }
                    }
                    // The highest control number seen is saved even when nothing was new; in that
                    // case it stays equal to controle.
                    Preferencias.setMensagemControle(c);
                    if (recebidas.size() > 0) {
                        ServicoMensagem.this.infoMensagemResposta.MensagensPush(recebidas);
                    }
                    // The full list, possibly reversed, reaches MensagensNovas after any push
                    // callback.
                    ServicoMensagem.this.infoMensagemResposta.MensagensNovas(lista);
                    return;
                }
                ServicoMensagem.this.infoMensagemResposta.NenhumaMensgem();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ServicoMensagem.this.infoMensagemResposta.ErroNoServico(ServicoMensagem.this.context.getString(R.string.falha_conexao));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Asks for up to 10000 messages after controle; ci is sent as codCond and codAdm
                // as codAdm.
                String format = String.format("codCond=%s&codAdm=%s&controle=%d&quantidade=%s", new Object[]{ci, codAdm, Integer.valueOf(controle), Integer.valueOf(10000)});
                byte[] bytes = null;
                try {
                    return format.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return bytes;
                }
            }
        };
        this.conexao.addToRequestQueue(customStringRequest);
    }

    public void ObtemMensagens(final String codAdm, final String ci, final int controle) {
        // Each call creates a fresh RequestQueue instead of using the shared Conexao, and both
        // callbacks stop it so its threads do not linger.
        final RequestQueue queue = Volley.newRequestQueue(this.context);
        StringRequest request = new StringRequest(1, "https://dados.exemplo.example/api/Recados/ObtemMensagens", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                Log.d("onResponse", response);
                ArrayList<Mensagem> listaMensagens = (ArrayList) new Gson().fromJson(response, new TypeToken<List<Mensagem>>() {
                }.getType());
                // An empty list triggers the "no more messages" error and is still passed to
                // MensagensAtualizadas. A null result, such as the reply "null", triggers neither
                // callback.
                if (listaMensagens != null && listaMensagens.size() == 0) {
                    ServicoMensagem.this.infoMensagemResposta.ErroNoServico(ServicoMensagem.this.context.getString(R.string.naoExisteMaisMensagens));
                }
                if (listaMensagens != null) {
                    ServicoMensagem.this.infoMensagemResposta.MensagensAtualizadas(listaMensagens);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                ServicoMensagem.this.infoMensagemResposta.ErroNoServico(ServicoMensagem.this.context.getString(R.string.falha_conexao));
                // When the server sent an error body, it is logged as text decoded with the
                // platform's default charset.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.i("log error", new String(error.networkResponse.data));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The parameters match ObtemMensagensNovas, but the quantity is limited to 15.
                String params = String.format("codCond=%s&codAdm=%s&controle=%d&quantidade=%s", new Object[]{ci, codAdm, Integer.valueOf(controle), Integer.valueOf(15)});
                byte[] bytesBody = null;
                try {
                    bytesBody = params.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return bytesBody;
            }
        };
        // Caching is off, so every call reaches the server. The timeout starts at 10000 ms and,
        // with Volley's backoff multiplier of 1.0, doubles on each of up to 2 retries: 10 s, 20 s,
        // then 40 s.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        queue.add(request);
    }
}
