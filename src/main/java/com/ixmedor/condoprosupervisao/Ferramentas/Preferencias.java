/*
 * Each public accessor maps one fixed key in the single private preferences file to a typed value.
 * Plain strings and ints go through texto, numero and gravar. The Condominio, the Usuario, the
 * Patrimonio list and the PatrimonioRefTipo list are kept as Gson JSON text. Every write goes
 * through commit, so the value is on disk before the setter returns and the next getter sees it.
 * The shared field is filled once by startPreferencias and read by every other method.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmedor.condoprosupervisao.Condominio.Condominio;
import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.Patrimonio.PatrimonioRefTipo;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;

/**
 * Static facade over the app's SharedPreferences. startPreferencias must run first (OperatusApplication
 * does it). NIU and Token default to "0", the other strings to "" and the controls to 0.
 */
public class Preferencias {
    private static final String ARQUIVO = "PREFERENCIAS_IZELADOR";
    /**
     * Null until startPreferencias runs, so any accessor called before that fails with a
     * NullPointerException.
     */
    private static SharedPreferences preferencias;

    public static void startPreferencias(Context context) {
        // The application context is taken so that the static field holds no reference to the
        // activity or service passed in.
        preferencias = context.getApplicationContext().getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
    }

    /** Clears the whole session: tokens, stored objects and controls. */
    public static void Limpar() {
        // After this, every getter returns its default again: for example, getMotivos gives "[]"
        // and getCondominio gives null.
        preferencias.edit().clear().commit();
    }

    private static String texto(String chave, String padrao) {
        // padrao comes back only when the key is absent; a stored "" is returned as it is.
        return preferencias.getString(chave, padrao);
    }

    private static void gravar(String chave, String valor) {
        // commit writes synchronously on the calling thread.
        preferencias.edit().putString(chave, valor).commit();
    }

    private static int numero(String chave) {
        // An absent key reads as 0.
        return preferencias.getInt(chave, 0);
    }

    private static void gravar(String chave, int valor) {
        preferencias.edit().putInt(chave, valor).commit();
    }

    public static String getNIU() { return texto("NIU", "0"); }

    public static void setNIU(String niu) { gravar("NIU", niu); }

    public static String getToken() { return texto("Token", "0"); }

    public static void setToken(String token) { gravar("Token", token); }

    public static void setTokenRefresh(String tokenRefresh) { gravar("TokenRefresh", tokenRefresh); }

    public static String getLogin() { return texto("Login", ""); }

    public static void setLogin(String login) { gravar("Login", login); }

    public static Condominio getCondominio() {
        // When nothing is stored the text is "", and Gson returns null for it, so callers get null
        // until setCondominio has run.
        return new Gson().fromJson(texto("Condominio", ""), Condominio.class);
    }

    public static void setCondominio(Condominio condominio) {
        // The object is written once as JSON. getCondominio rebuilds a new instance, so changes
        // made to the passed object later are not seen until it is stored again.
        gravar("Condominio", new Gson().toJson(condominio));
    }

    public static Usuario getUsuario() {
        // Same as getCondominio: the result is null until setUsuario has run.
        return new Gson().fromJson(texto("Usuario", ""), Usuario.class);
    }

    public static void setUsuario(Usuario usuario) {
        gravar("Usuario", new Gson().toJson(usuario));
    }

    public static int getMensagemControle() { return numero("MensagemControle"); }

    public static void setMensagemControle(int controle) { gravar("MensagemControle", controle); }

    public static int getReservaControle() { return numero("ReservaControle"); }

    public static void setReservaControle(int controle) { gravar("ReservaControle", controle); }

    public static int getUnidadeControle() { return numero("UnidadeControle"); }

    public static void setUnidadeControle(int controle) { gravar("UnidadeControle", controle); }

    public static int getPatrimonioControle() { return numero("PatrimonioControle"); }

    public static void setLinhaDoTempoControle(int controle) { gravar("LinhaDoTempoControle", controle); }

    /**
     * The stored key is "SolicitadaControle".
     */
    public static int getSolicidataControle() { return numero("SolicitadaControle"); }

    public static int getHistoricoReservaControle() { return numero("HistoricoReservaControle"); }

    public static int getAvisoControle() { return numero("AvisoControle"); }

    public static void setAvisoControle(int controle) { gravar("AvisoControle", controle); }

    public static void setMotivos(String motivos) { gravar("Motivos", motivos); }

    /** The raw JSON array of cancellation reasons; "[]" while nothing was stored. */
    public static String getMotivos() { return texto("Motivos", "[]"); }

    /** Keeps the raw JSON array of the condominium's resources. */
    public static void setPatrimonios(String json) { gravar("Patrimonios", json); }

    public static ArrayList<Patrimonio> getPatrimonios() {
        // The default "[]" parses to an empty list, so this never returns null for a missing key,
        // unlike getPatrimonioRefTipo. The TypeToken subclass supplies the element type that a
        // plain class literal could not.
        return new Gson().fromJson(texto("Patrimonios", "[]"), new TypeToken<ArrayList<Patrimonio>>() {}.getType());
    }

    public static void setPatrimonioRefTipo(ArrayList<PatrimonioRefTipo> refTipos) {
        gravar("PatrimonioRefTipo", new Gson().toJson(refTipos));
    }

    /** Null while nothing was stored. */
    public static ArrayList<PatrimonioRefTipo> getPatrimonioRefTipo() {
        return new Gson().fromJson(texto("PatrimonioRefTipo", ""), new TypeToken<ArrayList<PatrimonioRefTipo>>() {}.getType());
    }

    /**
     * Boolean key; it reads false while absent.
     */
    public static boolean isLeituraCamera() { return preferencias.getBoolean("LeituraCamera", false); }

    /**
     * Free keys share the file with the named ones, so a key such as "Token" passed here replaces
     * the session token.
     */
    public static void saveWithKeyValue(String key, String value) { gravar(key, value); }

    /** Never null: "" when nothing was stored. */
    public static String getStringByKey(String key) { return texto(key, ""); }

    /** An empty stored value counts as none, so the default comes back. */
    public static String getStringByKey(String key, String padrao) {
        String valor = texto(key, "");
        // Example: when nothing or "" is stored, the result is padrao; when "abc" is stored, the
        // result is "abc".
        return valor.isEmpty() ? padrao : valor;
    }
}
