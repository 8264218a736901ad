package br.edu.obtemex.sigecad_app_professor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.edu.obtemex.sigecad_app_professor.comunicacao.SincronizadorService;
import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.comunicacao.WebServices;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Tipo_Operacao;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.STATUS_ATUALIZACAO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hosts the main menu, shows sync status and starts the other screens. The static fields are read
 * by the whole app.
 */
public class MainActivity extends AppCompatActivity{

    public static int VALIDANDO_USUARIO;
    public static int BAIXANDO_PUBLIC_KEY;
    public static Context context;
    /**
     * Controls the status polling loop started in onResume. onStop clears it, and so does every
     * button that opens another screen, which ends the loop.
     */
    public static volatile boolean activityAtiva;
    private Transmissor transmissor;
    private AlertDialog alerta = null;
    private Thread threadStatusAtualizacao;
    private boolean SUBROTINAS_ATIVAS = false;
    private TextView tvStatusSync = null;
    public TextView  tvOperacaoSincronizacao = null;

    /**
     * FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK removes every activity of the task. The
     * login screen becomes the root, so back cannot return to screens of the previous session.
     */
    private void reiniciarApp()
    {
        /* Para reiniciar a aplicação, basta criar uma intenção de abrir a tela de login
        * e setar as flags para limpar o histórico de telas abertas */
        Intent intent = new Intent(this,LoginActivity.class);
        /* Setando as flags para iniciar em nova tarefa e limpar o historico */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        /*Iniciando a activity de login limpando o historico */
        this.startActivity(intent);
    }

