package com.ixmedor.condoprosupervisao.Escaninho.Helper;

import android.util.Log;

import com.ixmedor.condoprosupervisao.Database.CadastroTagData;
import com.google.gson.Gson;

import java.util.List;

public class AcionarPlaca {

    String url;
    String ip;
    String canal;
    Gson gson = new Gson();
    public String AcenderLed(String unidade){
        try {
            // Reset here so that a URL from an earlier call on this object is not returned when no
            // record matches.
            url = null;
            List<CadastroTagData> Registro = CadastroTagData.find(CadastroTagData.class, "Unidade = ?", unidade);
            if(Registro.size()>0){
                ip = Registro.get(0).getIp();
                canal = Registro.get(0).getCanal();

                url =  "http://" + ip +":3000/escaninho/"+canal+"/1";
                Log.i("teste: ", url);
            }

        }catch (Exception e) {
            Log.e("AcionarPlaca", "Erro ao montar url da unidade " + unidade, e);
            return null;
        }

        return url;
    }
}
