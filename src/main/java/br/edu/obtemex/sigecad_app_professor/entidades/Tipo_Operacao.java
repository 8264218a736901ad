/*
 * Enumerates three operation kinds: register attendance, register content, send email.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public enum Tipo_Operacao {
    REGISTRAR_FREQUENCIA, REGISTRAR_CONTEUDO, ENVIAR_EMAIL
}
