/*
 * Fetches Patrimonio lists, groups and search results from a remote service with Volley POST
 * requests and hands the parsed results back to the hosting Context through the IPatrimonio
 * callbacks. Every request sends the NIU from Preferencias and a fixed IdCond header. Each
 * successful reply is read as a JSON object whose "Resultado" array Gson turns into Patrimonio
 * objects; these are stored in the shared patrimonios field before the callback fires. Search
 * results also trigger one image download per item, and each downloaded bitmap is written as a
 * JPEG named after the item's controle into a Patrimonios folder under the public Pictures
 * directory. The parameterless image method reuses whatever list the last reply stored.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one Context, which must implement IPatrimonio. The public methods only
 * queue requests and return nothing; replies, errors and empty results reach that Context through
 * its callbacks.
 */
public class ServicoPatrimonio{

    /**
     * Used for string resources: the erro_servico message and the app_name that names the picture
     * folder.
     */
    private Context context;
    private IPatrimonio iPatrimonio;
    private Conexao conexao;
    /**
     * The last list parsed by any of the four list requests. Each new reply replaces it, and
     * ObtemImagemPatrimonio() iterates it, so it stays null until a reply has been parsed.
     */
    private ArrayList<Patrimonio> patrimonios;

    public ServicoPatrimonio(Context context){
        this.context = context;
        conexao = Conexao.getInstance(context.getApplicationContext());
        try {
            // The cast ties the callbacks to the caller. A Context that does not implement
            // IPatrimonio fails here with a ClassCastException, not later when a reply arrives.
            iPatrimonio = (IPatrimonio) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement InfoCondominioResposta");
        }
    }

