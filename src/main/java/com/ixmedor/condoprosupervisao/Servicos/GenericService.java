/*
 * Static helpers that send Volley requests to the API through one lazily created queue and report
 * each outcome to a PostCommentResponseListener. request sends form fields as a
 * CustomStringRequest and tags each success with a route piece cut from the path.
 * requestJsonObject and requestJsonObjectNew send a JSONObject body: the first appends the path to
 * the API base directly, and the second takes a full URL with a longer timeout. A caller that
 * passes a header map replaces the defaults entirely.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.content.Context;
import android.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

public class GenericService {

    /**
     * requestCompleted receives the raw body and a tag. requestError receives a message text,
     * which the JSON methods may pass as null.
     */
    public interface PostCommentResponseListener {
        void requestCompleted(String response, String url);

        void requestError(String message);
    }

    private static RequestQueue sQueue;

    /**
     * synchronized so that two first calls can't each build a queue; only the application context
     * is handed to the queue, not the caller's.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    /**
     * _url is joined to the base with one "/" between them, whether or not it starts with "/".
     */
    public static void request(final Context context, final int method, final String _url,
                               final PostCommentResponseListener responseListener, final Map<String, String> params,
                               final Map<String, String> header) {

        // Any exception while building or queuing, such as a null _url failing at startsWith, is
        // printed, and no listener method is called.
        try {
            String url = "https://patrimonioapi.example/api" + (_url.startsWith("/") ? "" : "/") + _url;

            // One shared queue, created on first use, serves every call.
            RequestQueue queue = getQueue(context);

            // Because this is a CustomStringRequest, the error listener below receives the
            // remapped error with its message cause.
            CustomStringRequest postRequest = new CustomStringRequest(method,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The route tag is the second piece split at "/": "/Patrimonio/Listar"
                            // yields "Patrimonio", "Anomalias/Obter?controle=7" yields
                            // "Obter?controle=7". A _url without "/" yields the whole _url.
                            String[] url_parts = _url.split("/");
                            String url_type = url_parts.length > 1 ? url_parts[1] : _url;

                            responseListener.requestCompleted(response, url_type);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A cause that has a message is passed on as is. A null cause
                            // (TimeoutError or an unknown error) makes getCause().getMessage()
                            // throw, and a null message throws explicitly; both cases land in the
                            // catch.
                            try {
                                if(error.getCause().getMessage() == null) {
                                    throw new Exception();
                                }
                                responseListener.requestError(error.getCause().getMessage());

                            }catch (Exception e){


                                // toString() starts with the class name, so a remapped
                                // TimeoutError, e.g. "com.android.volley.TimeoutError", gets the
                                // connection message, and everything else gets the generic one.
                                if (error.toString().contains("TimeoutError")) {

                                    responseListener.requestError("Sua conexão está intermitente. Verifique e tente novamente!");


                                } else {
                                    responseListener.requestError("Não foi possível realizar esta ação. Tente novamente!");
                                }


                            }

                        }
                    }
            ) {
                // For methods that carry a body, Volley form-encodes this map. The caller's map is
                // returned unchanged; without one, the single pair no-params with an empty value
                // is sent, giving the body no-params=.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params_map;

                    if (params != null) {
                        params_map = params;

                    } else {
                        params_map = new ArrayMap<>();
                        params_map.put("no-params", "");

                    }

                    return params_map;
                }

                // A non-null header map is sent exactly as given, without the accept default.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header_map;

                    if (header != null) {
                        header_map = header;
                    } else {

                        header_map = new ArrayMap<>();
                        header_map.put("accept", "text/html");
                    }
                    return header_map;

                }
            };
            queue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url is appended straight to the base with no separator, so it must begin with "/", and the
     * listener's tag is that url unchanged. Errors pass error.getMessage() through without
     * remapping, and nothing here catches exceptions.
     */
    public static void requestJsonObject(final Context context, final int method, final String url,
                                         final PostCommentResponseListener responseListener, final JSONObject params,
                                         final Map<String, String> header) {

        RequestQueue queue = getQueue(context);

        JsonObjectRequest postRequest = new JsonObjectRequest(method,
                "https://patrimonioapi.example/api" + url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseListener.requestCompleted(response.toString(), url);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.requestError(error.getMessage());
                    }
                }
        ) {

            // Without a caller map, the headers come from JsonObjectRequest's own getHeaders.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header_map;

                if (header != null) {
                    header_map = header;
                } else {

                    header_map = super.getHeaders();
                }
                return header_map;

            }
        };
        queue.add(postRequest);
    }


    /**
     * Same as requestJsonObject, except that url must be absolute because it is used as is.
     */
    public static void requestJsonObjectNew(final Context context, final int method, final String url,
                                            final PostCommentResponseListener responseListener, final JSONObject params,
                                            final Map<String, String> header) {

        RequestQueue queue = getQueue(context);

        JsonObjectRequest postRequest = new JsonObjectRequest(method,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        responseListener.requestCompleted(response.toString(), url);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.requestError(error.getMessage());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header_map;

                if (header != null) {
                    header_map = header;
                } else {

                    header_map = super.getHeaders();
                }
                return header_map;

            }
        };

        // Raises the first attempt's timeout to 45000 ms while keeping Volley's default retry
        // count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(45000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

}
