/*
 * Talks to a reservation API: it fetches the dates on which a resource can be booked, fetches the
 * periods offered on one date, and submits a new reservation. Each call queues a Volley request
 * carrying the NIU header from Preferencias and reports back asynchronously. Dates and periods go
 * to the Activity given to the constructor through InfoDatasResposta; the booking outcome goes to
 * the InfoCadastroResposta passed with that call, while booking errors still go to the Activity.
 * Dates arrive as day/month/year strings and are turned into GregorianCalendar objects before
 * delivery.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Reserva.Periodo;
import com.ixmedor.condoprosupervisao.Reserva.Reserva;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicoPatrimonioDatas {

    private Conexao conexao;
    private InfoDatasResposta infoDatasResposta;

    /**
     * The Activity must implement InfoDatasResposta; otherwise this cast throws
     * ClassCastException.
     */
    public ServicoPatrimonioDatas(Activity activity) {
        conexao = Conexao.getInstance(activity.getApplicationContext());
        infoDatasResposta = (InfoDatasResposta)activity;
    }

    public void ObtemDatasDisponiveis(final String codAdm, final String codCond, final int controle){
        String url = "https://api.servico.example/api/Reserva/ObtemDatasDisponiveisPeriodo";
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        // Gson reads the reply as a JSON array of strings, and an empty reply
                        // yields null. "[]" parses without error but is caught by the length
                        // check, since it has only two characters.
                        String[] datas = new Gson().fromJson(resposta, String[].class);
                        // Both checks send no-date replies to DatasIndisponiveis instead of
                        // delivering an empty list.
                        if(datas != null && resposta.length() >= 3) {
                            ArrayList<GregorianCalendar> arrayList = new ArrayList<>(datas.length);
                            for (String data : datas) {
                                // Each entry is split on "/" and read as day/month/year, the month
                                // made 0-based as Calendar wants it. An entry with fewer than two
                                // slashes, or with non-numeric parts, throws here.
                                arrayList.add(new GregorianCalendar(Integer.valueOf(data.split("/")[2]),
                                        Integer.valueOf(data.split("/")[1]) - 1, Integer.valueOf(data.split("/")[0])));
                            }
                            // Dates are delivered in the order the server sent them.
                            infoDatasResposta.DatasAtualizados(arrayList);
                        }else {
                            infoDatasResposta.DatasIndisponiveis();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A missing response or any status other than 200, such as 404 or 500, is
                    // reported as SemConexao. Only an error that carries a 200 response reaches
                    // ServicoErro.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // sem resposta de rede (ex.: sem conexão) também conta como falta de conexão
                        if(error.networkResponse == null || error.networkResponse.statusCode != 200) infoDatasResposta.SemConexao();
                        else infoDatasResposta.ServicoErro();
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Today's date, in the device's default time zone, is sent as dd/MM/yyyy with
                // two-digit day and month, the same pattern the reply is parsed with.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String data = sdf.format(Calendar.getInstance(Locale.getDefault()).getTime());
                byte[] body = null;
                try {
                    // Builds a form body of four fields; with controle 3, for example, it reads
                    // codCond=...&codAdm=...&controle=3&data=....
                    String json = String.format("codCond=%s&codAdm=%s&controle=%d&data=%s",
                            codCond, codAdm, controle, data);
                    body = json.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the periods for one resource on one date with a GET request whose parameters sit in
     * the query string. dataReserva is inserted as given, so the caller supplies it already in the
     * format the server expects.
     */
    public void GetPeriodosRecurso(String codAdm, String codCond, int controle, String dataReserva, final int indice){

        String metodo = String.format("Reserva/GetPeriodosRecurso?codAdm=%s&codCond=%s&controle=%d&dataReserva=%s",
                codAdm, codCond, controle, dataReserva);
        String url = "https://api.servico.example/api/" + metodo;

        // JsonObjectRequest parses the reply as a JSON object before the listener runs. A reply
        // that is not a JSON object arrives as an error instead and is reported as ServicoErro.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Type listaPeriodos = new TypeToken<List<Periodo>>() {
                }.getType();
                JSONArray jsonArray;
                try {
                    // A missing Periodos key throws JSONException and is reported as ServicoErro,
                    // the same callback used for network failures, so this method never calls
                    // SemConexao.
                    jsonArray = response.getJSONArray("Periodos");
                    ArrayList<Periodo> periodos = new Gson().fromJson(jsonArray.toString(), listaPeriodos);
                    infoDatasResposta.PeriodosAtualizados(periodos);
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoDatasResposta.ServicoErro();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                infoDatasResposta.ServicoErro();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                return params;
            }
        };
        conexao.addToRequestQueue(jsonRequest);
    }

    /**
     * Creates the reservation that NovaDataReservaAcitivity prepared: the reply text "true" means it
     * was stored as requested. A failed request goes to SemConexao or ServicoErro as in
     * ObtemDatasDisponiveis.
     */
    public void CadastrarReserva(final InfoCadastroResposta infoCadastroResposta, final String codAdm, final String codCond, final Reserva reserva){
        String url = "https://api.servico.example/api/Reserva/CadastrarReserva";
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resposta) {
                        // Boolean.parseBoolean returns true only for the text true, in any letter
                        // case. Any other reply, including true wrapped in JSON quotes or an empty
                        // body, counts as not stored.
                        infoCadastroResposta.ReservaCadastrada(Boolean.parseBoolean(resposta));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the listener passed in gets no call, so a caller waiting on
                        // ReservaCadastrada must also handle the Activity's SemConexao and
                        // ServicoErro.
                        if(error.networkResponse == null || error.networkResponse.statusCode != 200) infoDatasResposta.SemConexao();
                        else infoDatasResposta.ServicoErro();
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(1);
                params.put("NIU", Preferencias.getNIU());
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // Only unidade is URL-encoded. cienteForaPeriodo is formatted with %d, so its
                    // getter must return an integer type, or format throws
                    // IllegalFormatConversionException.
                    String form = String.format("codCond=%s&codAdm=%s&controle=%s&periodo=%s&dataReserva=%s&unidade=%s&usuario=%s&cienteForaPeriodo=%d",
                            codCond, codAdm, reserva.getPatrimonio_controle(), reserva.getPeriodo_controle(),
                            reserva.getDataReserva(), URLEncoder.encode(reserva.getUnidade(), "utf-8"),
                            reserva.getUsuario_ID(), reserva.getCienteForaPeriodoCondoProSupervisao());
                    body = form.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }
        };
        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Implemented by the Activity passed to the constructor. It receives the results of the dates
     * and periods requests and the errors of all three requests in this class.
     */
    public interface InfoDatasResposta{
        void DatasAtualizados(ArrayList<GregorianCalendar> datasDisponiveis);
        void DatasIndisponiveis();
        void PeriodosAtualizados(ArrayList<Periodo> periodos);
        void ServicoErro();
        void SemConexao();
    }

    /**
     * Supplied with each CadastrarReserva call and used only for that call's successful reply.
     */
    public interface InfoCadastroResposta{
        void ReservaCadastrada(boolean cadastrada);
    }
}
