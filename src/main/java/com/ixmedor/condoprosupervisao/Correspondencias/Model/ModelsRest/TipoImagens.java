/*
 * String constants for the image kinds: one code for photos and another for signatures.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model.ModelsRest;

public class TipoImagens {
    public static final String IMAGE_FOTO = "1";
    public static final String IMAGE_ASSINATURA = "2";
}
