/*
 * Tests synchronisation with ServidorWeb, both through the sync screen and by calling Transmissor
 * directly. It covers declining the sync and a full exchange of absences and class contents in
 * both directions. It also covers a stale app version, a lesson whose local absences are dropped,
 * a newer server version replacing local data, a failed download and inactive students.
 * Server-side changes are made with the stub's helper methods before each sync runs.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import br.edu.obtemex.sigecad_app_professor.comunicacao.SincronizarFacade;
import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.comunicacao.WebServices;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.RegistrosAulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class SincronizacaoTest extends BaseTeste {
    /**
     * JUnit creates a new instance for each test, so every test gets its own DAOs.
     */
    private final AulaDAO aulaDAO = new AulaDAO();
    private final AcademicoDAO academicoDAO = new AcademicoDAO();

    /**
     * Presses the menu's sync button and returns the AtualizarActivity that the click started.
     */
    private AtualizarActivity abrirSincronizacao(MainActivity menu) {
        menu.findViewById(R.id.btSincronizar).performClick();
        return seguinte(menu, AtualizarActivity.class);
    }

    /** "Sim" na tela de sincronização; devolve o menu que ela abre ao terminar, onde fica o resultado. */
    private MainActivity sincronizarPelaTela(MainActivity menu) throws InterruptedException {
        AtualizarActivity tela = abrirSincronizacao(menu);
        tela.findViewById(R.id.btAtualizar).performClick();
        // Right after the click, the progress panel has replaced the confirmation buttons, before
        // the background sync finishes.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.painel_progresso).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.llConfirmacao).getVisibility());
        // peekNextStartedActivity leaves the menu intent queued, so seguinte can still take it.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        return seguinte(tela, MainActivity.class);
    }

    private Aula aula(int id) {
        return aulaDAO.buscar(id);
    }

    @Test
    public void naoVoltaAoMenuSemSincronizar() throws Exception {
        AtualizarActivity tela = abrirSincronizacao(entrar());
        tela.findViewById(R.id.btNaoAtualizar).performClick();
        // Declining returns to the menu without syncing, so no sync date is recorded.
        assertEquals(MainActivity.class.getName(), ultimaIniciada(tela).getComponent().getClassName());
        assertNull(new Sistema().ultimaSincronizacaoEm());
    }

    @Test
    public void simEnviaERecebeConteudoEFaltasEVoltaAoMenu() throws Exception {
        MainActivity menu = entrar();
        // A local absence for student 1001 in lesson 4, which the sync must upload.
        aulaDAO.atribuirFalta(aula(4), academicoDAO.buscar(1001));
        RegistroAula registro = new RegistroAula();
        registro.setGrupoId(100);
        // A content entry for group 100, dated today in dd/MM/yyyy, the same form the server
        // stores and compares in conteudos().
        registro.setData(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        registro.setConteudo("Integrais");
        new RegistrosAulaDAO().gravarDados(registro);
        // Meanwhile the server changes lesson 2, and the sync must bring that change down.
        servidor.alterarFaltas(2, 1003);

        assertEquals("APP pronta para uso...", texto(sincronizarPelaTela(menu), R.id.tvOperacaoSincronizacao));
        // The upload replaced the server's absences for lesson 4 with the local set, because the
        // server first removes every absence of the lesson and then adds those sent; so only 1001
        // remains.
        assertEquals(Arrays.asList(1001), servidor.faltas(4));
        assertTrue(servidor.conteudos().contains("100|" + registro.getData() + "|Integrais"));
        Grupo grupo = new Grupo();
        grupo.setId(100);
        // Fourteen days are 14 × 24 × 3600 × 1000 = 1,209,600,000 ms. Formatting to dd/MM/yyyy and
        // parsing back drops the time of day, giving midnight of that date for the lookup.
        String haDuasSemanas = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 14L * 24 * 3600 * 1000));
        // This entry exists only on the server, so finding it locally shows that the download side
        // ran too.
        assertEquals("Limites e continuidade", new RegistrosAulaDAO().obter(Collections.singletonList(grupo),
                new SimpleDateFormat("dd/MM/yyyy").parse(haDuasSemanas)).getConteudo());
        // Lesson 2 now has 1003 absent and 1002 present, as set on the server.
        assertEquals('F', aulaDAO.estaPresente(aula(2), academicoDAO.buscar(1003)));
        assertEquals('P', aulaDAO.estaPresente(aula(2), academicoDAO.buscar(1002)));
        assertNotNull(new Sistema().ultimaSincronizacaoEm());
    }

    @Test
    public void versaoDesatualizadaParaSemSincronizar() throws Exception {
        entrar();
        aulaDAO.atribuirFalta(aula(4), academicoDAO.buscar(1001));
        // With the version changed, the sync is refused before anything is uploaded.
        servidor.definirVersao("2.0");
        // A new menu is opened after the change, so the version is checked again.
        MainActivity menu = sincronizarPelaTela(abrirApp());
        assertTrue(texto(menu, R.id.tvOperacaoSincronizacao).startsWith("Esta versão esta desatualizada, não é possivel sincronizar"));
        // The local absence for lesson 4 never reached the server.
        assertEquals(Collections.emptyList(), servidor.faltas(4));
        assertNull(new Sistema().ultimaSincronizacaoEm());
    }

    @Test
    public void aulaFuturaNaoEEnviadaESuasFaltasLocaisSaem() throws Exception {
        entrar();
        aulaDAO.atribuirFalta(aula(6), academicoDAO.buscar(1001));
        // Runs the sync without the screen; the checks right after rely on it having finished when
        // the call returns.
        Transmissor.obterInstancia().sincronizar();
        // Lesson 6's absence is neither sent to the server nor kept locally, yet the lesson ends
        // up marked as synced with the value 1.
        assertEquals(Collections.emptyList(), servidor.faltas(6));
        assertEquals(Collections.emptyList(), aulaDAO.obterFaltas(aula(6)));
        assertEquals(1, aula(6).getSincronizada());
    }

    @Test
    public void versaoMaisNovaNoServidorSubstituiFaltasLocaisEEConfirmada() throws Exception {
        entrar();
        servidor.alterarFaltas(2, 1003);
        // The server lists one unconfirmed lesson, the one just changed.
        assertEquals(1, new WebServices().obterAulasNaoSincronizadas("maria").size());
        Transmissor.obterInstancia().sincronizar();
        assertEquals('F', aulaDAO.estaPresente(aula(2), academicoDAO.buscar(1003)));
        assertEquals('P', aulaDAO.estaPresente(aula(2), academicoDAO.buscar(1002)));
        // The sync confirmed the lesson on the server, so the unconfirmed list is empty again.
        assertEquals(0, new WebServices().obterAulasNaoSincronizadas("maria").size());
    }

    @Test
    public void downloadQueFalhaDeixaNaoSincronizadoESemData() throws Exception {
        entrar();
        // With period 1 removed, the server answers the full-data query for that period with a
        // 404.
        servidor.removerPeriodo(1);
        Transmissor.obterInstancia().sincronizar();
        // The status text keeps the download error after the sync returns.
        assertEquals("Ocorreu um erro ao realizar download dos dados. Erro ao receber dados.", Transmissor.getStatusTransmissao());
        assertNull(new Sistema().ultimaSincronizacaoEm());
        // The syncing flag is cleared even though the sync failed.
        assertFalse(SincronizarFacade.estaSincronizando());
        MainActivity menu = abrirApp();
        // The label is filled asynchronously, so the test waits for any text before comparing.
        esperar(() -> !texto(menu, R.id.tvStatusSync).isEmpty());
        assertEquals("Sincronizado:Não", texto(menu, R.id.tvStatusSync));
        // a sincronização que falhou terminou: a tela de sincronização abre de novo
        abrirSincronizacao(menu);
    }

    @Test
    public void alunoInativoDoServidorChegaInativo() throws Exception {
        entrar();
        // The server puts inactive students in a separate section of the full data, and the first
        // of them is 1004.
        Academico inativo = Conversor.converterAcademicosNaoAtivos(new WebServices().obterTodosDados("maria", 1)).get(0);
        assertEquals(Integer.valueOf(1004), inativo.getMatriculaId());
        assertFalse(inativo.isAtivo());
    }
}
