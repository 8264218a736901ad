/*
 * Tests login against ServidorWeb and its ServidorLogin. It covers the first launch with no stored
 * user, a correct login that downloads data and opens the menu, and a wrong password. It also
 * covers the three failure messages for a different server version, a stopped server and an
 * unreadable cached public key. In every failing case no user may be left registered.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import aparelho.IniciarApp;

import servidor.ServidorWeb;

public class LoginTest extends BaseTeste {

    @Test
    public void semUsuarioOLancadorLevaAoLoginUmaSoVez() {
        MainActivity menu = abrirApp();
        // getNextStartedActivity removes the intent it returns, so the null on the following call
        // shows LoginActivity was started only once.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void loginCorretoBaixaOsDadosEAbreOMenu() throws Exception {
        MainActivity menu = entrar();
        // The name and both counts come from the data file the server loaded for the teacher's
        // login.
        assertEquals("Olá, Maria", texto(menu, R.id.tvNome));
        assertEquals("Acadêmicos:6", texto(menu, R.id.tvAlunos));
        assertEquals("Turmas:2", texto(menu, R.id.tvTurmas));
    }

    @Test
    public void senhaErradaMostraAMensagemENaoRegistraNinguem() throws Exception {
        // ServidorLogin replies 0 because the decrypted block differs from the teacher's "login
        // senha", so the login screen stays open and shows the message.
        LoginActivity login = tentarLogin("maria", "errada");
        assertFalse(login.isFinishing());
        assertEquals("Login ou senha inválidos.", texto(login, R.id.tvStatusLogin));
        assertFalse(new UsuarioDAO().temUsuarioRegistrado());
    }

    @Test
    public void versaoDesatualizadaServidorForaDoArEChaveIlegivelTemSuasMensagens() throws Exception {
        // obterNumeroVersao now returns "2.0", which the app treats as a version mismatch.
        servidor.definirVersao("2.0");
        assertEquals("Esta versão esta desatualizada, atualize o sistema para poder utilizá-lo.",
                texto(tentarLogin("maria", "segredo123"), R.id.tvStatusLogin));
        // Stopping closes both the HTTP socket and the login socket, so the next attempt cannot
        // connect at all.
        servidor.parar();
        assertEquals("O servidor esta inacessivel no momento. Tente novamente mais tarde.",
                texto(tentarLogin("maria", "segredo123"), R.id.tvStatusLogin));
        assertFalse(new UsuarioDAO().temUsuarioRegistrado());
        // A fresh server reloads the data file on the same ports, which leaves the broken key file
        // as the only cause of the third failure.
        servidor = new ServidorWeb("stubs/dados.json");
        // chave que ficou pela metade num download interrompido
        Files.write(Paths.get(IniciarApp.PASTA_APP, "public.key"), new byte[]{1, 2, 3});
        // The server serves the key as a serialized Java object, and three bytes are not a
        // complete serialization stream; since the server is up again, the message shows the app
        // used the file already on disk.
        assertEquals("Não foi possivel obter a chave de acesso do servidor.",
                texto(tentarLogin("maria", "segredo123"), R.id.tvStatusLogin));
    }
}
