/*
 * Holds a course class: id, discipline and course names, the academic period id, and its list of
 * groups. Grupo points back to Turma through its own fields, and neither side's setters update the
 * other.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

import java.util.List;

public class Turma {

    private Integer id;
    private String nomeDisciplina;
    private String nomeCurso;
    private Integer periodoLetivoId;
    /**
     * The list reference is stored and returned as is. Changes made through getGrupos affect this
     * Turma.
     */
    private List<Grupo> grupos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNomeDisciplina() {
        return nomeDisciplina;
    }

    public void setNomeDisciplina(String nomeDisciplina) {
        this.nomeDisciplina = nomeDisciplina;
    }

    public String getNomeCurso() {
        return nomeCurso;
    }

    public void setNomeCurso(String nomeCurso) {
        this.nomeCurso = nomeCurso;
    }

    public Integer getPeriodoLetivoId() {
        return periodoLetivoId;
    }

    public void setPeriodoLetivoId(Integer periodoLetivoId) {
        this.periodoLetivoId = periodoLetivoId;
    }

    public List<Grupo> getGrupos() {
        return grupos;
    }

    public void setGrupos(List<Grupo> grupos) {
        this.grupos = grupos;
    }
}
