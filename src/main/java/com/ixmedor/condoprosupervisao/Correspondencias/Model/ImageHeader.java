package com.ixmedor.condoprosupervisao.Correspondencias.Model;

/**
 * The headers of an image upload: the session token, the mail's controle and the image type
 * ("1" document photo, "2" signature).
 */
public class ImageHeader {

    String token;
    String controle;
    String tipo;

    public ImageHeader(String token, String controle, String tipo) {
        this.token = token;
        this.controle = controle;
        this.tipo = tipo;
    }

    public String getToken() {
        return token;
    }

    public String getControle() {
        return controle;
    }

    public String getTipo() {
        return tipo;
    }
}
