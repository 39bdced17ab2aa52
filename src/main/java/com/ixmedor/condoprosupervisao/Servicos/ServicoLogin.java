/*
 * Handles sign-in against the login server and the calls that follow it, reporting results to the
 * Activity through LoginResposta. Logar posts the user name and password as JSON, stores the NIU,
 * Token and TokenRefresh from the reply in Preferencias, and then calls ChecarBloqueio. AutoLogar
 * skips the credentials and relies on the NIU and Token already stored. ChecarBloqueio is the last
 * step of both paths and turns any successful reply into LoginSucesso, while failures go to one of
 * the two LoginErro overloads. Atualizar separately reports app, device and push-token details
 * with the same stored credentials, and every request completes asynchronously on the shared
 * Conexao queue.
 */
package com.ixmedor.condoprosupervisao.Servicos;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import br.Beto.StackOverflow.SLog.SLog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Codenames;
import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.CustomStringRequest;
import com.ixmedor.condoprosupervisao.Ferramentas.Preferencias;
import com.ixmedor.condoprosupervisao.Servicos.Push.MyFirebaseMessagingService;
import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoLogin {
    private Activity activity;
    private Conexao conexao;
    private LoginResposta loginResposta;
    /**
     * The credentials are used only by Logar and ChecarLoginParams; AutoLogar ignores them.
     */
    private String senha;
    private String user;

    /**
     * The LoginErro overload with a message is used when the error type is recognised and a
     * user-facing text is known; the one-argument form passes the raw error on.
     */
    public interface LoginResposta {
        void LoginErro(VolleyError volleyError);

        void LoginErro(VolleyError volleyError, String mensagem);

        void LoginSucesso();
    }

    public ServicoLogin(String user, String senha, Activity activity) {
        this.user = user;
        this.senha = senha;
        this.activity = activity;
        this.conexao = Conexao.getInstance(activity.getApplicationContext());
        try {
            // The Activity must implement LoginResposta, otherwise the constructor throws a
            // ClassCastException.
            this.loginResposta = (LoginResposta) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginResposta");
        }
    }

    /**
     * Only success or failure matters here: any successful reply, whatever its body, continues to
     * ChecarBloqueio, so a stored NIU and Token that the server accepts complete the login without
     * credentials.
     */
    public void AutoLogar() {
        CustomStringRequest request = new CustomStringRequest(1, String.format("%sRedireciona", "https://login.exemplo.example/Aplicativo/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                Log.i("RESPOSTA Autologin", str);
                ServicoLogin.this.ChecarBloqueio();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SLog.sto("ERRO Autologin", volleyError);
                volleyError.printStackTrace();
                ServicoLogin.this.loginResposta.LoginErro(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // NIU and Token are read from Preferencias when the request is sent, so they must
                // have been stored by an earlier Logar.
                HashMap hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                hashMap.put("Token", Preferencias.getToken());
                Log.i("HEADER AUTOLOGIN", hashMap.keySet().toString());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bytes;
                // The body is one form field holding the fixed value 37, the same number Logar
                // sends as APP and ChecarBloqueio sends as id.
                String format = String.format("Id=%d", 37);
                Log.i("BODY Autologin", format);
                try {
                    bytes = format.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bytes = null;
                }
                return bytes;
            }
        };
        this.conexao.addToRequestQueue(request);
    }

    public void Logar() {
        // The credentials travel as a JSON body, unlike the form-encoded bodies of the other
        // requests in this class.
        final JSONObject json = new JSONObject();
        try {
            json.put("APP", 37);
            json.put("Login", this.user);
            json.put("Senha", this.senha);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the method returns quietly and no callback fires.
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(1, String.format("%sLogin/Usuario", "https://login.exemplo.example/Aplicativo/"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resposta) {
                Log.i("RESPOSTA Login", "NIU=" + resposta.optString("NIU"));
                try {
                    // The values are stored one at a time, so a reply that lacks Token or
                    // TokenRefresh still leaves the earlier values saved before the error callback
                    // runs.
                    Preferencias.setNIU(resposta.getString("NIU"));
                    Preferencias.setToken(resposta.getString("Token"));
                    Preferencias.setTokenRefresh(resposta.getString("TokenRefresh"));
                    ServicoLogin.this.ChecarBloqueio();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the expected keys is reported to the user as a credentials
                    // problem.
                    ServicoLogin.this.loginResposta.LoginErro(new VolleyError("Erro na resposta do servidor"), "Verifique seu nome de usuário e senha.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // The error type selects the user message. NoConnectionError is a subclass of
                // NetworkError in Volley, so it gets the connection message, and any type not
                // listed here falls through to the one-argument callback.
                if (volleyError instanceof AuthFailureError) {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError, "Verifique seu nome de usuário e senha.");
                } else if (volleyError instanceof NetworkError) {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError, "Existe um problema com a sua conexão. Tente novamente em alguns instantes.");
                } else if (volleyError instanceof ParseError) {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError, "Resposta corrompida. Atualize o aplicativo.");
                } else if (volleyError instanceof ServerError) {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError, "Houve um problema no servidor. Tente novamente em alguns instantes.");
                } else if (volleyError instanceof TimeoutError) {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError, "Internet instável. Tente novamente em alguns instantes.");
                } else {
                    ServicoLogin.this.loginResposta.LoginErro(volleyError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap hashMap = new HashMap(1);
                // The header sends whatever NIU is already stored, even though this request is the
                // one that obtains a new NIU.
                hashMap.put("NIU", Preferencias.getNIU());
                return hashMap;
            }

            @Override
            public byte[] getBody() {
                // Only the user name is logged; the password stays inside the JSON body returned
                // by super.
                Log.i("BODY Login", "Login=" + ServicoLogin.this.user);
                return super.getBody();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
                // Parsing is left to JsonObjectRequest, which turns a reply that is not a JSON
                // object into a ParseError handled by the error listener.
                return super.parseNetworkResponse(networkResponse);
            }
        };
        this.conexao.addToRequestQueue(request);
    }

    /**
     * Reports app and device details plus the push token to the server; the success reply is ignored
     * and failures are reported as login errors.
     */
    public void Atualizar() {
        // The push token is read from the static MyFirebaseMessagingService.token after
        // FirebaseApp is initialised and onNewToken is called; the value captured here is the one
        // the body sends as Push.
        MyFirebaseMessagingService service = new MyFirebaseMessagingService();
        FirebaseApp.initializeApp(this.activity);
        service.onNewToken("");
        String new_push = MyFirebaseMessagingService.token;

        CustomStringRequest request = new CustomStringRequest(1, String.format("%sAtualizacao", "https://login.exemplo.example/Aplicativo/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failure here reaches the same LoginErro callback as a failed sign-in.
                ServicoLogin.this.loginResposta.LoginErro(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                hashMap.put("Token", Preferencias.getToken());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String format;
                byte[] bytes;
                try {
                    // Values fill the placeholders by position: VersaoApp gets the package version
                    // name, SistemaOperacional gets "Android_" plus the codename, Versao gets the
                    // release, Modelo gets Build.BRAND, VersaoAparelho gets Build.MODEL and Tipo
                    // is always "smartphone". None of the values is URL-encoded.
                    format = String.format("VersaoApp=%s&SistemaOperacional=%s&Versao=%s&Fabricante=%s&Modelo=%s&VersaoAparelho=%s&Tipo=%s&Push=%s", new Object[]{ServicoLogin.this.activity.getPackageManager().getPackageInfo(ServicoLogin.this.activity.getPackageName(), 0).versionName, "Android_" + Codenames.getCodename(), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.BRAND, Build.MODEL, "smartphone", new_push});
                    Log.i("Params", format);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    format = null;
                }
                try {
                    bytes = format.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bytes = null;
                }
                return bytes;
            }
        };
        this.conexao.addToRequestQueue(request);

    }

    /**
     * This is the final step of both login paths: any successful reply, whatever it says, becomes
     * LoginSucesso, and a failure goes to the one-argument LoginErro.
     */
    public void ChecarBloqueio() {
        CustomStringRequest request = new CustomStringRequest(1, String.format("%sBloqueio", "https://login.exemplo.example/Aplicativo/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ServicoLogin.this.loginResposta.LoginSucesso();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ServicoLogin.this.loginResposta.LoginErro(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap(1);
                hashMap.put("NIU", Preferencias.getNIU());
                hashMap.put("Token", Preferencias.getToken());
                return hashMap;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bytes;
                // The field name here is lowercase id, unlike the Id sent by AutoLogar, but the
                // value is the same 37.
                String format = String.format("id=%s", new Object[]{Integer.valueOf(37)});
                try {
                    bytes = format.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bytes = null;
                }
                return bytes;
            }
        };
        this.conexao.addToRequestQueue(request);
    }

    /**
     * User name and password must each be 1 to 200 characters long; for example, an empty password
     * or a 201-character user name gives false. Both must be non-null, and spaces are counted
     * because nothing is trimmed.
     */
    public boolean ChecarLoginParams() {
        return this.user.length() > 0 && this.user.length() <= 200 && this.senha.length() > 0 && this.senha.length() <= 200;
    }
}
