// Stand-in for the SLog logging helper: writes one error line, with the throwable, to the log.
package br.Beto.StackOverflow.SLog;

import android.util.Log;

public class SLog {

    public static void sto(String message, Throwable error) {
        Log.e("SLog", message, error);
    }
}
