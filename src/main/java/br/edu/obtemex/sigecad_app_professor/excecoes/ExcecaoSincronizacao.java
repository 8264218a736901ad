/*
 * Checked exception that carries only a message string, with no cause.
 */
package br.edu.obtemex.sigecad_app_professor.excecoes;

public class ExcecaoSincronizacao extends Exception {

    public ExcecaoSincronizacao(String mensagem) {
        super(mensagem);
    }
}
