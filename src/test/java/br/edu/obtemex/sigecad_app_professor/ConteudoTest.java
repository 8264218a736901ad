package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.dao.RegistrosAulaDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Relies on BaseTeste to reset static state and start the stub server before each test.
 */
public class ConteudoTest extends BaseTeste {

    /** Toca a linha do dia de hoje (o terceiro dia de Cálculo I) e abre o formulário. */
    private static FormularioConteudoActivity abrirFormulario(DiasAulasActivity dias) {
        ListView lista = dias.findViewById(R.id.listAulas);
        // Row index 2 is today's lesson. getView with a null convertView builds a new row that
        // reflects the current data.
        lista.getAdapter().getView(2, null, lista).performClick();
        return seguinte(dias, FormularioConteudoActivity.class);
    }

    private static String conteudoDeHoje(DiasAulasActivity dias) {
        ListView lista = dias.findViewById(R.id.listAulas);
        View linha = lista.getAdapter().getView(2, null, lista);
        return ((TextView) linha.findViewById(R.id.tvConteudoAula)).getText().toString();
    }

    @Test
    public void conteudoSalvoFicaNoAparelhoENoServidor() throws Exception {
        MainActivity menu = entrar();
        menu.findViewById(R.id.btRegistrarConteudo).performClick();
        TurmasActivity turmas = abrirItem(seguinte(menu, PeriodoLetivoActivity.class), R.id.listaPeriodos, 0, TurmasActivity.class);
        // The screen is rebuilt through an ActivityController from the intent that was started.
        // This lets the test stop and start it later.
        ActivityController<DiasAulasActivity> controle = Robolectric.buildActivity(DiasAulasActivity.class,
                abrirItem(turmas, R.id.listTurmas, 0, DiasAulasActivity.class).getIntent()).setup();
        DiasAulasActivity dias = controle.get();
        // The same dd/MM/yyyy pattern the screens use, so the date strings compare equal.
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals("Cálculo I", texto(dias, R.id.tvNomeTurma));
        assertEquals(7, ((ListView) dias.findViewById(R.id.listAulas)).getAdapter().getCount());

        FormularioConteudoActivity form = abrirFormulario(dias);
        assertEquals(hoje, texto(form, R.id.tvDataAula2));
        assertEquals("Engenharia Civil", texto(form, R.id.tvNomeCurso));
        digitar(form, R.id.edtConteudo, "Derivadas");
        // Cancel must finish the form without saving, so today's row still shows an empty content.
        form.findViewById(R.id.btCancelarConteudo).performClick();
        assertTrue(form.isFinishing());
        assertEquals("", conteudoDeHoje(dias));

        form = abrirFormulario(dias);
        digitar(form, R.id.edtConteudo, "Derivadas");
        form.findViewById(R.id.btSalvarConteudo).performClick();
        assertTrue(form.isFinishing());
        // Sending is asynchronous. The wait ends only once the server holds "100|date|Derivadas"
        // and the local unsent queue is empty.
        esperar(() -> servidor.conteudos().contains("100|" + hoje + "|Derivadas")
                && new RegistrosAulaDAO().obterNaoEnviados().isEmpty());
        // The screen goes through stop and start before the row is read again for the saved
        // content.
        controle.stop().start();
        assertEquals("Derivadas", conteudoDeHoje(dias));

        form = abrirFormulario(dias);
        // Reopening the form must show the saved content.
        assertEquals("Derivadas", texto(form, R.id.edtConteudo));
        digitar(form, R.id.edtConteudo, "Derivadas e regra da cadeia");
        form.findViewById(R.id.btSalvarConteudo).performClick();
        esperar(() -> servidor.conteudos().contains("100|" + hoje + "|Derivadas e regra da cadeia"));
        // The server ends up with two entries, the first content and the edited one.
        assertEquals(2, servidor.conteudos().size());
    }

    @Test
    public void doisConteudosAindaSemIdDoServidorFicamOsDoisParaEnvio() {
        // No screen is opened here, so the application context is placed in MainActivity.context
        // by hand before the DAO is used.
        MainActivity.context = RuntimeEnvironment.getApplication();
        RegistrosAulaDAO dao = new RegistrosAulaDAO();
        for (String data : new String[]{"01/12/2026", "02/12/2026"}) {
            RegistroAula registro = new RegistroAula();
            registro.setId(0);
            registro.setGrupoId(100);
            registro.setData(data);
            registro.setConteudo("Derivadas");
            dao.gravarDados(registro);
        }
        // Both records with id 0 but different dates must stay pending. Id 0 must not merge them
        // into one.
        assertEquals(2, dao.obterNaoEnviados().size());
    }
}
