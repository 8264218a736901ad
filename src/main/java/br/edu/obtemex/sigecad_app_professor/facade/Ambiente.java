/*
 * Holds application-wide state as public static fields that any class can read and overwrite. It
 * covers the current selection (groups, class, academic period, class date), in-progress flags,
 * service endpoints and the current operation type. Nothing here synchronizes access or resets
 * values, so each field keeps whatever was last assigned.
 */
package br.edu.obtemex.sigecad_app_professor.facade;

import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.entidades.Tipo_Operacao;

import java.util.Date;
import java.util.List;

public class Ambiente {
    public static final int TIME_OUT = 1000;
    public static STATUS_ATUALIZACAO ESTA_ATUALIZADO = STATUS_ATUALIZACAO.NAO_VERIFICADO;
    public static List<Grupo> GRUPOS_SELECIONADO;
    public static boolean ESTA_REGISTRANDO_FREQUENCIA;
    public static String NOME_CURSO;
    public static String TURMA_SELECIONADA;
    public static PeriodoLetivo PERIODO_LETIVO_SELECIONADO;
    public static String LOGIN_DOCENTE;
    public static boolean ESTA_REALIZANDO_DOWNLOAD=false;
    public static boolean ESTA_REGISTRANDO_CONTEUDO=false;
    public static String URL_LOGINSERVICE;
    public static String URL_WEBSERVICE;
    /**
     * The login service port is stored as an int, while PORTA_WEBSERVICE below is a String.
     */
    public static int PORTA_LOGINSERVICE;
    public static String PORTA_WEBSERVICE;
    public static Date DATA_AULA;
    public static Tipo_Operacao TIPO_OPERACAO;
    public static boolean ENVIANDO_DADOS;
    public static String APP_VERSAO;
}
