/*
 * Refreshes timeline and unit data from two form-encoded POSTs that carry the NIU header, with the
 * Activity given to the constructor acting as the listener. ObtemLinhaTempoCondominio hands the
 * parsed Diario list to the listener and then syncs the entries on a pool thread, keeping the
 * highest RESERVA control. ObtemUnidadesCondominio replaces every stored Unidade on a pool thread
 * and reports back on the main thread. Both requests report network failures as
 * AtualizacaoErro(null).
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixmedor.condoprosupervisao.Diario.Diario;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicoAtualizacao {

    private Conexao conexao;
    private InfoTimeLineResposta infoTimeLineResposta;
    /**
     * One Gson instance serves both the main-thread timeline parse and the background unit parse;
     * Gson instances are thread-safe.
     */
    private Gson gson = new Gson();

    public interface InfoTimeLineResposta {
        void LinhaDoTempoAtualizada(ArrayList<Diario> diarioList);
        void LinhaDoTempoJaExiste();
        void UnidadesAtualizadas();
        void AtualizacaoErro(String erro);
    }

    public ServicoAtualizacao(Activity activity) {

        conexao = Conexao.getInstance(activity.getApplicationContext());
        // No catch guards this cast, so an Activity that doesn't implement InfoTimeLineResposta
        // throws ClassCastException here.
        infoTimeLineResposta = (InfoTimeLineResposta) activity;

    }


    /**
     * The three int flags travel as the Mensagem, Reservas and Patrimonio fields, and codCond and
     * codAdm go in unencoded.
     */
    public void ObtemLinhaTempoCondominio(final String codAdm, final String codCond, final int mensagem, final int reservas, final int patrimonio) {

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, "https://api.example/api/Condominio/ObtemLinhaTempoCondominio",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Any body shorter than three characters, such as "[]" or an empty string,
                        // goes to LinhaDoTempoJaExiste without parsing. "[ ]" already reaches Gson
                        // and yields an empty list.
                        if(response.length() < 3) {
                            infoTimeLineResposta.LinhaDoTempoJaExiste();
                        }else {
                            Type listType = new TypeToken<List<Diario>>(){}.getType();

                            // For a List type Gson builds an ArrayList, which is what allows the
                            // result to be assigned to ArrayList.
                            ArrayList<Diario> diarioList = gson.fromJson(response, listType);
                            diarioList.trimToSize();

                            // The listener receives the list before syncing starts.
                            // SincronizarDiario then calls setHoraFromData on these same Diario
                            // objects from a pool thread.
                            infoTimeLineResposta.LinhaDoTempoAtualizada(diarioList);
                            /** Sincroniza Diarios **/
                            SincronizarDiario(diarioList);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Failures are printed and reported to the listener with a null text.
                e.printStackTrace();
                infoTimeLineResposta.AtualizacaoErro(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = (String.format("codCond=%s&codAdm=%s&Mensagem=%d&Reservas=%d&Patrimonio=%d", codCond, codAdm, mensagem, reservas, patrimonio));
                byte[] result = null;
                try {
                    result = requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        conexao.addToRequestQueue(stringRequest);
    }

    /**
     * Sends codCond, codAdm and controle. The reply must be an object with an int Controle and a
     * Unidade array, e.g. {"Controle":15,"Unidade":[...]}.
     */
    public void ObtemUnidadesCondominio (final String codAdm, final String ci, final int controle) {

        CustomStringRequest postRequest = new CustomStringRequest(Request.Method.POST, "https://api.example/api/Condominio/ObtemUnidadesCondominio",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Parsing and database work move off the main thread, and onPostExecute
                        // reports once the background step ends.
                        new AsyncTask<String, Integer, Void> (){
                            // Set only in doInBackground on a JSONException, and read in
                            // onPostExecute, which runs after it.
                            private boolean falhou;
                            @Override
                            protected Void doInBackground(String... params) {

                                try {
                                    JSONObject jsonObject = new JSONObject(params[0]);

                                    // Controle is read before any deletion, so a missing or
                                    // non-integer value leaves the stored units as they were.
                                    int unidade_controle = jsonObject.getInt("Controle");

                                    // A missing Unidade array also throws before anything is deleted.
                                    JSONArray jsonArray = jsonObject.getJSONArray("Unidade");

                                    /** Deleta todas as unidades do BD antes de salvar as recebidas **/
                                    Unidade.deleteAll(Unidade.class);
                                    // The new control is stored after the old units are gone.
                                    Preferencias.setUnidadeControle(unidade_controle);

                                    Type listType = new TypeToken<List<Unidade>>(){}.getType();

                                    // The array is turned back into text so that Gson can map each
                                    // element onto Unidade fields.
                                    ArrayList<Unidade> unidades = gson.fromJson(jsonArray.toString(), listType);

                                    Unidade.saveInTx(unidades);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    falhou = true;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Runs on the main thread and reports an error when parsing failed.
                                if (falhou) {
                                    infoTimeLineResposta.AtualizacaoErro(null);
                                } else {
                                    infoTimeLineResposta.UnidadesAtualizadas();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                infoTimeLineResposta.AtualizacaoErro(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>(1);
                headers.put("NIU", Preferencias.getNIU());
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = String.format("codCond=%s&codAdm=%s&controle=%d", ci, codAdm, controle);
                byte[] result = null;
                try {
                    result = requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        conexao.addToRequestQueue(postRequest);
    }

    /**
     * On a pool thread, parses each entry's Controle as an int and keeps the largest among RESERVA
     * entries. It calls setHoraFromData on every entry, passes the whole list to Diario.saveInTx,
     * and then stores that maximum with Preferencias.setLinhaDoTempoControle.
     */
    private AsyncTask<ArrayList<Diario>, Integer, Void> SincronizarDiario(ArrayList<Diario> dadosSincronizar) {
        // The task is started at once on the thread pool, with the list as its one argument, read
        // as arrayLists[0].
        return new AsyncTask<ArrayList<Diario>, Integer, Void>() {
            @Override
            protected Void doInBackground(ArrayList<Diario>... arrayLists) {

                // Starts at 0, which is the value stored when the list holds no RESERVA entry.
                int reservaControle = 0;

                for (Diario diario : arrayLists[0]) {
                    // Controle is a string; one that isn't a decimal integer throws
                    // NumberFormatException and ends the task before saveInTx is reached.
                    int controle = Integer.parseInt(diario.getControle());

                    switch (diario.getDiario_type()) {

                        case RESERVA:

                            // Example: RESERVA controles "4" and "7" plus a non-RESERVA "9" leave
                            // reservaControle at 7, since other types are ignored.
                            if (controle > reservaControle) {
                                reservaControle = controle;
                            }

                            break;

                        default:

                            break;

                    }

                    diario.setHoraFromData();

                }

                Diario.saveInTx(arrayLists[0]);

                // The maximum is stored only after saveInTx returns.
                Preferencias.setLinhaDoTempoControle(reservaControle);

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosSincronizar);
    }

}
