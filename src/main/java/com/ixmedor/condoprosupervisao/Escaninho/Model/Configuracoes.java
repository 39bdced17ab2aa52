/*
 * Gson model for a "configuracoes" object with serial, Outra and tipoLeitor strings.
 * SincronizarHelper reads serial as the ip of a Patrimonio and as the canal of a Filho. The
 * one-argument constructor sets only serial and leaves the other two fields null.
 */
package com.ixmedor.condoprosupervisao.Escaninho.Model;

import com.google.gson.annotations.SerializedName;

public class Configuracoes {
    @SerializedName("serial")
    private String Serial;
    @SerializedName("Outra")
    private String Outra;
    @SerializedName("tipoLeitor")
    private String TipoLeitor;

    public Configuracoes(String serial, String outra, String tipoLeitor) {
        Serial = serial;
        Outra = outra;
        TipoLeitor = tipoLeitor;
    }

    public  Configuracoes(String serial){
        Serial = serial;
    }
    public  Configuracoes(){}

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public String getOutra() {
        return Outra;
    }

    public void setOutra(String outra) {
        Outra = outra;
    }

    public String getTipoLeitor() {
        return TipoLeitor;
    }

    public void setTipoLeitor(String tipoLeitor) {
        TipoLeitor = tipoLeitor;
    }
}
