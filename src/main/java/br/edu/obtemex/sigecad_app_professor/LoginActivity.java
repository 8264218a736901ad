/*
 * Shows the lecturer's login screen and, on tapping Entrar, starts a background thread that runs
 * validarLogin's chain of checks and maps any failure to a message through mensagem. On success it
 * stores the user locally, sets Ambiente.LOGIN_DOCENTE and runs SincronizarFacade.baixarDados.
 * Meanwhile acompanharDownload polls the sync status every 100 ms. The volatile flag baixandoDados
 * is shared by the login thread, the polling thread and the UI runnables. It keeps the button
 * disabled during the download and ends the polling loop. MainActivity opens only after the
 * download returns without ExcecaoSincronizacao.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.comunicacao.EncriptarRSA;
import br.edu.obtemex.sigecad_app_professor.comunicacao.SincronizarFacade;
import br.edu.obtemex.sigecad_app_professor.comunicacao.WebServices;
import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

/**
 * Tela de login do docente. A validação, o registro do usuário e o primeiro download dos dados
 * rodam fora da thread de interface; ao final abre o menu principal.
 */
public class LoginActivity extends AppCompatActivity {

    private TextView tvStatusLogin;
    private Button btEntrar;
    /**
     * Written by the login thread and read by the polling thread and by runnables on the UI
     * thread, so it is volatile. While it is true, every status shown keeps btEntrar disabled.
     */
    private volatile boolean baixandoDados = false;

    /**
     * Baixa a chave pública quando ainda não existe, confere a versão do servidor e valida o
     * login e a senha no serviço de login.
     */
    private STATUS_LOGIN validarLogin(String login, String senha) {
        // The checks run in a fixed order and stop at the first failure: network first, then the
        // public key, then the server version, then the credentials.
        WebServices webServices = new WebServices();
        if (!webServices.verificarConexao(getBaseContext()))
            return STATUS_LOGIN.SEM_CONEXAO;
        // Short-circuit: the key is downloaded only when its file is missing, and the step passes
        // if either the file exists or the download returns true.
        if (!new EncriptarRSA().arquivoPublicKeyBaixado() && !webServices.downloadPublicKeyFile())
            return STATUS_LOGIN.ERRO_DOWNLOAD;
        try {
            // The server version must equal Ambiente.APP_VERSAO exactly as a string. For example,
            // "1.0" against "1.0.0" counts as outdated.
            if (!webServices.obterVersaoAtual().equals(Ambiente.APP_VERSAO))
                return STATUS_LOGIN.VERSAO_DESATUALIAZADA;
        } catch (Exception e) {
            // Any exception while fetching the version maps to SERVIDOR_INACESSIVEL. That includes
            // a NullPointerException from a null version.
            return STATUS_LOGIN.SERVIDOR_INACESSIVEL;
        }
        // The service's status is returned unchanged; entrar treats every value other than
        // SUCESSO_LOGIN as a failure to report.
        return webServices.validarUsuario(login, senha);
    }

    private String mensagem(STATUS_LOGIN status) {
        // LOGIN_INVALIDO, SEM_CONEXAO, ERRO_DOWNLOAD and VERSAO_DESATUALIAZADA have their own
        // text. SERVIDOR_INACESSIVEL and any other status fall to the default message.
        switch (status) {
            case LOGIN_INVALIDO:
                return "Login ou senha inválidos.";
            case SEM_CONEXAO:
                return "Não há uma conexão de rede disponivel...";
            case ERRO_DOWNLOAD:
                return "Não foi possivel obter a chave de acesso do servidor.";
            case VERSAO_DESATUALIAZADA:
                return "Esta versão esta desatualizada, atualize o sistema para poder utilizá-lo.";
            default:
                return "O servidor esta inacessivel no momento. Tente novamente mais tarde.";
        }
    }

    private void exibirStatus(final String status) {
        // Callers run on background threads, so the view updates are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatusLogin.setText(status);
                // baixandoDados is read when the runnable runs, not when it is posted. A failure
                // message shown with the flag false therefore re-enables the button for another
                // try, while download progress keeps it disabled.
                btEntrar.setEnabled(!baixandoDados);
            }
        });
    }

    /**
     * Exibe o andamento do primeiro download enquanto ele durar.
     */
    private void acompanharDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is re-read on each pass, so the loop ends within about 100 ms after the
                // login thread clears it. An interrupt also ends it.
                while (baixandoDados) {
                    exibirStatus(SincronizarFacade.getStatusSincronizacao());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private void entrar(final String login, final String senha) {
        // The button is disabled on the UI thread before the worker starts, so a second tap cannot
        // start a second login.
        btEntrar.setEnabled(false);
        tvStatusLogin.setText("Validando usuário...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                STATUS_LOGIN status = validarLogin(login, senha);
                // On failure baixandoDados is still false, so the message posted here also
                // re-enables the button.
                if (status != STATUS_LOGIN.SUCESSO_LOGIN) {
                    exibirStatus(mensagem(status));
                    return;
                }
                // The user is registered locally with the name fetched from the server, before any
                // data is downloaded.
                new UsuarioDAO().registrarUsuario(login, senha, new WebServices().obterNomeUsuario(login));
                Ambiente.LOGIN_DOCENTE = login;
                // The flag must be true before acompanharDownload starts, or its loop would find
                // it false and end at once.
                baixandoDados = true;
                acompanharDownload();
                try {
                    SincronizarFacade.baixarDados();
                } catch (ExcecaoSincronizacao e) {
                    // The flag is cleared before the error is shown, so the message re-enables the
                    // button and the polling loop stops.
                    baixandoDados = false;
                    exibirStatus(e.getMessage());
                    return;
                }
                baixandoDados = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* O menu principal passa a ser a raiz, sem volta para o login */
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText edLogin = (EditText) findViewById(R.id.edLogin);
        final EditText edSenha = (EditText) findViewById(R.id.edSenha);
        tvStatusLogin = (TextView) findViewById(R.id.tvStatusLogin);
        btEntrar = (Button) findViewById(R.id.btEntrar);
        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is lowercased and trimmed, so " Maria " becomes "maria". The password
                // is passed exactly as typed.
                entrar(edLogin.getText().toString().toLowerCase().trim(), edSenha.getText().toString());
            }
        });
    }
}
