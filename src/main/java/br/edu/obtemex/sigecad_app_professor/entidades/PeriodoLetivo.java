/*
 * Holds an academic period: id, name, regime as text, and start and end dates. Turma links to it
 * only by periodoLetivoId, not by reference.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

import java.util.Date;

public class PeriodoLetivo {

    private Integer id;
    private String nome;
    /**
     * Free text. Nothing here limits it to a fixed set of values.
     */
    private String regime;
    private Date inicio;
    private Date fim;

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

    public String getRegime() {
        return regime;
    }

    public void setRegime(String regime) {
        this.regime = regime;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getFim() {
        return fim;
    }

    public void setFim(Date fim) {
        this.fim = fim;
    }
}
