/*
 * Holds one Volley request queue for the whole process, created lazily by getInstance and fed by
 * addToRequestQueue. It also offers two static checks that need no instance: whether a network is
 * connected, and the device's IPv4 address.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The app's one Volley queue, plus the connection checks the screens make before calling a server.
 */
public class Conexao {
    private static Conexao instancia;
    private final RequestQueue requestQueue;

    private Conexao(Context context) {
        // The application context keeps the long-lived queue from holding on to the caller's
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Conexao getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls create only one instance; the
        // context passed in later calls is ignored.
        if (instancia == null) {
            instancia = new Conexao(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
        // Having no connectivity service and having no active network both count as offline.
        return rede != null && rede.isConnected();
    }

    /** The device's IPv4 address as text, "" when it has none. */
    public static String getCurrentIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress endereco : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address found, in interface order, is returned;
                    // any exception while listing yields "".
                    if (!endereco.isLoopbackAddress() && endereco instanceof Inet4Address) {
                        return endereco.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
