package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;

import org.junit.Test;

import servidor.ServidorWeb;

public class LoginTest extends BaseTeste {

    @Test
    public void semUsuarioOLancadorLevaAoLogin() {
        seguinte(abrirApp(), LoginActivity.class);
    }

    @Test
    public void loginCorretoBaixaOsDadosEAbreOMenu() throws Exception {
        MainActivity menu = entrar();
        assertEquals("Olá, Maria", texto(menu, R.id.tvNome));
        assertEquals("Acadêmicos:6", texto(menu, R.id.tvAlunos));
        assertEquals("Turmas:2", texto(menu, R.id.tvTurmas));
    }

    @Test
    public void senhaErradaMostraAMensagemENaoRegistraNinguem() throws Exception {
        LoginActivity login = tentarLogin("maria", "errada");
        assertFalse(login.isFinishing());
        assertEquals("Login ou senha inválidos.", texto(login, R.id.tvStatusLogin));
        assertFalse(new UsuarioDAO().temUsuarioRegistrado());
    }

    @Test
    public void versaoDesatualizadaEServidorForaDoArTemSuasMensagens() throws Exception {
        servidor.definirVersao("2.0");
        assertEquals("Esta versão esta desatualizada, atualize o sistema para poder utilizá-lo.",
                texto(tentarLogin("maria", "segredo123"), R.id.tvStatusLogin));
        servidor.parar();
        assertEquals("O servidor esta inacessivel no momento. Tente novamente mais tarde.",
                texto(tentarLogin("maria", "segredo123"), R.id.tvStatusLogin));
        assertFalse(new UsuarioDAO().temUsuarioRegistrado());
        servidor = new ServidorWeb("stubs/dados.json");
    }
}