    /**
     * Logout only runs after the user confirms. The message warns that data not yet sent to the
     * server is lost.
     */
    private void realizarLogout()
    {
        AlertDialog.Builder builderLogout = new AlertDialog.Builder(this);

        builderLogout.setTitle("Atenção");
        builderLogout.setMessage("Tem certeza que deseja realizar logout deste aparelho? Todas as informações não sincronizadas serão perdidas.");
        builderLogout.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                /* Realizando o logout do docente do aparelho atual*/
                UsuarioDAO usuarioDAO = new UsuarioDAO();
                // The logout must happen before the restart, so the login screen finds no
                // registered user.
                usuarioDAO.logout();
                /* reiniciando a aplicação para acionar a activity de checagem de login */
                reiniciarApp();
            }
        });
        builderLogout.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                /* Nenhuma opção a ser executada */
            }
        });
        alerta = builderLogout.create();
        alerta.show();
    }

    /**
     * ativado false hides the attendance and content buttons. The email, sync and logout buttons
     * stay visible in both cases.
     */
    private void prepararTela(boolean ativado)
    {
        final Sistema sistema = new Sistema();
        UsuarioDAO usuarioDAO = new UsuarioDAO();

        // Screen data and button listeners are set only when a login is in memory and a user is
        // registered. Otherwise the login screen is opened instead, unless no login is in memory:
        // onCreate has then opened it already.
        if( (Ambiente.LOGIN_DOCENTE != null) && usuarioDAO.temUsuarioRegistrado())
        {
            final AcademicoDAO dao = new AcademicoDAO();
            final TextView tvNome     = (TextView) findViewById(R.id.tvNome);
            final TextView tvAlunos   = (TextView)findViewById(R.id.tvAlunos);
            tvStatusSync = (TextView)findViewById(R.id.tvStatusSync);
            final TextView tvTurmas   = (TextView)findViewById(R.id.tvTurmas);
            final TextView tvVersao   = (TextView)findViewById(R.id.tvVersao);
            /* Getando o primeiro nome do docente */
            tvNome.setText("Olá, " + sistema.obterNomeUsuario().split(" ")[0]);
            tvAlunos.setText("Acadêmicos:" + sistema.qtdeAcademicosAtivos());
            tvTurmas.setText("Turmas:" + sistema.qtdeTurmasAtivas());
            tvVersao.setText("Versão:" + getString(R.string.app_versao));
            if(sistema.estaSincronizado())
                tvStatusSync.setText("Sincronizado:Sim");
            else
                tvStatusSync.setText("Sincronizado:Não");

            /* Registrando o evento do botão que inicia o registro de frequência */
            final Button btIniciar = (Button) findViewById(R.id.btIniciar);
            btIniciar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /* Alterando o tipo de operação de acordo com o botão clicado */
                    Ambiente.TIPO_OPERACAO = Tipo_Operacao.REGISTRAR_FREQUENCIA;
                    /* informando que a activity não esta mais ativa */
                    activityAtiva = false;
                    startActivity(new Intent(getBaseContext(),PeriodoLetivoActivity.class));
                }
            });

            final Button btRegistrarConteudo = (Button) findViewById(R.id.btRegistrarConteudo);
            btRegistrarConteudo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    /* Alterando o tipo de operação de acordo com o botão clicado */
                    Ambiente.TIPO_OPERACAO = Tipo_Operacao.REGISTRAR_CONTEUDO;
                    /* informando que a activity não esta mais ativa */
                    activityAtiva = false;
                    startActivity(new Intent(getBaseContext(), PeriodoLetivoActivity.class));
                }
            });

            /* Registrando o evento do botão que inicia o envio de e-mail */
            final Button btEnviarEmail= (Button) findViewById(R.id.btEnviarEmail);
            btEnviarEmail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /* Alterando o tipo de operação de acordo com o botão clicado */
                    Ambiente.TIPO_OPERACAO = Tipo_Operacao.ENVIAR_EMAIL;
                    /* informando que a activity não esta mais ativa */
                    activityAtiva = false;
                    startActivity(new Intent(getBaseContext(),PeriodoLetivoActivity.class));
                }
            });

            /* Registrando o evento do botão que abre a tela de sincronização */
            final Button btAtualizar= (Button) findViewById(R.id.btSincronizar);
            btAtualizar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The sync screen is not opened while a transmission runs. The user gets a
                    // short toast instead.
                    if( (Transmissor.estaExecutando()))
                    {
                        Toast.makeText(context,"A aplicação esta sincronizando os dados.Aguarde... ",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        /* informando que a activity não esta mais ativa */
                        activityAtiva = false;
                        startActivity(new Intent(getBaseContext(), AtualizarActivity.class));
                    }
                }
            });

            /* Registrando o evento do botão de logout */
            final Button btLogout = (Button) findViewById(R.id.btLogout);
            btLogout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    realizarLogout();
                }
            });

            /* Condicionando todos os botões de acordo com a situação na execução do aplicativo */
            if(!ativado)
            {
                /* Informando que a activity não esta mais ativa */
                activityAtiva = false;
                /* Ocultando os botoes ate que o aplicativo seja atualizado */
                btIniciar.setVisibility(View.INVISIBLE);
                btRegistrarConteudo.setVisibility(View.INVISIBLE);
            }
        }
        else if (Ambiente.LOGIN_DOCENTE != null)
            startActivity(new Intent(getBaseContext(),LoginActivity.class));
    }

    /**
     * Copies resource strings into Ambiente so that non-Android classes can read them. It must run
     * before anything that uses these values.
     */
    private void inicializarSistemaAmbiente() {
        /* inicializando o ambiente  */
        context = getBaseContext();
        Ambiente.URL_WEBSERVICE      = getString(R.string.URL_WEBSERVICE);
        Ambiente.URL_LOGINSERVICE = getString(R.string.URL_LOGINSERVICE);
        Ambiente.PORTA_WEBSERVICE = getString(R.string.PORTA_WEBSERVICE);
        // The login port is parsed to int, while the web service port stays a string. A
        // non-numeric resource value throws NumberFormatException here.
        Ambiente.PORTA_LOGINSERVICE = Integer.valueOf(getString(R.string.PORTA_LOGINSERVICE));
        Ambiente.APP_VERSAO =  getString(R.string.app_versao);
    }

    /**
     * Returns NAO_ATUALIZADO and shows a closing dialog only when the server version differs from
     * app_versao. A failed server call returns ATUALIZADO.
     */
    private STATUS_ATUALIZACAO verificarSofwareAtualizado()
    {
        /* criando uma thread interna para recuperar do webService a versão atual do sistema */
        class VerificadorVersao extends Thread {
            /**
             * "0" marks "no answer yet". The caller waits until run() replaces it.
             */
            public volatile String versao = "0";
            public STATUS_ATUALIZACAO status = null;
        };
        final VerificadorVersao threadVersao = new VerificadorVersao(){
            @Override
            public void run() {
                try {
                    /* recuperando a versão atual do sistema do servidor web */
                    WebServices webServices = new WebServices();
                    versao = webServices.obterVersaoAtual();
                } catch (Exception e) {
                    // Setting versao to "-1" on failure ends the caller's wait. NAO_VERIFICADO
                    // then suppresses the outdated dialog.
                    status = STATUS_ATUALIZACAO.NAO_VERIFICADO;
                    versao = "-1";
                }
            }
        };
        threadVersao.start();

        /* aguardando a thread conseguir recuperar a
        * versão atual do sistema do servidor web */
        while(threadVersao.versao.equals("0")){}

        /* Recuperando a versao recuperada pela threadInterna */
        String versaoAtual = threadVersao.versao;
        /* Obtendo o status da atualização  */
        STATUS_ATUALIZACAO s= threadVersao.status;

        /* Verificando se a versao atual do sistema está atualizada */
        if(!Ambiente.APP_VERSAO.equals(versaoAtual) && s != STATUS_ATUALIZACAO.NAO_VERIFICADO)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            /* Ajustando o alerta de acordo com a situação de atualização */
            alert.setTitle("Atenção");
            alert.setMessage("Esta versão esta desatualizada, atualize o sistema para poder utilizá-lo.");


            // Keeps a reference to the activity, because inside the listener below "this" is the
            // listener.
            MainActivity main = this;

            /* Criando botões de ação para ao aviso. */
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    /* Encerrando a tela em caso de versão desatualizada */
                    main.finish();
                }
            });

            /* Criando e exibindo o objeto de alerta */
            alerta = alert.create();
            alerta.show();

            return STATUS_ATUALIZACAO.NAO_ATUALIZADO;
        }
        return STATUS_ATUALIZACAO.ATUALIZADO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Inicializando o ambiente */
        inicializarSistemaAmbiente();
        /* Selecionando a tela principal */
        setContentView(R.layout.activity_main);

        /* Realizando o processo de customização da view de exibição da tela
        * de acordo com o modelo proprio */
        View action = LayoutInflater.from(this).inflate(R.layout.custom_actionbar,null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(action);

        /* Realizando o processo que iniciar o android */
        super.onCreate(savedInstanceState);
        /* Criando o objeto que ira ser utilizado para realiza a verificação do docente
        * existe na base de dados do sistema  */
        UsuarioDAO usuarioDAO = new UsuarioDAO();
        /* Obtendo o textView que ira informar ao docente informações sobre a sincronzação dos dados */
        tvOperacaoSincronizacao = (TextView)findViewById(R.id.tvOperacaoSincronizacao);
        tvOperacaoSincronizacao.setText(Transmissor.getStatusTransmissao());

        /* Obtendo a instancia de docente atual registrado no sistema */
        if(Ambiente.LOGIN_DOCENTE == null)
            Ambiente.LOGIN_DOCENTE = usuarioDAO.obterUsuarioRegistrado();
        /* Iniciando a tela de login caso a verificacao seja nulo */
        if (Ambiente.LOGIN_DOCENTE == null)
            startActivity(new Intent(getBaseContext(),LoginActivity.class));
        else {
            Ambiente.ESTA_ATUALIZADO = verificarSofwareAtualizado();
            /* Iniciando uma unica vez a sincronização periodica */
            if (!SUBROTINAS_ATIVAS) {
                startService(new Intent(getBaseContext(), SincronizadorService.class));
                SUBROTINAS_ATIVAS = true;
            }
        }
    }

    protected void onStop()
    {
        super.onStop();
        // Ends the polling loop, so its thread finishes while the screen is not visible.
        activityAtiva = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* sempre qeue o docente entrar na tela principal do sistema,
        * a situacao do sistema sera atualizda, para informar as informacoes de transmissao
        * de dados sempre atualizada */
        if(Ambiente.LOGIN_DOCENTE != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            Runnable verificadorAtualizacoes = new Runnable() {
                @Override
                public void run() {
                    // Polls every 50 ms, about 20 UI updates per second, until activityAtiva turns
                    // false.
                    while (activityAtiva) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        /* Atualizando a tela na thread de interface */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sync status is read again on every tick, so changes made by the
                                // transmitter appear without reopening the screen.
                                Sistema sistema = new Sistema();
                                /* Exibindo a situação de sincronização do sistema */
                                if(sistema.estaSincronizado())
                                    tvStatusSync.setText("Sincronizado:Sim");
                                else
                                    tvStatusSync.setText("Sincronizado:Não");
                                /* Obtendo a data da realização da ultima sincronização */
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                Date d = sistema.ultimaSincronizacaoEm();
                                // The date is appended only when one exists. Without it the label
                                // keeps just "Sincronizado:Sim/Não".
                                if(d != null)
                                    tvStatusSync.setText(tvStatusSync.getText()+" Ultima sincronização em "+dateFormat.format(d));

                                /* Atualizando status de sincronizacao*/
                                if (!tvOperacaoSincronizacao.getText().equals(Transmissor.getStatusTransmissao()))
                                    tvOperacaoSincronizacao.setText(Transmissor.getStatusTransmissao());
                            }
                        });
                    }
                }
            };

            // Set before the thread starts, so its loop does not end at once. A loop still running
            // from an earlier resume goes on, and no second one is started.
            activityAtiva = true;
            if (threadStatusAtualizacao == null || !threadStatusAtualizacao.isAlive()) {
                threadStatusAtualizacao = new Thread(verificadorAtualizacoes);
                threadStatusAtualizacao.start();
            }
        }
    }

    @Override
    protected  void onPostResume(){
        super.onPostResume();
        /** Toda vez que a activity voltar a ser visivel, pro complementação do ciclo de vida da app,
         * a activityAtiva tambem deve ser definida como Verdadeira para garantir a iniciação
         * da sub-rotina de atualização */
        activityAtiva = true;
        // Operation buttons stay usable when the version matches and also when the check could not
        // be done. Only NAO_ATUALIZADO, or any other value, hides them.
        prepararTela((Ambiente.ESTA_ATUALIZADO == STATUS_ATUALIZACAO.ATUALIZADO) || (Ambiente.ESTA_ATUALIZADO == STATUS_ATUALIZACAO.NAO_VERIFICADO));
    }
}
