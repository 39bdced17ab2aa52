package com.ixmedor.condoprosupervisao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run (Volley delivers there) until a condition holds, for at most 20 s. */
public class Esperar {
    public static void ate(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("tempo esgotado esperando a resposta");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
