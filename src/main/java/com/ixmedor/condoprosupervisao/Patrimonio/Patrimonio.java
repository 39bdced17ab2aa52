/*
 * A Serializable record that Gson fills by field name, and that travels whole in Bundles under
 * TAG. The string fields start as "" and the no-arg constructor runs, so a key missing from the
 * JSON reads "" rather than null. getFotoUrl also guards null and turns " a b.jpg" into
 * "a%20b.jpg". Besides the server fields, it holds a photo taken on the device as bytes, and an
 * in-memory Bitmap that is left out of serialization.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An asset (or a reservable resource) of the condominium, as the servers send it inside "Resultado":
 * the JSON keys are the field names.
 */
public class Patrimonio implements Serializable {
    /**
     * The key for this object in Bundles. FotoFragment and PreviewImageModalFragment read it back,
     * while PatrimonioActivity puts only the Controle int under it.
     */
    public static String TAG = "Patrimonio";

    /**
     * The asset's id. It has no setter, so it only comes from the JSON.
     */
    private int Controle;
    private String Descricao = "";
    private int Tipo;
    private String TipoDesc = "";
    private int Referencia;
    private String ReferenciaDesc = "";
    private int Ambiente;
    private String AmbienteDesc = "";
    private int ControlePai;
    private String PaiDesc = "";
    private String Grupo = "";
    private String Detalhes = "";
    private String Serie = "";
    private String Marca = "";
    private String Local = "";
    private String Ativo_Fixo = "";
    private String FotoUrl = "";
    private int ControleFoto;
    private String Imagem = "";
    /**
     * Not transient, so it is part of both the serialized object and Gson's output.
     */
    private byte[] imageByteArray;
    /**
     * transient, because Bitmap is not Serializable. Java serialization and Gson both skip it, so
     * it is null after deserialization.
     */
    private transient Bitmap img;

    public Patrimonio() {
    }

    /** A text fit for a file name: every character other than a letter or a digit becomes "_". */
    public static String ESCAPE(String texto) {
        // Example: "Sala 1/A" becomes "Sala_1_A". Accented letters such as "ã" stay, since \p{L}
        // matches any letter. null gives "".
        return texto == null ? "" : texto.replaceAll("[^\\p{L}\\p{N}]", "_");
    }

    public int getControle() { return Controle; }

    public String getDescricao() { return Descricao; }

    public void setDescricao(String descricao) { Descricao = descricao; }

    public int getTipo() { return Tipo; }

    public void setTipo(int tipo) { Tipo = tipo; }

    public String getTipoDesc() { return TipoDesc; }

    public void setTipoDesc(String tipoDesc) { TipoDesc = tipoDesc; }

    public int getReferencia() { return Referencia; }

    public void setReferencia(int referencia) { Referencia = referencia; }

    public String getReferenciaDesc() { return ReferenciaDesc; }

    public void setReferenciaDesc(String referenciaDesc) { ReferenciaDesc = referenciaDesc; }

    public int getAmbiente() { return Ambiente; }

    public void setAmbiente(int ambiente) { Ambiente = ambiente; }

    public String getAmbienteDesc() { return AmbienteDesc; }

    public int getControlePai() { return ControlePai; }

    public void setControlePai(int controlePai) { ControlePai = controlePai; }

    public String getPaiDesc() { return PaiDesc; }

    public String getGrupo() { return Grupo; }

    public void setGrupo(String grupo) { Grupo = grupo; }

    public String getDetalhes() { return Detalhes; }

    public void setDetalhes(String detalhes) { Detalhes = detalhes; }

    public String getSerie() { return Serie; }

    public void setSerie(String serie) { Serie = serie; }

    public String getMarca() { return Marca; }

    public void setMarca(String marca) { Marca = marca; }

    public String getLocal() { return Local; }

    public void setLocal(String local) { Local = local; }

    public String getAtivo_Fixo() { return Ativo_Fixo; }

    public void setAtivo_Fixo(String ativo_Fixo) { Ativo_Fixo = ativo_Fixo; }

    /** The photo's address as the server gave it. */
    public String getFotoUrlRaw() { return FotoUrl; }

    /** The photo's address ready for a request: spaces encoded. */
    public String getFotoUrl() { return FotoUrl == null ? "" : FotoUrl.trim().replace(" ", "%20"); }

    public int getControleFoto() { return ControleFoto; }

    public String getImagem() { return Imagem; }

    public byte[] getImageByteArray() { return imageByteArray; }

    public void setImageByteArray(byte[] imageByteArray) { this.imageByteArray = imageByteArray; }

    public void setImg(Bitmap img) { this.img = img; }
}
