/*
 * Runs the reservation and resource endpoints. Each public method queues one Volley request on the
 * shared Conexao and sends the parsed reply to the Activity through InfoReservaResposta, except
 * for cancellation reasons, which are only saved to Preferencias. List queries decode a JSON array
 * of Reserva. Status changes post the reservation, user, device IP and a status value, and read
 * back a boolean. GetListPatrimonios then starts one image download per resource, saves each
 * bitmap under Pictures, and counts finished downloads so that PatrimoniosProntos fires once all
 * have answered.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Reserva.Reserva;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicoReserva {
    private Activity activity;
    private Gson gson;
    /**
     * Counts image requests that have finished, successfully or not, for the current resource
     * list. It is reset in GetListPatrimonios and compared with the size of
     * Condominio.patrimonios.
     */
    private int total_patrimonios = 0;
    /**
     * Holds a folder path with a trailing slash. CriarAlbumADM writes it and SalvarFoto reads it,
     * so the folder must be prepared before each save.
     */
    private String enrecolocal;
    private Conexao conexao;
    private InfoReservaResposta infoReservaResposta;
    private ArrayList<Patrimonio> patrimoniosOrdenados;
    private Comparator<Reserva> reservaComparator = new Comparator<Reserva>() {
        @Override
        public int compare(Reserva reserva, Reserva reserva1) {
            return reserva.getControle() - reserva1.getControle();
        }
    };

    public ServicoReserva(Activity activity){
        this.activity = activity;
        this.gson = new Gson();
        this.conexao = Conexao.getInstance(activity.getApplicationContext());
        // The Activity must implement InfoReservaResposta, or this cast throws ClassCastException
        // when the service is built.
        infoReservaResposta = (InfoReservaResposta) activity;
    }
    /**
     * é responsável por requisitar as reservas ao servidor e passar uma lista
     * contendo todas as reservas para a activity
     * */
    public void ObtemPendentes(final String codAdm, final String codCond, final int controle){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                String.format("%sReserva/ObtemPendentes", "https://api.example/api/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gson builds a List TypeToken as an ArrayList, so the result fits this
                        // variable. trimToSize drops spare capacity before the list is handed
                        // over.
                        ArrayList<Reserva> lista = gson.fromJson(response, new TypeToken<List<Reserva>>(){}.getType());
                        lista.trimToSize();
                        infoReservaResposta.PendentesSucesso(lista);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "ObtemPendentes falhou");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // For codCond 12, codAdm 3 and controle 0 the body is
                // codCond=12&codAdm=3&controle=0; codCond comes first even though codAdm is the
                // first parameter.
                String request = String.format("codCond=%s&codAdm=%s&controle=%d", codCond, codAdm, controle);

                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same form body and array decoding as ObtemPendentes, against the
     * solicited-reservations endpoint, and delivers to SolicitadasSucesso.
     */
    public void ObtemSolicitadas(final String codAdm, final String codCond, final int controle){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                String.format("%sReserva/ObtemSolicitadas", "https://api.example/api/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Reserva> lista = gson.fromJson(response, new TypeToken<List<Reserva>>(){}.getType());
                        lista.trimToSize();
                        infoReservaResposta.SolicitadasSucesso(lista);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "ObtemSolicitadas falhou");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String request = String.format("codCond=%s&codAdm=%s&controle=%d", codCond, codAdm, controle);

                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Posts status 3 to AlteraStatusReservaMobile with the reservation id, its user, the device IP
     * from Conexao and the URL-encoded reason. The reply text is read as a boolean.
     */
    public void CancelarReserva(final Reserva reserva){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                String.format("%sReserva/AlteraStatusReservaMobile", "https://api.example/api/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Boolean.parseBoolean gives true only for the text true, in any letter
                        // case. Any other reply, including an empty one, reports false together
                        // with the same Reserva.
                        infoReservaResposta.ReservaCancelada(Boolean.parseBoolean(response), reserva);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "CancelarReserva falhou");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Only Motivo passes through codificaCampo, so the reason Sem luz is sent as
                // Sem+luz. A null reason becomes the text null in the body.
                String request = String.format("IP=%s&Usuario=%s&status=3&Motivo=%s&Reserva=%s",
                        Conexao.getCurrentIp(), reserva.getUsuario_ID(), codificaCampo(reserva.getMotivo()), reserva.getIdReserva());
                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Works like CancelarReserva but posts status 1 with an empty Motivo to AlteraStatusReserva,
     * and reports to ReservaConfirmada.
     */
    public void ConfirmarReserva(final Reserva reserva){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                String.format("%sReserva/AlteraStatusReserva", "https://api.example/api/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        infoReservaResposta.ReservaConfirmada(Boolean.parseBoolean(response), reserva);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "ConfirmarReserva falhou");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String request = String.format("IP=%s&Usuario=%s&status=1&Motivo=%s&Reserva=%s",
                        Conexao.getCurrentIp(), reserva.getUsuario_ID(), "", reserva.getIdReserva());
                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Posts status 4 with an empty Motivo to the same endpoint as ConfirmarReserva. Only the
     * status value and the callback differ.
     */
    public void ReservaRealizada(final Reserva reserva){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                String.format("%sReserva/AlteraStatusReserva", "https://api.example/api/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        infoReservaResposta.ReservaRealizada(Boolean.parseBoolean(response), reserva);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "Reserva realizada falhou");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String request = String.format("IP=%s&Usuario=%s&status=4&Motivo=%s&Reserva=%s",
                        Conexao.getCurrentIp(), reserva.getUsuario_ID(), "", reserva.getIdReserva());
                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same form body and array decoding as ObtemPendentes, against the history endpoint.
     */
    public void ObtemHistorico(final String codAdm, final String codCond, final int controle){
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST,
                "https://api.example/api/" + "Reserva/ObtemHistorico",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<Reserva> lista = gson.fromJson(response,
                                new TypeToken<List<Reserva>>(){}.getType());
                        lista.trimToSize();
                        infoReservaResposta.HistoricoSucesso(lista);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoReservaResposta.RequestFalhou(error, "ObtemHistorico falhou");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String request = String.format("codCond=%s&codAdm=%s&controle=%d", codCond, codAdm, controle);

                byte[] body = null;
                try {
                    body = request.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Stores the raw reply text in Preferencias. No InfoReservaResposta callback is made on
     * success or on failure.
     */
    public void ObtemMotivos(final String codAdm, final String codCond, String Ip){
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST,
                "https://api.example/api/" + "Reserva/ObtemMotivoCancelamento", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Preferencias.setMotivos(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Unlike the other requests this body is JSON, with controle fixed at 0, for
                // example {"codCond":"12","codAdm":"3","controle":0}.
                JsonObject jCorpo = new JsonObject();
                jCorpo.addProperty("codCond", codCond);
                jCorpo.addProperty("codAdm", codAdm);
                jCorpo.addProperty("controle", 0);
                return jCorpo.toString().getBytes();
            }
        };
        conexao.addToRequestQueue(request);
    }

    /**
     * Sends a GET with codAdm and codCond in the query string. This request does not override
     * getHeaders.
     */
    public void GetListPatrimonios(String codAdm, String codCond){
        CustomStringRequest request = new CustomStringRequest(Request.Method.GET,
                "https://api.example/api/" + String.format("Reserva/GetListRecursosDetalhados?codAdm=%s&codCond=%s", codAdm, codCond), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("RESPOSTA Patrimonios", response);
                try {
                    // The reply is stored first, and the static Condominio.patrimonios is then
                    // reloaded from Preferencias, which is the list the image callbacks compare
                    // against. The counter is reset before any image is queued so that this batch
                    // counts from zero.
                    Preferencias.setPatrimonios(response);
                    Condominio.patrimonios = Preferencias.getPatrimonios();
                    total_patrimonios = 0;
                    for (Patrimonio patrimonio : Condominio.patrimonios){
                        // The saved file name is the description after Patrimonio.ESCAPE, and the
                        // download URL comes from the same item.
                        String nome_imagem = Patrimonio.ESCAPE(patrimonio.getDescricao());
                        ObtemImagemPatrimonio(patrimonio.getImagem(),String.format("%s",nome_imagem));
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    infoReservaResposta.RequestFalhou(null, "Nenhum patrimônio cadastrado");
                }
            }
        }, new Response.ErrorListener() {
            // A failure of the list request itself is only printed, and the Activity gets no
            // callback.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        conexao.addToRequestQueue(request);
    }

    /**
     * Downloads one resource image and saves it as JPEG. Both listeners increment
     * total_patrimonios, so with three resources where one download fails, the third finished
     * reply of either kind triggers PatrimoniosProntos once.
     */
    public void ObtemImagemPatrimonio(String url, final String nome_imagem) {
        // Removing backslashes turns JSON-escaped \/ sequences into plain slashes. A width and
        // height of 0 ask Volley for the bitmap without scaling.
        ImageRequest imageRequest = new ImageRequest(url.replace("\\",""), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    CriarAlbumADM();
                    SalvarFoto(response, nome_imagem);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                total_patrimonios++;
                if (total_patrimonios == Condominio.patrimonios.size()) {
                    infoReservaResposta.PatrimoniosProntos();
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                total_patrimonios++;
                if (total_patrimonios == Condominio.patrimonios.size()){
                    infoReservaResposta.PatrimoniosProntos();
                }
            }
        });
        conexao.addToRequestQueue(imageRequest);
    }

    /**
     * Creates Pictures/<app name>/Patrimonios on shared storage if it is absent and records its
     * path in enrecolocal. The result of mkdirs is ignored, so a missing folder shows up later as
     * an IOException when SalvarFoto opens the file.
     */
    private File CriarAlbumADM() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.format("%s/Patrimonios", activity.getString(R.string.app_name)));
        file.mkdirs();
        enrecolocal = file.getPath() + "/";
        return file;
    }

    /**
     * URL-encodes a form value as UTF-8, so spaces become + and accented letters become percent
     * sequences. A null value is returned as null.
     */
    private static String codificaCampo(String valor) {
        if (valor == null) {
            return null;
        }
        try {
            return URLEncoder.encode(valor, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return valor;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to enrecolocal plus nome plus .jpeg and replaces
     * any earlier file of that name. enrecolocal must already be set by CriarAlbumADM.
     */
    private void SalvarFoto(Bitmap bitmap, String nome) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(enrecolocal + nome + ".jpeg");
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        fileOutputStream.close();
    }

    /**
     * Implemented by the Activity given to the constructor. Each request that reports failures
     * shares RequestFalhou, whose error argument is null when the resource list could not be read.
     */
    public interface InfoReservaResposta{
        void PendentesSucesso(ArrayList<Reserva> pendentes);
        void SolicitadasSucesso(ArrayList<Reserva> solicitadas);
        void HistoricoSucesso(ArrayList<Reserva> historico);
        void RequestFalhou(VolleyError error, String msg);
        void ReservaCancelada(boolean cancelada, Reserva reserva);
        void ReservaConfirmada(boolean confirmada, Reserva reserva);
        void ReservaRealizada(boolean realizada, Reserva reserva);
        void PatrimoniosProntos();
    }

}
