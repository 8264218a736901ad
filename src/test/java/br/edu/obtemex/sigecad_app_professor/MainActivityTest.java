/*
 * Tests the main menu after login. The version check runs when the menu opens: an equal version
 * shows the start and content buttons, while a different one warns in a dialog, hides those two
 * buttons and closes the menu on OK. Logout erases the stored user and local data and returns to
 * login only after the user confirms.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.STATUS_ATUALIZACAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends BaseTeste {

    /**
     * Returns the latest dialog Robolectric recorded, cast so its shadow and buttons can be used.
     */
    private static AlertDialog ultimoDialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versaoDoServidorIgualMostraTodosOsBotoes() throws Exception {
        MainActivity menu = entrar();
        // ESTA_ATUALIZADO is global state set by the version check, and it is read here after
        // login.
        assertEquals(STATUS_ATUALIZACAO.ATUALIZADO, Ambiente.ESTA_ATUALIZADO);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btIniciar).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btRegistrarConteudo).getVisibility());
    }

    @Test
    public void versaoDesatualizadaAvisaFechaEOcultaFrequenciaEConteudo() throws Exception {
        // Login first so a user is stored; the changed version is then detected by a new menu
        // opened straight from the launcher path.
        entrar();
        servidor.definirVersao("2.0");
        MainActivity menu = abrirApp();
        AlertDialog aviso = ultimoDialogo();
        assertEquals("Esta versão esta desatualizada, atualize o sistema para poder utilizá-lo.",
                shadowOf(aviso).getMessage().toString());
        assertEquals(STATUS_ATUALIZACAO.NAO_ATUALIZADO, Ambiente.ESTA_ATUALIZADO);
        // INVISIBLE keeps the buttons' space in the layout while hiding them, and the sync button
        // stays visible.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btIniciar).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.btRegistrarConteudo).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btSincronizar).getVisibility());
        // Accepting the warning finishes the menu.
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void logoutSoDepoisDoSimApagaTudoEVoltaAoLogin() throws Exception {
        MainActivity menu = entrar();
        // Consumes what was started earlier, so the null check after "No" sees only what the
        // logout dialog starts.
        ultimaIniciada(menu);
        menu.findViewById(R.id.btLogout).performClick();
        // Answering No keeps the user registered and starts nothing.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new UsuarioDAO().temUsuarioRegistrado());
        assertNull(ultimaIniciada(menu));

        menu.findViewById(R.id.btLogout).performClick();
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new UsuarioDAO().temUsuarioRegistrado());
        assertEquals(0, new Sistema().qtdeTurmasAtivas());
        assertEquals(0, new Sistema().qtdeAcademicosAtivos());
        Intent login = ultimaIniciada(menu);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking checks that both flags are set, whatever other flags the intent carries;
        // together they replace the old task, so the menu cannot be reached again with Back.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
