/*
 * Gson-mapped holder for one boolean read from the JSON key "Alta"; a missing key leaves it false.
 */
package com.ixmedor.condoprosupervisao.Correspondencias.Model;

import com.google.gson.annotations.SerializedName;

public class Alta {
    @SerializedName("Alta")
    boolean alta;

    public boolean isAlta() {
        return alta;
    }

    public void setAlta(boolean alta) {
        this.alta = alta;
    }
}
