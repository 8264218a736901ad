/*
 * Downloads the teacher's data from the web service into the local DAOs and exposes progress
 * through two static fields that other code can poll. It first fetches and stores the active
 * academic periods. Then, for each period read back from the local database, it fetches one data
 * string and converts it into turmas, grupos, aulas, academicos, inactive academicos and faltas,
 * writing them in that order. SINCRONIZANDO is cleared before each rethrow shown here and at the
 * end.
 */
package br.edu.obtemex.sigecad_app_professor.comunicacao;

import br.edu.obtemex.sigecad_app_professor.Conversor;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.GrupoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.PeriodoLetivoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.TurmaDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Falta;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.util.LinkedList;
import java.util.List;

/**
 * Esta classe é um facade para o package de sincronização de dados.
 */

public class SincronizarFacade {

    private static boolean SINCRONIZANDO = false;
    /**
     * Holds a readable progress message and stays null until the first download starts.
     */
    private static String STATUS_SINCRONIZACAO;

    public static boolean estaSincronizando(){
        return SINCRONIZANDO;
    }

    public static String getStatusSincronizacao(){
        return STATUS_SINCRONIZACAO;
    }

    public static void efetuarDownloadDados() throws ExcecaoSincronizacao {
        SINCRONIZANDO = true;

        WebServices webServices = new WebServices();
        TurmaDAO turmaDAO = new TurmaDAO();
        AulaDAO aulaDAO = new AulaDAO();
        AcademicoDAO academicoDAO = new AcademicoDAO();
        GrupoDAO grupoDAO = new GrupoDAO();

        STATUS_SINCRONIZACAO = "Consultando periodos letivos...";
        List<PeriodoLetivo> periodoLetivos = webServices.obterPeriodosLetivosAtivos(Ambiente.LOGIN_DOCENTE);
        STATUS_SINCRONIZACAO = "Consultando periodos letivos ["+ periodoLetivos.size() +" encontrados]";

        PeriodoLetivoDAO periodoLetivoDAO = new PeriodoLetivoDAO();
        webServices.obterDataServidor();


        try {
            // A failure here is replaced by an exception with a fixed message, and no class data
            // is downloaded.
            periodoLetivoDAO.sincronizar(periodoLetivos);
        } catch (ExcecaoSincronizacao excecaoSincronizacao) {
            STATUS_SINCRONIZACAO = "Ocorreu um erro ao sincronizar Periodo Letivo";
            SINCRONIZANDO = false;
            throw  new ExcecaoSincronizacao("Ocorreu um erro ao sincronizar Periodo Letivo");
        }

        // carregando turmas
        for (PeriodoLetivo periodoLetivo : periodoLetivoDAO.obterPeriodosLetivos()) {
            String dados;
            try {
                // Makes one request per period, and that single data string feeds every converter
                // below.
                dados = webServices.obterTodosDados(Ambiente.LOGIN_DOCENTE, periodoLetivo.getId());
            } catch (ExcecaoSincronizacao excecaoSincronizacao) {
                SINCRONIZANDO = false;
                throw excecaoSincronizacao;
            }

            STATUS_SINCRONIZACAO = "Consultando turmas do periodo "+ periodoLetivo.getNome();

            List<Turma> turmas = Conversor.converterTurmas(dados);

            try {
                turmaDAO.sincronizar(turmas);
                // Groups are written after their classes, and students and attendance come after
                // the lessons they refer to.
                grupoDAO.sincronizar(Conversor.converterGrupos(dados));

               List<Aula> aulas = Conversor.converterAulas(dados);
                aulaDAO.sincronizar(aulas);

                academicoDAO.sincronizar(Conversor.converterAcademicos(dados));

                // Deactivation runs after the students are synced, using the inactive list from
                // the same data.
                academicoDAO.desativar(Conversor.converterAcademicosNaoAtivos(dados));

                List<Falta> faltas = Conversor.converterFaltas(dados);

                // registrarFalta is called once for every lesson, even with an empty list. For
                // example, faltas for lessons 7, 7 and 9 give lesson 7 a list of two entries.
                for(Aula aula : aulas)
                    aulaDAO.registrarFalta(filtrarFaltasPorAula(faltas, aula.getId()));
            } catch (ExcecaoSincronizacao excecaoSincronizacao) {
                SINCRONIZANDO = false;
                // The original message is dropped, and every failure in this block reports the
                // same text.
                throw new ExcecaoSincronizacao("Ocorreu um erro ao sincronizar turmas e aulas");
            }

        }

        STATUS_SINCRONIZACAO = "Dados registrados com sucesso...";
        SINCRONIZANDO = false;
    }

    /**
     * Compares int values, so two different Integer objects holding the same id still match. A
     * null id on either side throws NullPointerException.
     */
    public static List<Falta> filtrarFaltasPorAula(List<Falta> faltas, Integer idAula){
        List<Falta> filtradas = new LinkedList<>();
        for(Falta falta : faltas)
            if(falta.getAulaId().intValue() == idAula.intValue())
                filtradas.add(falta);

        return filtradas;
    }

    /**
     * Sets the flag and delegates. efetuarDownloadDados sets it again and clears it when it
     * finishes or fails.
     */
    public static void baixarDados() throws ExcecaoSincronizacao {
        SINCRONIZANDO = true;

        efetuarDownloadDados();

    }

}
