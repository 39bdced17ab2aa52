/*
 * Gson model serialized under the capitalized keys "Tag" and "Login": a list of tag strings plus
 * one login string. Both fields are null after the empty constructor.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnvioNotificacao {
    @SerializedName("Tag")
    private List<String> Tag;
    @SerializedName("Login")
    private String Login;

    public EnvioNotificacao(){}

    public EnvioNotificacao(List<String> tag, String login) {
        Tag = tag;
        Login = login;
    }

    public List<String> getTag() {
        return Tag;
    }

    public void setTag(List<String> tag) {
        Tag = tag;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }
}
