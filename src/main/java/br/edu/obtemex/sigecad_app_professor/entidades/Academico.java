/*
 * Holds one student's enrolment in a group: name, rga, ids for the course and enrolment, enrolment
 * date as text, and an active flag. The group is kept both as grupoId and as a Grupo reference.
 * The setters do not keep the two in step.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public class Academico {

    /**
     * The ids are boxed Integer and can be null until set, unlike the primitive ativo, which
     * defaults to false.
     */
    private Integer cursaCursoId;
    private String nome;
    private String rga;
    private Integer matriculaId;
    private Integer grupoId;
    private Grupo grupo;
    /**
     * Kept as a String, not a Date, so its format is whatever the caller stores.
     */
    private String dataMatricula;
    private boolean ativo;

    public Integer getCursaCursoId() {
        return cursaCursoId;
    }

    public void setCursaCursoId(Integer cursaCursoId) {
        this.cursaCursoId = cursaCursoId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getRga() {
        return rga;
    }

    public void setRga(String rga) {
        this.rga = rga;
    }

    public Integer getMatriculaId() {
        return matriculaId;
    }

    public void setMatriculaId(Integer matriculaId) {
        this.matriculaId = matriculaId;
    }

    public Integer getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(Integer grupoId) {
        this.grupoId = grupoId;
    }

    public Grupo getGrupo() {
        return grupo;
    }

    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

    public String getDataMatricula() {
        return dataMatricula;
    }

    public void setDataMatricula(String dataMatricula) {
        this.dataMatricula = dataMatricula;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }
}
