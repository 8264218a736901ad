package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class DiarioTest extends BaseTeste {

    /**
     * Collects the student names shown, in adapter order.
     */
    private static List<String> nomes(ListView lista) {
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            nomes.add(((TextView) linha(lista, i).findViewById(R.id.tvNomeAcademico)).getText().toString());
        return nomes;
    }

    /**
     * A null convertView makes the adapter build a new row from the current data, so every read
     * reflects the latest marks.
     */
    private static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    /**
     * Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
     */
    private static int corFundo(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void diarioDoDiaAtualMarcaPresencaEFalta() throws Exception {
        DiarioActivity diario = abrirDiario();

        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), texto(diario, R.id.tvData));
        // The title shows the group name in brackets followed by the discipline.
        assertEquals("[A]Cálculo I", texto(diario, R.id.tvNomeTurma));
        assertEquals("4 alunos", texto(diario, R.id.tvQtdeAlunos));
        assertEquals("28.0%", texto(diario, R.id.tvPorcentagem));
        ListView lista = diario.findViewById(R.id.listAcademicos);
        assertEquals(Arrays.asList("Ana Beatriz Lima", "Bruno Carvalho", "Carla Dias", "Éverton Gomes"), nomes(lista));

        View bruno = linha(lista, 1);
        TextView aula1 = bruno.findViewById(R.id.btPresencaFalta1);
        TextView total = bruno.findViewById(R.id.tvTotalFaltas);
        // For this date Bruno's row shows a second lesson slot and hides the third.
        assertEquals(View.VISIBLE, bruno.findViewById(R.id.btPresencaFalta2).getVisibility());
        assertEquals(View.INVISIBLE, bruno.findViewById(R.id.btPresencaFalta3).getVisibility());
        assertEquals("P", aula1.getText().toString());
        // The total shows the absence count and, on a second line, its percentage.
        assertEquals("2\n(22.0%)", total.getText().toString());
        // Two absences use the warning colour. One more switches the total to the failed colour,
        // and Ana's row keeps the acceptable colour.
        assertEquals(diario.getResources().getColor(R.color.colorAtencaoNumeroFaltas), corFundo(total));

        // Tapping a slot toggles P and F, updates the total at once, and writes the mark for
        // lesson 4 and student 1002 to the database.
        aula1.performClick();
        assertEquals("F", aula1.getText().toString());
        assertEquals("3\n(33.0%)", total.getText().toString());
        assertEquals(diario.getResources().getColor(R.color.colorReprovadoFaltas), corFundo(total));
        AulaDAO aulaDAO = new AulaDAO();
        assertEquals('F', aulaDAO.estaPresente(aulaDAO.buscar(4), new AcademicoDAO().buscar(1002)));
        aula1.performClick();
        assertEquals("P", aula1.getText().toString());
        assertEquals('P', aulaDAO.estaPresente(aulaDAO.buscar(4), new AcademicoDAO().buscar(1002)));
        assertEquals(diario.getResources().getColor(R.color.colorNumeroAceitavelFAltas),
                corFundo(linha(lista, 0).findViewById(R.id.tvTotalFaltas)));

        // Marks Carla's second slot absent. After returning home and reopening the app, a sync
        // sends the marks. The server must then list only student 1003 for lesson 5 and nothing
        // for lesson 4, since Bruno's mark was toggled back.
        linha(lista, 2).findViewById(R.id.btPresencaFalta2).performClick();
        diario.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        abrirApp();
        // The sync runs on the test thread, so the server's state can be checked right after the
        // call.
        Transmissor.obterInstancia().sincronizar();
        assertEquals(Arrays.asList(1003), servidor.faltas(5));
        assertEquals(Collections.emptyList(), servidor.faltas(4));
    }

    @Test
    public void todosAusentesOuPresentesSoDepoisDoSim() throws Exception {
        DiarioActivity diario = abrirDiario();
        ListView lista = diario.findViewById(R.id.listAcademicos);
        diario.findViewById(R.id.btFaltaTodos).performClick();
        // Answering "no" must leave the marks unchanged.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("P", ((TextView) linha(lista, 0).findViewById(R.id.btPresencaFalta2)).getText().toString());

        diario.findViewById(R.id.btFaltaTodos).performClick();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // After "yes" every one of the four students has F in both slots.
        for (int i = 0; i < 4; i++) {
            assertEquals("F", ((TextView) linha(lista, i).findViewById(R.id.btPresencaFalta1)).getText().toString());
            assertEquals("F", ((TextView) linha(lista, i).findViewById(R.id.btPresencaFalta2)).getText().toString());
        }
        diario.findViewById(R.id.btPresencaTodos).performClick();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertEquals("P", ((TextView) linha(lista, 3).findViewById(R.id.btPresencaFalta2)).getText().toString());
    }

    @Test
    public void navegacaoParaNosExtremosEBuscaFiltraPorNome() throws Exception {
        DiarioActivity diario = abrirDiario();
        ListView lista = diario.findViewById(R.id.listAcademicos);
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        long dia = 24L * 3600 * 1000;
        // Four taps back land on the date 14 days ago, where the list holds only three of the four
        // names.
        for (int i = 0; i < 4; i++) diario.findViewById(R.id.btAnterior).performClick();
        assertEquals(formato.format(new Date(System.currentTimeMillis() - 14 * dia)), texto(diario, R.id.tvData));
        assertEquals(Arrays.asList("Ana Beatriz Lima", "Bruno Carvalho", "Carla Dias"), nomes(lista));
        // Eight taps forward from there land 28 days ahead, where the second slot is hidden.
        for (int i = 0; i < 8; i++) diario.findViewById(R.id.btProximo).performClick();
        assertEquals(formato.format(new Date(System.currentTimeMillis() + 28 * dia)), texto(diario, R.id.tvData));
        assertEquals(View.INVISIBLE, linha(lista, 0).findViewById(R.id.btPresencaFalta2).getVisibility());

        // "dias" matches "Carla Dias" only, so the filter does not require the same case.
        digitar(diario, R.id.edBusca, "dias");
        assertEquals(Arrays.asList("Carla Dias"), nomes(lista));
        // Clearing the search restores all four students.
        diario.findViewById(R.id.btLimpar).performClick();
        assertEquals(4, lista.getAdapter().getCount());
    }

    @Test
    public void sumarioDaTurmaFinalizada() throws Exception {
        MainActivity menu = entrar();
        menu.findViewById(R.id.btIniciar).performClick();
        TurmasActivity turmas = abrirItem(seguinte(menu, PeriodoLetivoActivity.class), R.id.listaPeriodos, 0, TurmasActivity.class);
        // The turma at position 2 opens the summary screen instead of the diary.
        SumarioActivity sumario = abrirItem(turmas, R.id.listTurmas, 2, SumarioActivity.class);
        assertEquals("[2026/2]A-Física Geral", texto(sumario, R.id.tvTurma));
        ListView lista = sumario.findViewById(R.id.list_view_sumario);
        // Each row lists name, absences, percentage and remaining allowance in the order of the
        // ids below. Fábio, for example, has 2 absences, 50.0% and 0 left.
        String[][] esperado = {{"Fábio Rocha", "2", "50.0%", "0"}, {"Gabriela Nunes", "1", "25.0%", "0"}, {"Heitor Prado", "0", "0.0%", "1"}};
        for (int i = 0; i < esperado.length; i++) {
            View linha = linha(lista, i);
            int[] ids = {R.id.tvAcademico, R.id.tvqtdeFaltas, R.id.tvPercentual, R.id.tvSaldoRestante};
            for (int c = 0; c < ids.length; c++)
                assertEquals(esperado[i][c], ((TextView) linha.findViewById(ids[c])).getText().toString());
        }
    }
}
