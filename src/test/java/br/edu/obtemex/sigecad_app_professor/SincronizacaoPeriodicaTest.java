/*
 * Checks that the sync service started at login brings a change made on the server into the local
 * database and updates the menu's status label. Robolectric does not run started services by
 * itself, so the test takes the captured intent and drives the service through create and
 * startCommand.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.edu.obtemex.sigecad_app_professor.comunicacao.SincronizadorService;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Classe própria: o serviço sincroniza a cada 10 s enquanto a JVM viver. */
public class SincronizacaoPeriodicaTest extends BaseTeste {

    @Test
    public void alteracaoNoServidorChegaPeloServicoComOMenuAtivo() throws Exception {
        MainActivity menu = entrar();
        Intent servico = shadowOf(menu.getApplication()).getNextStartedService();
        assertEquals(SincronizadorService.class.getName(), servico.getComponent().getClassName());

        // Lesson 2's absences become only student 1001. Its version number goes up and it is
        // flagged unconfirmed, so the server lists it among the lessons not yet synced.
        servidor.alterarFaltas(2, 1001);
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(SincronizadorService.class, servico).create().startCommand(0, 1);

        AulaDAO aulaDAO = new AulaDAO();
        AcademicoDAO academicoDAO = new AcademicoDAO();
        // Polls until the download has marked 1001 absent and the menu's label reports a completed
        // sync with its time.
        esperar(() -> aulaDAO.estaPresente(aulaDAO.buscar(2), academicoDAO.buscar(1001)) == 'F'
                && texto(menu, R.id.tvStatusSync).startsWith("Sincronizado:Sim Ultima sincronização em"));
        // Student 1002, who is not in the server's new list, reads as present.
        assertEquals('P', aulaDAO.estaPresente(aulaDAO.buscar(2), academicoDAO.buscar(1002)));
    }
}
