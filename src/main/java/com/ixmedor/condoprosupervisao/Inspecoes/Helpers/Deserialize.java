package com.ixmedor.condoprosupervisao.Inspecoes.Helpers;

import com.google.gson.Gson;

/**
 * Turns a service's JSON reply into its model.
 */
public class Deserialize {
    public <T> T deserialize(String json, Class<T> classe) {
        return new Gson().fromJson(json, classe);
    }
}
