/*
 * Three public string constants; both REGISTRATION values equal their own names, while
 * SENT_TOKEN_TO_SERVER's value is camel-cased.
 */
package com.ixmedor.condoprosupervisao.Servicos;

public class QuickStartPreferences {
    public static final String REGISTRATION_COMPLETE_SPLASHSCREEN = "REGISTRATION_COMPLETE_SPLASHSCREEN";
    public static final String REGISTRATION_COMPLETE_LOGIN = "REGISTRATION_COMPLETE_LOGIN";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
