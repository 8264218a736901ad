/*
 * Three update states; Ambiente.ESTA_ATUALIZADO starts as NAO_VERIFICADO.
 */
package br.edu.obtemex.sigecad_app_professor.facade;

public enum STATUS_ATUALIZACAO {

    NAO_VERIFICADO, ATUALIZADO, NAO_ATUALIZADO
}
