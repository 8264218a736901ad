/*
 * Holds one lesson day of a group: the date as a Date, the hour and weekday as text, and sync and
 * change-tracking data. Like Academico, it carries the group both as grupoId and as a Grupo object
 * that setters do not reconcile. ControleDiarioTest fills id, grupo, hora and data before storing
 * lessons through AulaDAO.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

import java.util.Date;

public class Aula {

    private Integer id;
    private Integer grupoId;
    private Grupo grupo;
    /**
     * Free text; the tests use values such as "19:00".
     */
    private String hora;
    private String diaSemana;
    private Date data;
    /**
     * An int used as a flag, not a boolean, so it defaults to 0.
     */
    private int sincronizada;
    /**
     * The date and the time of the last change are held in two separate Date fields.
     */
    private Date dataUltimaAlteracao;
    private Date horaUltimaAlteracao;
    /**
     * A primitive int, so it defaults to 0 when never set.
     */
    private int numeroVersao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getDiaSemana() {
        return diaSemana;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public int getSincronizada() {
        return sincronizada;
    }

    public void setSincronizada(int sincronizada) {
        this.sincronizada = sincronizada;
    }

    public Date getDataUltimaAlteracao() {
        return dataUltimaAlteracao;
    }

    public void setDataUltimaAlteracao(Date dataUltimaAlteracao) {
        this.dataUltimaAlteracao = dataUltimaAlteracao;
    }

    public Date getHoraUltimaAlteracao() {
        return horaUltimaAlteracao;
    }

    public void setHoraUltimaAlteracao(Date horaUltimaAlteracao) {
        this.horaUltimaAlteracao = horaUltimaAlteracao;
    }

    public int getNumeroVersao() {
        return numeroVersao;
    }

    public void setNumeroVersao(int numeroVersao) {
        this.numeroVersao = numeroVersao;
    }
}
