package br.edu.obtemex.sigecad_app_professor;

/* Classe que enumera os possiveis resultados do processo de
* tentativa de login no sistema */
public enum STATUS_LOGIN {
        /**
         * Each comment gives the constant's ordinal. Inserting or reordering constants changes
         * these numbers.
         */
        NULO,                   /* 0 */
        SUCESSO_LOGIN,          /* 1 */
        LOGIN_INVALIDO,         /* 2 */
        SEM_CONEXAO,            /* 3 */
        SERVIDOR_INACESSIVEL,   /* 4 */
        ERRO_DOWNLOAD,          /* 5 */
        VERSAO_DESATUALIAZADA   /* 6 */
}
