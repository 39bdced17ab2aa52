/*
 * Store operations taking string payloads; each write returns a success flag, while Consultar
 * returns nothing.
 */
package com.ixmedor.condoprosupervisao.Interfaces;

public interface ICrud {
    boolean Gravar(String inspecao);
    boolean Atualizar(String inspecao);
    boolean Deletar(String inspecaoKey);
    boolean DeletarTodos();
    void Consultar(String data);
}
