/*
 * Tests ControleDiario's rules directly on lessons written into the device database, with no login
 * or server involved. Each test builds groups with lessons at day offsets from today and loads
 * them into the shared controller. It then checks current position, progress, date selection and
 * the absence summary. This covers lessons all in the future, all in the past, and none at all.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.GrupoDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Sumario;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.ControleDiario;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** As regras do diário sobre dias de aula gravados direto no banco do aparelho. */
public class ControleDiarioTest extends BaseTeste {
    /**
     * The controller is a shared instance. Each carregarAulas call replaces what it holds, so
     * tests must load before they query.
     */
    private final ControleDiario controle = ControleDiario.obterInstancia();

    @Before
    public void abrirBanco() {
        MainActivity.context = RuntimeEnvironment.getApplication();
    }

    /**
     * Creates a Turma and a Grupo with the same id and stores the group. It then stores one 19:00
     * lesson per offset in days from the current time.
     */
    private static List<Grupo> grupoComAulas(int id, int... dias) {
        Turma turma = new Turma();
        turma.setId(id);
        Grupo grupo = new Grupo();
        grupo.setId(id);
        grupo.setNome("A");
        grupo.setTurma(turma);
        new GrupoDAO().inserir(grupo);
        for (int dia : dias) {
            Calendar data = Calendar.getInstance();
            data.add(Calendar.DAY_OF_MONTH, dia);
            Aula aula = new Aula();
            // The lesson id is id*100 + offset + 50. Group 1 with offset 3 gives 153 and group 2
            // with offset -10 gives 240, so ids in these tests do not collide.
            aula.setId(id * 100 + dia + 50);
            aula.setGrupo(grupo);
            aula.setHora("19:00");
            aula.setData(data.getTime());
            new AulaDAO().inserir(aula);
        }
        return Collections.singletonList(grupo);
    }

    @Test
    public void aulaAtualEPorcentagemNosExtremos() {
        // With lessons only in the future, the current lesson is the first, at position 0, and
        // progress is 0%.
        controle.carregarAulas(grupoComAulas(1, 3, 10));
        controle.moverParaAulaAtual();
        assertEquals(0, controle.posicaoAtual());
        assertEquals(0.0, controle.porcentagemConcluida(), 0);

        // With lessons only in the past, the current lesson is the last, at position 1, and
        // progress is 100%.
        controle.carregarAulas(grupoComAulas(2, -10, -3));
        controle.moverParaAulaAtual();
        assertEquals(1, controle.posicaoAtual());
        assertEquals(100.0, controle.porcentagemConcluida(), 0);

        // A group with no lessons leaves no selected date and no lessons for it.
        controle.carregarAulas(grupoComAulas(3));
        controle.moverParaAulaAtual();
        assertNull(controle.obterDataSelecionada());
        assertEquals(0, controle.obterAulasData().size());
    }

    @Test
    public void sumarioSemAulasNaoDivideNemDaSaldoNegativo() {
        // A student enrolled in a group with no lessons must get 0.0% rather than a division by
        // zero, and a remaining allowance of 0.
        List<Grupo> grupos = grupoComAulas(4);
        Academico academico = new Academico();
        academico.setNome("Ana");
        academico.setMatriculaId(9);
        academico.setGrupo(grupos.get(0));
        new AcademicoDAO().inserir(academico);
        controle.carregarAulas(grupos);
        Sumario sumario = controle.compilarDadosTurma().get(0);
        assertEquals(0.0, sumario.getPorcentagemFaltas(), 0);
        assertEquals(Integer.valueOf(0), sumario.getSaldoRestante());
    }

    @Test
    public void diarioSemDiasDeAulaESemGruposNaoQuebra() {
        // An empty group list yields an empty student list.
        assertEquals(Collections.emptyList(), controle.listarAcademicoMatriculados(Collections.emptyList(), new Date()));
        Ambiente.GRUPOS_SELECIONADO = grupoComAulas(5);
        // DiarioActivity is built with no intent and reads its groups from
        // Ambiente.GRUPOS_SELECIONADO.
        DiarioActivity diario = Robolectric.buildActivity(DiarioActivity.class).setup().get();
        assertEquals("0 alunos", texto(diario, R.id.tvQtdeAlunos));
        // Confirming "all absent" and "all present" with no students and no lessons must run
        // without throwing.
        diario.findViewById(R.id.btFaltaTodos).performClick();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        diario.findViewById(R.id.btPresencaTodos).performClick();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
    }
}
