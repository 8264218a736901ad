/*
 * Plain holder linking a student record and a class session with two integer ids, one for the
 * class and one for the enrolment. The object references and the ids are set by separate setters,
 * so each can change without the other.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public class Falta {

    private Academico academico;
    private Aula aula;
    private Integer aulaId;
    private Integer matriculaId;

    public Academico getAcademico() {
        return academico;
    }

    public void setAcademico(Academico academico) {
        this.academico = academico;
    }

    public Aula getAula() {
        return aula;
    }

    public void setAula(Aula aula) {
        this.aula = aula;
    }

    public Integer getMatriculaId() {
        return matriculaId;
    }

    public void setMatriculaId(Integer matriculaId) {
        this.matriculaId = matriculaId;
    }

    public Integer getAulaId() {
        return aulaId;
    }

    public void setAulaId(Integer aulaId) {
        this.aulaId = aulaId;
    }

    @Override
    public String toString() {
        // Only the two ids are printed and the object references are left out, so a null id
        // appears as the text null.
        return "AulaId:"+aulaId + " MatriculaId:"+matriculaId;
    }
}
