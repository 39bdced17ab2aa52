/*
 * Holds one condominium as a set of plain strings: name, image, address, code, administrator code
 * and sindico. Each field has a getter and a setter. The class is Serializable, so instances can
 * be written with Java serialization. CondominioAdapter reads the name and address of each
 * instance to draw a spinner row.
 */
package com.ixmedor.condoprosupervisao.Condominio;

import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;

import java.io.Serializable;
import java.util.ArrayList;

public class Condominio implements Serializable {
    public static String TAG = "CONDOMINIO";

    private String Nome;
    private String Imagem;
    private String Endereco;
    private String Codigo;
    private String CodigoAdm;
    private String Sindico;
    /**
     * Being static, this one list is shared by every Condominio and is not part of any instance's
     * serialized state; nothing here assigns it, so it stays null until other code does.
     */
    public static ArrayList<Patrimonio> patrimonios;


    public Condominio(String nome, String imagem, String endereco, String codigo, String codigoAdm, String sindico) {
        Nome = nome;
        Imagem = imagem;
        Endereco = endereco;
        Codigo = codigo;
        CodigoAdm = codigoAdm;
        Sindico = sindico;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public Condominio(){}

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    /**
     * Reads the same Codigo field that setCodigo writes.
     */
    public String getCodCond() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getCodigoAdm() {
        return CodigoAdm;
    }

    public void setCodigoAdm(String codigoAdm) {
        CodigoAdm = codigoAdm;
    }

    public String getSindico() {
        return Sindico;
    }

    public void setSindico(String sindico) {
        Sindico = sindico;
    }

    public String getImagem() {
        return Imagem;
    }

    public void setImagem(String imagem) {
        Imagem = imagem;
    }

    public String getEndereco() {
        return Endereco;
    }

    public void setEndereco(String endereco) {
        Endereco = endereco;
    }
}
