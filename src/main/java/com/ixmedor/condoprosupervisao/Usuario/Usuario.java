/*
 * Holds one user's contact details and identifiers as plain strings, so the whole object can be
 * serialized and passed between components. Most getters return the stored value unchanged. Only
 * getNome reformats its value, title-casing the stored name when it is read.
 */
package com.ixmedor.condoprosupervisao.Usuario;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class Usuario implements Serializable{
    public static final String TAG = "Usuario";
        private String DDD;
        private String Nome;
        private String img;
        private String Email;
        private String Telefone;
        private String idAdm;
        private String idUser;
        private String idCond;


        /**
         * Every parameter is a String, so if two arguments are swapped in this order (DDD, Nome,
         * img, email, Telefone, idAdm, idUser, idCond) the code still compiles.
         */
        public Usuario(String DDD, String Nome, String img, String email, String Telefone, String idAdm, String idUser, String idCond) {
            this.DDD = DDD;
            this.Nome = Nome;
            this.img = img;
            this.Email = email;
            this.Telefone = Telefone;
            this.idAdm = idAdm;
            this.idUser = idUser;
            this.idCond = idCond;
        }

        /**
         * Leaves every field null, so setNome must be called before getNome or toLowerCase throws
         * a NullPointerException.
         */
        public Usuario() {
        }

    public String getDDD() {
        return DDD;
    }

    public void setDDD(String DDD) {
        this.DDD = DDD;
    }

    public String getNome() {
        // The name is lowercased and then each whitespace-separated word is capitalized, so "MARIA
        // DA SILVA" reads back as "Maria Da Silva" while the stored value stays unchanged.
        return WordUtils.capitalize(Nome.toLowerCase());
    }

    public void setNome(String nome) {
            // Stores the raw text, because formatting happens only on read.
            Nome = nome;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            this.Email = email;
        }

        public String getTelefone() {
            return Telefone;
        }

        public void setTelefone(String telefone) {
            Telefone = telefone;
        }

        public String getIdAdm() {
            return idAdm;
        }

        public void setIdAdm(String idAdm) {
            this.idAdm = idAdm;
        }

        public String getIdUser() {
            return idUser;
        }

        public void setIdUser(String idUser) {
            this.idUser = idUser;
        }

        public String getIdCond() {
            return idCond;
    }

        public void setIdCond(String idCond) {
            this.idCond = idCond;
        }


}