    public void ObtemListaPatrimonios(final int controle) {
        String METODO = "PatrimoniosPeloPai";
        String url = String.format("%s%s", "https://portarias.servico.example/izelador/", METODO);
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        Log.i("Lista Patrimonios", resposta);
                        // Replies of two characters or fewer count as no data. An empty array "[]"
                        // or an empty object "{}" has length 2, so it goes to RetornoVazio without
                        // being parsed.
                        if (resposta.length() > 2) {
                            try {
                                JSONObject JsonObj = new JSONObject(resposta);
                                // getJSONArray throws JSONException if the reply is not a JSON
                                // object or has no "Resultado" key. The catch below reports that
                                // as ErroNoServico with its own message.
                                JSONArray jsonArray = JsonObj.getJSONArray("Resultado");
                                Gson gson = new Gson();
                                // The TypeToken keeps the element type List<Patrimonio> at run
                                // time, so Gson builds Patrimonio objects instead of maps. The
                                // result is assigned to the shared field before the callback sees
                                // it.
                                patrimonios = gson.fromJson(jsonArray.toString(), new TypeToken<List<Patrimonio>>() {}.getType());
                                iPatrimonio.ListaPatrimoniosAtualizada(patrimonios);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iPatrimonio.ErroNoServico(new VolleyError("Os patrimônios foram cadastrados de forma incorreta."));
                            }
                        } else {
                            iPatrimonio.RetornoVazio("Nenhum patrimônio encontrado.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Lista Patrimonios", error.toString());
                        error.printStackTrace();
                        // Any transport or HTTP error becomes a new VolleyError carrying the app's
                        // erro_servico string. The callback therefore receives a displayable
                        // message instead of the original error.
                        iPatrimonio.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same two headers go on every request of this class: NIU is read from
                // Preferencias when the request is sent, and IdCond is a fixed value.
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                params.put("IdCond", "17332");
                Log.i("Patrimonios HEADER", params.keySet().toString());
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // The body is a single form-style pair, so controle 42 is sent as
                    // "controle=42". UTF-8 is always supported by Java, so the catch does not
                    // normally run and the body is not null.
                    String json = String.format("controle=%d", controle);
                    Log.i("Lista Patrimonios BODY", json);
                    body = json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        // Queuing is asynchronous: the method returns at once, and results arrive only through the
        // listeners above.
        conexao.addToRequestQueue(stringRequest);
        Log.i(getClass().getName(), stringRequest.toString());
    }

    public void ObtemPatrimoniosPorGrupo(final String grupo){
        String METODO = "PatrimoniosPorGrupo";
        String url = String.format("%s%s", "https://portarias.servico.example/izelador/", METODO);
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        Log.i("Patrimonios Por Grupo", resposta);
                        // Uses the same two-character rule as the full list: a reply of "[]" means
                        // no group matched and leads to RetornoVazio.
                        if(resposta.length() > 2){
                            try {
                                JSONObject JsonObj = new JSONObject(resposta);
                                JSONArray jsonArray = JsonObj.getJSONArray("Resultado");
                                Gson gson = new Gson();
                                patrimonios = gson.fromJson(jsonArray.toString(), new TypeToken<List<Patrimonio>>() {}.getType());
                                iPatrimonio.ListaPatrimoniosAtualizada(patrimonios);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iPatrimonio.ErroNoServico(new VolleyError("Erro na leitura dos dados."));
                            }
                        }else {
                            iPatrimonio.RetornoVazio("Nenhum grupo encontrado.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Patrimonios Por Grupo", error.toString());
                        error.printStackTrace();
                        iPatrimonio.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                params.put("IdCond", "17332");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // The group name is URL-encoded so that spaces or ampersands cannot break the
                    // form. For example, "Area Comum" is sent as "grupo=Area+Comum".
                    String json = String.format("grupo=%s", URLEncoder.encode(grupo, "utf-8"));
                    Log.i("Patrimonios Por Grupo", json);
                    body = json.getBytes("utf-8");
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
     * Requests the group list. It sends no body; the reply's Resultado array is still parsed into
     * Patrimonio objects, but it is passed to ListaGruposAtualizada instead of
     * ListaPatrimoniosAtualizada.
     */
    public void ObtemListaGrupos() {
        String METODO = "Grupos";
        String url = String.format("%s%s", "https://portarias.servico.example/izelador/", METODO);
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        Log.i("Listar Grupos", resposta);
                        if (resposta.length() > 2) {
                            try {
                                JSONObject JsonObj = new JSONObject(resposta);
                                JSONArray jsonArray = JsonObj.getJSONArray("Resultado");
                                Gson gson = new Gson();
                                patrimonios = gson.fromJson(jsonArray.toString(), new TypeToken<List<Patrimonio>>() {}.getType());
                                iPatrimonio.ListaGruposAtualizada(patrimonios);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iPatrimonio.ErroNoServico(new VolleyError("As referências não foram cadastradas de forma correta."));
                            }
                        } else {
                            iPatrimonio.RetornoVazio("Nenhuma referência encontrada.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("RESPOSTA UNIDADES", error.toString());
                        error.printStackTrace();
                        iPatrimonio.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                params.put("IdCond", "17332");
                return params;
            }
        };
        conexao.addToRequestQueue(stringRequest);
        Log.i(getClass().getName(), stringRequest.toString());
    }

    public void BuscarPatrimonios(final String busca) {
        String METODO = "BuscaPatrimonio";
        String url = String.format("%s%s", "https://portarias.servico.example/izelador/", METODO);
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        Log.i("Busca Patrimonio", resposta);
                        if (resposta.length() > 2) {
                            try {
                                JSONObject JsonObj = new JSONObject(resposta);
                                JSONArray jsonArray = JsonObj.getJSONArray("Resultado");
                                Gson gson = new Gson();
                                patrimonios = gson.fromJson(jsonArray.toString(), new TypeToken<List<Patrimonio>>() {}.getType());
                                // The caller receives the results before any image is fetched.
                                iPatrimonio.ResultadoBuscaPatrimonio(patrimonios);
                                // Queues one image request per result; each request saves its file
                                // under that result's controle.
                                for(Patrimonio p : patrimonios) ObtemImagemPatrimonio(p.getFotoUrl(), p.getControle());
                                // PatrimoniosProntos fires as soon as the image requests are
                                // queued, not when they finish, so the image files may not exist
                                // on disk yet when it is called.
                                iPatrimonio.PatrimoniosProntos();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iPatrimonio.ErroNoServico(new VolleyError("As referências não foram cadastradas de forma correta."));
                            }
                        } else {
                            iPatrimonio.RetornoVazio("Nenhuma referência encontrada.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Busca Patrimonio", error.toString());
                        error.printStackTrace();
                        iPatrimonio.ErroNoServico(new VolleyError(context.getString(R.string.erro_servico)));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                params.put("IdCond", "17332");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // The search text goes in a Texto field and is URL-encoded the same way as the
                    // group name.
                    String json = String.format("Texto=%s", URLEncoder.encode(busca, "utf-8"));
                    Log.i("Busca Patrimonio BODY", json);
                    body = json.getBytes("utf-8");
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
     * Downloads one image at full size and saves it to disk; a maximum width and height of 0 mean
     * no downscaling in Volley. Download and save failures are only logged, and no callback
     * reports them.
     */
    public void ObtemImagemPatrimonio(final String url_img, final int controle){
        ImageRequest imageRequest = new ImageRequest(url_img.replace("\\","").replace(" ","%20"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    // CriarAlbumADM must run before SalvarFoto, because it sets enrecolocal, the
                    // folder path that SalvarFoto writes into.
                    CriarAlbumADM();
                    SalvarFoto(bitmap, controle);
                    Log.i(getClass().getName(), "Foto ok");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IMAGE", "url: " + url_img);
                error.printStackTrace();
            }
        });
        conexao.addToRequestQueue(imageRequest);
        Log.i(getClass().getName(), imageRequest.toString());
    }

    /**
     * Downloads the image of every item in the last parsed list and stores each bitmap on its
     * Patrimonio. It uses each URL as given, without the cleanup done by the overload above, and
     * may be called only after a list reply has filled patrimonios.
     */
    public void ObtemImagemPatrimonio(){

        // Declaring p final lets each listener keep its own Patrimonio. Requests complete in any
        // order, so images attach to their items as they arrive.
        for(final Patrimonio p : patrimonios) {
            ImageRequest imageRequest = new ImageRequest(p.getFotoUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    try {
                        CriarAlbumADM();
                        SalvarFoto(bitmap, p.getControle());
                        Log.i(getClass().getName(), "Foto ok");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed save is reported, but the bitmap is still attached below, so
                        // the item carries its image even when no file was written.
                        iPatrimonio.ErroNoServico(new VolleyError("Não foi possível salvar a imagem."));
                    }
                    p.setImg(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("IMAGE", "url: " + p.getFotoUrl());
                    error.printStackTrace();
                }
            });
            conexao.addToRequestQueue(imageRequest);
            Log.i(getClass().getName(), imageRequest.toString());
        }
    }

    /**
     * Builds Pictures/<app_name>/Patrimonios under public external storage. mkdirs returns false
     * when the folder already exists, so "pasta falhou" is also logged on every call after the
     * first; the path is set either way.
     */
    private File CriarAlbumADM() {
        String nomePasta = context.getString(R.string.app_name);
        File f_path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                String.format("%s/Patrimonios", nomePasta));
        if (f_path.mkdirs()) {
            Log.e("FOTO", "pasta criada");
        } else {
            Log.e("FOTO", "pasta falhou");
        }
        // The trailing slash lets SalvarFoto append the file name directly.
        enrecolocal = f_path.getPath() + "/";
        return f_path;
    }

    /**
     * The folder path with a trailing slash, set by CriarAlbumADM; it is null until that method
     * has run once.
     */
    private String enrecolocal;
    /**
     * Writes <contador>.jpeg at JPEG quality 80, so controle 7 becomes .../Patrimonios/7.jpeg. A
     * later save for the same controle overwrites the file.
     */
    private void SalvarFoto(Bitmap bitmap, int contador) throws IOException {
        FileOutputStream fotoTirada = new FileOutputStream(enrecolocal + contador + ".jpeg");
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fotoTirada);
        fotoTirada.close();
    }

    /**
     * The Context must implement these callbacks to receive replies. ErroNoServico carries a
     * ready-to-show message instead of the original error.
     */
    public interface IPatrimonio {
        void ErroNoServico(VolleyError volleyError);
        void ListaPatrimoniosAtualizada(ArrayList<Patrimonio> patrimonios);
        void RetornoVazio(String mensagem);
        void ListaGruposAtualizada(ArrayList<Patrimonio> patrimonios);
        void ResultadoBuscaPatrimonio(ArrayList<Patrimonio> patrimonios);
        void PatrimoniosProntos();
    }
}
