/*
 * Holds one student's absence summary row: name, absence count, remaining allowance and absence
 * percentage. All numbers are boxed and stay null until set.
 */
package br.edu.obtemex.sigecad_app_professor.entidades;

public class Sumario {

    private String nome;
    private Integer faltas;
    /**
     * The tests expect 0, never a negative number, for a student with no lessons or with the
     * allowance used up.
     */
    private Integer saldoRestante;
    /**
     * The tests expect 0.0 when there are no lessons, not the NaN that 0/0 would give.
     */
    private Double porcentagemFaltas;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getFaltas() {
        return faltas;
    }

    public void setFaltas(Integer faltas) {
        this.faltas = faltas;
    }

    public Integer getSaldoRestante() {
        return saldoRestante;
    }

    public void setSaldoRestante(Integer saldoRestante) {
        this.saldoRestante = saldoRestante;
    }

    public Double getPorcentagemFaltas() {
        return porcentagemFaltas;
    }

    public void setPorcentagemFaltas(Double porcentagemFaltas) {
        this.porcentagemFaltas = porcentagemFaltas;
    }
}
