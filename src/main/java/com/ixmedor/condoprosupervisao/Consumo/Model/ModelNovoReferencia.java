/*
 * Plain holder for one list entry: a title, a controle, a quantity and an int type given by the
 * FAMILIA and PATRIMONIO constants.
 */
package com.ixmedor.condoprosupervisao.Consumo.Model;

public class ModelNovoReferencia {
    private String mTitulo;
    private String mControle;
    private int mQuantidade;
    /**
     * Not checked by the constructor or setter; ReferenciaData only ever passes PATRIMONIO.
     */
    private int mTipo;
    public static final int FAMILIA = 0;
    public static final int PATRIMONIO = 1;

    /**
     * Argument order is title, quantity, controle, type, which differs from the field order.
     */
    public ModelNovoReferencia(String titulo, int quantidade, String controle, int tipo) {
        mTitulo = titulo;
        mQuantidade = quantidade;
        mControle = controle;
        mTipo = tipo;
    }

    public String getmTitulo() {
        return mTitulo;
    }

    public void setmTitulo(String mTitulo) {
        this.mTitulo = mTitulo;
    }

    public int getmQuantidade() {
        return mQuantidade;
    }

    public void setmQuantidade(int mQuantidade) {
        this.mQuantidade = mQuantidade;
    }

    public int getmTipo() {
        return mTipo;
    }

    public void setmTipo(int mTipo) {
        this.mTipo = mTipo;
    }

    public String getmControle() {
        return mControle;
    }

    public void setmControle(String mControle) {
        this.mControle = mControle;
    }
}
