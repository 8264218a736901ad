/*
 * Holds the content taught to a group on one date. It also records whether it was sent to the
 * server and which lecturer's login it belongs to. ConteudoTest stores such records through
 * RegistrosAulaDAO and reads the unsent ones back.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public class RegistroAula {

    /**
     * The tests use 0 for records that have no server id yet. Two such records on different dates
     * are both kept for sending.
     */
    private Integer id;
    private Integer grupoId;
    /**
     * The date is a String; the tests store it as dd/MM/yyyy.
     */
    private String data;
    private String conteudo;
    /**
     * Defaults to false, so a new record counts as unsent.
     */
    private boolean enviado;
    private String loginDocente;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getConteudo() {
        return conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public boolean isEnviado() {
        return enviado;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public String getLoginDocente() {
        return loginDocente;
    }

    public void setLoginDocente(String loginDocente) {
        this.loginDocente = loginDocente;
    }
}
