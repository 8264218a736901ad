/*
 * Keeps one shared cursor over the class days of a chosen set of groups, along with the lessons of
 * the day under that cursor. carregarAulas must run first: it stores the groups, loads the day
 * list and counts the lessons, and until then any method that reads listaDiasAulas throws
 * NullPointerException. moverParaAulaAtual, moverPara, proxima and anterior move posicao and
 * reload aulasData through definirDataAulaSelecionada, and the getters then return those values.
 * The searches for today assume the day list is in ascending order.
 */
package br.edu.obtemex.sigecad_app_professor.facade;

import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.GrupoDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Sumario;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ControleDiario {
    /**
     * carregarAulas leaves this index unchanged, so call moverParaAulaAtual or moverPara
     * afterwards to place it inside the new list.
     */
    private int posicao = 0;
    private List<Date> listaDiasAulas;
    private Date dataAulaSelecionada;
    private int QTDE_HORAS_AULA;
    private List<Aula> aulasData;
    private List<Grupo> grupos;

    public List<Aula> obterAulasData() {
        return aulasData;
    }

    /**
     * Every change of day also reloads aulasData for that date and the stored groups, which keeps
     * the two in step.
     */
    private void definirDataAulaSelecionada(Date dia) {
        dataAulaSelecionada = dia;
        AulaDAO aulaDAO = new AulaDAO();
        aulasData = aulaDAO.obterAulas(dataAulaSelecionada, grupos);
    }

    public List<Sumario> compilarDadosTurma() {
        GrupoDAO grupoDAO = new GrupoDAO();
        return grupoDAO.compilarDadosTurma(grupos);
    }

    /**
     * The integer division happens before the cast, so the result is cut to a whole percent: 3 of
     * 8 gives 300/8 = 37, returned as 37.0. A zero divisor throws ArithmeticException.
     */
    private Double calcularPorcentagem(int campoDividendo, int campoDivisor) {
        return (double) (campoDividendo * 100 / campoDivisor);
    }

    private List<Aula> obterAulasDataSelecionada() {
        return aulasData;
    }

    public void moverParaAulaAtual() {

        AulaDAO aulaDAO = new AulaDAO();
        // With no days, the selection is cleared and aulasData becomes an immutable empty list
        // without any query.
        if (listaDiasAulas.size() == 0) {
            dataAulaSelecionada = null;
            aulasData = Collections.emptyList();
            return;
        }

        for (int i = 0; i < listaDiasAulas.size(); i++) {
            // Comparisons use the current instant to the millisecond, so equals matches only a
            // date exactly equal to now. A date earlier today is treated as past and the loop
            // moves on.
            if (listaDiasAulas.get(i).after(new Date())) {
                // volta para o último dia já ocorrido, se houver
                if (i > 0) {
                    // With days d0 < d1 < d2 and now between d1 and d2, the loop stops at i = 2
                    // and selects i = 1 (d1). When d0 is already in the future, i stays 0.
                    i = i - 1;
                }
                posicao = i;
                definirDataAulaSelecionada(listaDiasAulas.get(posicao));
                return;
            } else if (listaDiasAulas.get(i).equals(new Date())) {
                posicao = i;
                definirDataAulaSelecionada(listaDiasAulas.get(posicao));
                return;
            }
        }

        // This is reached only when no day is after or equal to now, so every day is past and the
        // last one is selected.
        if (listaDiasAulas.get(listaDiasAulas.size() - 1).before(new Date())) {
            posicao = listaDiasAulas.size() - 1;
            definirDataAulaSelecionada(listaDiasAulas.get(posicao));
            return;
        } else if (listaDiasAulas.get(0).after(new Date())) {
            posicao = 0;
            definirDataAulaSelecionada(listaDiasAulas.get(posicao));
            return;
        }
    }

    /**
     * Uses the same scan but counts i - 1 days before the first future one. With 10 days and the
     * first future day at i = 4, it returns 3*100/10 = 30.0. It returns 100 when no day is in the
     * future, including for an empty list.
     */
    public Double porcentagemConcluida() {
        for (int i = 0; i < listaDiasAulas.size(); i++) {
            if (listaDiasAulas.get(i).after(new Date())) {
                if (i > 0) {
                    return calcularPorcentagem(i - 1, listaDiasAulas.size());
                } else {
                    return new Double(0);
                }
            } else if (listaDiasAulas.get(i).equals(new Date())) {
                return calcularPorcentagem(i, listaDiasAulas.size());
            }
        }
        return new Double(100);
    }

    /**
     * The caller must pass an index from 0 to quantidadeDiasAulas() - 1. Otherwise the list lookup
     * throws, after this.posicao has already taken the given value.
     */
    public Date moverPara(int posicao) {
        this.posicao = posicao;
        definirDataAulaSelecionada(listaDiasAulas.get(posicao));
        return dataAulaSelecionada;
    }

    public int posicaoAtual() {
        return this.posicao;
    }

    public int quantidadeDiasAulas() {
        return listaDiasAulas.size();
    }

    public int quantidadeHorasAulas() {
        return QTDE_HORAS_AULA;
    }

    /**
     * Picks the same day as moverParaAulaAtual but does not move posicao or reload aulasData. With
     * no days, it sets dataAulaSelecionada to now and returns it.
     */
    public Date obterDataAulaAtual() {
        if (listaDiasAulas.size() == 0) {
            dataAulaSelecionada = new Date();
            return dataAulaSelecionada;
        }

        for (int i = 0; i < listaDiasAulas.size(); i++) {
            if (listaDiasAulas.get(i).after(new Date())) {
                return listaDiasAulas.get(i > 0 ? i - 1 : i);
            } else if (listaDiasAulas.get(i).equals(new Date())) {
                return listaDiasAulas.get(i);
            }
        }

        if (listaDiasAulas.get(listaDiasAulas.size() - 1).before(new Date())) {
            return listaDiasAulas.get(listaDiasAulas.size() - 1);
        } else if (listaDiasAulas.get(0).after(new Date())) {
            return listaDiasAulas.get(0);
        }

        return null;
    }

    private ControleDiario() {
    }

    private static ControleDiario instancia;

    /**
     * The instance is created lazily on the first call, and later calls return the same object, so
     * all callers share its cursor and loaded days.
     */
    public static ControleDiario obterInstancia() {
        if (instancia == null) {
            instancia = new ControleDiario();
        }
        return instancia;
    }

    /**
     * The groups list is kept by reference for later lesson and summary queries. QTDE_HORAS_AULA
     * is reset before summing each group's lesson count, so repeated loads do not accumulate.
     */
    public void carregarAulas(List<Grupo> grupos) {
        AulaDAO aulaDAO = new AulaDAO();
        this.grupos = grupos;

        listaDiasAulas = aulaDAO.obterDiasAulas(grupos);

        QTDE_HORAS_AULA = 0;
        for (Grupo g : grupos) {
            QTDE_HORAS_AULA += aulaDAO.obterAulas(g.getId()).size();
        }
    }

    /**
     * At the last day, posicao stays where it is and the current date is returned, which is null
     * if no move has happened yet. anterior works the same way at index 0.
     */
    public Date proxima() {
        if (posicao < listaDiasAulas.size() - 1) {
            posicao++;
            definirDataAulaSelecionada(listaDiasAulas.get(posicao));
        }
        return dataAulaSelecionada;
    }

    public Date anterior() {
        if (posicao > 0) {
            posicao--;
            definirDataAulaSelecionada(listaDiasAulas.get(posicao));
        }

        return dataAulaSelecionada;
    }

    /**
     * With an empty list, size - 1 is -1, so this is false while primeiroElemento is true at
     * posicao 0.
     */
    public boolean ultimoElemento() {
        return posicao == listaDiasAulas.size() - 1;
    }

    public boolean primeiroElemento() {
        return posicao == 0;
    }

    /**
     * Queries with the groups and date passed in here, not the ones stored by carregarAulas, and
     * listarAcademicoMatriculados below does the same.
     */
    public List<Academico> buscarAcademico(String criterio, List<Grupo> grupos, Date date) {
        AcademicoDAO academicoDAO = new AcademicoDAO();
        return academicoDAO.obterAcademicos(grupos, criterio, date);
    }

    public List<Academico> listarAcademicoMatriculados(List<Grupo> grupos, Date date) {
        AcademicoDAO academicoDAO = new AcademicoDAO();
        return academicoDAO.obterMatriculados(grupos, date);
    }

    public Date obterDataSelecionada() {
        return dataAulaSelecionada;
    }

}
