/*
 * Holds a group inside a Turma: id, name, and the turma as both turmaId and a Turma reference.
 * finalizado is an int flag that defaults to 0.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public class Grupo {

    private Integer id;
    private String nome;
    private Integer turmaId;
    private Turma turma;
    /**
     * Stored as an int, not a boolean, so any nonzero value is possible.
     */
    private int finalizado;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getTurmaId() {
        return turmaId;
    }

    public void setTurmaId(Integer turmaId) {
        this.turmaId = turmaId;
    }

    public Turma getTurma() {
        return turma;
    }

    public void setTurma(Turma turma) {
        this.turma = turma;
    }

    public int getFinalizado() {
        return finalizado;
    }

    public void setFinalizado(int finalizado) {
        this.finalizado = finalizado;
    }
}
