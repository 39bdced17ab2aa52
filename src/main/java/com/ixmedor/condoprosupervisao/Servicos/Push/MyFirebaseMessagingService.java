package com.ixmedor.condoprosupervisao.Servicos.Push;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase hands this service the device's push token. A new token is kept for
 * ServicoLogin.Atualizar, and the splash and login screens are told through the
 * REGISTRATION_COMPLETE_* broadcasts, which start the device registration.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** The last token Firebase gave this device, "" before the first one. */
    public static String token = "";

    @Override
    public void onNewToken(String novo) {
        // ServicoLogin.Atualizar calls this on a bare instance with "", which is no new token; that
        // instance has no Context either.
        if (novo == null || novo.isEmpty())
            return;
        token = novo;
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcast.sendBroadcast(new Intent("REGISTRATION_COMPLETE_SPLASHSCREEN"));
        broadcast.sendBroadcast(new Intent("REGISTRATION_COMPLETE_LOGIN"));
    }
}
