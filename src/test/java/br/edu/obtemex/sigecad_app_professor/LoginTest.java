package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;

import org.junit.Test;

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
}
