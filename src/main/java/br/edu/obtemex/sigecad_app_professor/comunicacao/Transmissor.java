/*
 * Runs one synchronization pass between the device database and the server, as a Runnable over one
 * shared instance. sincronizar needs the main activity or a download to be active, and waits while
 * attendance or content is being registered. It then checks the network and the server's app
 * version. The steps run in a fixed order: receive lesson content, send unsent content, send
 * attendance of unsynced lessons, receive lessons changed on the server, and download the
 * remaining data. The static fields EXECUTANDO, SINCRONIZADO and STATUS_TRANSMISSAO are shared
 * with other code through the static accessors.
 */
package br.edu.obtemex.sigecad_app_professor.comunicacao;

import br.edu.obtemex.sigecad_app_professor.MainActivity;
import br.edu.obtemex.sigecad_app_professor.STATUS_LOGIN;
import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.PeriodoLetivoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.RegistrosAulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.dao.UsuarioDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Falta;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.STATUS_ATUALIZACAO;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Transmissor implements Runnable {
    /**
     * True while a pass is working. Every exit path of sincronizar clears it, and so does
     * finalize. It also reads false while the pass waits for a registration to finish.
     */
    private static boolean EXECUTANDO = false;
    /**
     * Set true before the first step and cleared by any step that reports failure, by pending
     * unsynced lessons on either side, or by a failed download. Other code can also set it through
     * setSINCRONIZADO.
     */
    private static boolean SINCRONIZADO = false;
    /**
     * Progress or error text, overwritten at each step. The last message of a pass stays until
     * something writes a new one.
     */
    private static String STATUS_TRANSMISSAO = "";

    public static void setSINCRONIZADO(boolean sincronizado) {
        SINCRONIZADO = sincronizado;
    }

    public static boolean estaExecutando() {
        return EXECUTANDO;
    }

    public static boolean estaSINCRONIZADO() {
        return SINCRONIZADO;
    }

    public static String getStatusTransmissao() {
        return STATUS_TRANSMISSAO;
    }

    public static void setStatusTransmissao(String statusTransmissao) {
        STATUS_TRANSMISSAO = statusTransmissao;
    }

    /**
     * Envia o conteudo (ou atualizações do conteudo) no servidor.
     */
    private boolean enviarConteudoAulas() {
        // Posts each content record not yet sent. A return of -1 means the send failed, and the
        // record stays unsent so the next pass tries it again. On success the local record takes
        // the server id and is marked sent. The method returns true in every case, so a failed
        // record does not clear SINCRONIZADO.
        WebServices webServices = new WebServices();
        RegistrosAulaDAO registrosAulaDAO = new RegistrosAulaDAO();
        for (RegistroAula aula : registrosAulaDAO.obterNaoEnviados()) {
            int ID_REMOTO = webServices.enviarConteudo(aula);
            if (ID_REMOTO != -1) {
                aula.setId(ID_REMOTO);
                aula.setEnviado(true);
                registrosAulaDAO.gravarDados(aula);
            }
        }
        return true;
    }

    /**
     * Recebe os registros de conteudo do servidor e atualiza localmente os que foram modificados.
     *
     * @param dataAtual
     */
    private boolean receberConteudoAulas(Date dataAtual) {
        Transmissor.setStatusTransmissao("Consultando conteudo dado...");
        WebServices webServices = new WebServices();
        PeriodoLetivoDAO periodoLetivoDAO = new PeriodoLetivoDAO();
        // Only periods active on the server date are queried, with one request per period.
        List<PeriodoLetivo> periodoLetivos = periodoLetivoDAO.periodosAtivos(dataAtual);
        RegistrosAulaDAO registrosAulaDAO = new RegistrosAulaDAO();
        for (PeriodoLetivo l : periodoLetivos) {
            List<RegistroAula> registrosAulas;
            try {
                registrosAulas = webServices.obterConteudos(l.getId(), Ambiente.LOGIN_DOCENTE);
            } catch (IOException ex) {
                // An IOException for any period ends the whole receive and leaves later periods
                // unread. The caller then clears SINCRONIZADO.
                return false;
            }
            for (RegistroAula aula : registrosAulas) {
                Transmissor.setStatusTransmissao("Registrando conteudo no dispositivo...");
                RegistroAula aulaLocal = registrosAulaDAO.buscar(aula.getId());
                // A record missing locally is inserted. An existing record is overwritten only
                // when it was already sent and its text differs, ignoring case. A local record not
                // yet sent keeps its edits, so enviarConteudoAulas can post them afterwards.
                if (aulaLocal == null)
                    registrosAulaDAO.inserir(aula);
                else {
                    if (aulaLocal.isEnviado()) {
                        if (!aulaLocal.getConteudo().equalsIgnoreCase(aula.getConteudo())) {
                            registrosAulaDAO.gravarDados(aula);
                        }
                    }
                }
            }
        }
        Transmissor.setStatusTransmissao("..");
        return true;
    }

    /**
     * Obtem todas as aulas que não estão sincronizadas, e atualiza como sincronizadas quando obtidas.
     *
     * @param dataAtual
     * @return boolean
     */
    private boolean receberAulasNaoSincronizadas(Date dataAtual) {
        WebServices webServices = new WebServices();
        Transmissor.setStatusTransmissao("Consultando aulas...");
        List<Aula> aulas = webServices.obterAulasNaoSincronizadas(Ambiente.LOGIN_DOCENTE);
        AulaDAO aulaDAO = new AulaDAO();
        Transmissor.setStatusTransmissao("");
        // Any lesson the server still reports as unsynced marks the pass as not synchronized, even
        // when it is handled below.
        if (aulas != null && aulas.size() > 0) SINCRONIZADO = false;
        for (Aula a : aulas) {
            // Lessons dated after the server date are skipped, and so are lessons not present on
            // the device.
            if (a.getData().after(dataAtual)) continue;
            Aula local = aulaDAO.buscar(a.getId());
            if (local == null) continue;
            // The last-change date and time of each side are joined into one dd/MM/yyyy HH:mm text
            // and parsed. A ParseException ends the whole method with false.
            SimpleDateFormat formatoHora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            try {
                SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat formatohora1 = new SimpleDateFormat("HH:mm");
                if (local.getDataUltimaAlteracao() != null) {
                    Date dataAtualizadaLocal = formatoHora.parse(formatoData.format(local.getDataUltimaAlteracao()) + " " + formatohora1.format(local.getHoraUltimaAlteracao()));
                }
                if (a.getDataUltimaAlteracao() != null) {
                    Date dataAtualizada = formatoHora.parse(formatoData.format(a.getDataUltimaAlteracao()) + " " + formatohora1.format(a.getHoraUltimaAlteracao()));
                }
            } catch (ParseException e) {
                return false;
            }
            // Only a higher server version replaces the local absences. The local ones are
            // deleted, the server's list for that lesson is fetched and recorded, then the lesson
            // is marked synced on the server first and on the device second. If the server mark
            // fails, the method returns false and the local flag stays unset. Example: server
            // version 3 against local 2 replaces the absences, while 2 against 2 leaves them.
            if (a.getNumeroVersao() > local.getNumeroVersao()) {
                aulaDAO.excluirFaltas(local);
                List<Falta> faltas;
                try {
                    Transmissor.setStatusTransmissao("Consultando faltas...");
                    faltas = webServices.obterFaltasAulas(Ambiente.LOGIN_DOCENTE, local.getId());
                    Transmissor.setStatusTransmissao("");
                } catch (IOException ex) {
                    return false;
                }
                for (Falta f : faltas) {
                    Transmissor.setStatusTransmissao("Registrando faltas no dispositivo...");
                    aulaDAO.registrarFalta(f.getAula(), f.getAcademico());
                    Transmissor.setStatusTransmissao("");
                }
                if (!webServices.definirSincronizacao(a)) return false;
                aulaDAO.definirSincronizacao(local);
            }
        }
        return true;
    }

    /**
     * Blocks the calling thread for the given number of seconds. An interrupt is printed and ends
     * the wait early.
     */
    private void aguardar(long TEMPO_SEGUNDOS) {
        try {
            Thread.currentThread().sleep(TEMPO_SEGUNDOS * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean enviarAulaNaoSincronizada(Date dataAtual) {
        AulaDAO aulaDAO = new AulaDAO();
        // Pending local lessons mean the device is not yet synchronized.
        List<Aula> aulas = aulaDAO.aulasNaoSincronizadas();
        if (aulas != null && aulas.size() > 0) SINCRONIZADO = false;
        WebServices webServices = new WebServices();
        String identificacao;
        for (Aula aula : aulas) {
            // Date plus the lesson time, used only in the status messages.
            identificacao = new SimpleDateFormat("dd/MM/yyyy").format(aula.getData()) + " " + aula.getHora();
            // A lesson dated after the server date has its absences deleted and is marked synced
            // without being sent.
            if (aula.getData().after(dataAtual)) {
                aulaDAO.excluirFaltas(aula);
                aulaDAO.definirSincronizacao(aula);
                continue;
            }
            List<Falta> faltas = aulaDAO.obterFaltas(aula);
            Transmissor.setStatusTransmissao("Enviando registros do dispositivo[" + identificacao + " " + aula.getGrupo().getTurma().getNomeDisciplina() + "]");
            // If a send fails, the status names the lesson, the thread sleeps 60 seconds, and the
            // method returns false. That lesson and the rest of the list stay unsynced for the
            // next pass.
            if (webServices.enviarFaltas(aula, faltas)) {
                aulaDAO.definirSincronizacao(aula);
                Transmissor.setStatusTransmissao("");
            } else {
                Transmissor.setStatusTransmissao("Não foi possivel enviar os dados da aula[" + identificacao + " " + aula.getGrupo().getTurma().getNomeDisciplina() + "]");
                aguardar(60);
                return false;
            }
        }

        return true;
    }

    public synchronized void sincronizar() {
        // Cleared at the start of every call. The method is synchronized, so a second call waits
        // for the running pass to end instead of running beside it.
        EXECUTANDO = false;
        Transmissor.setStatusTransmissao("Pronto...");
        if (!EXECUTANDO && (MainActivity.activityAtiva || Ambiente.ESTA_REALIZANDO_DOWNLOAD)) {
            EXECUTANDO = true;
            Database bd = Database.getInstance();
            UsuarioDAO dao = new UsuarioDAO();
            // Credentials come from the local user table. SENHA is compared below against a fixed
            // value.
            String LOGIN = dao.obterLoginUsuario();
            String SENHA = dao.obterSenhaUsuario();
            WebServices webServices = new WebServices();
            Transmissor.setStatusTransmissao("Iniciando serviço de sincronização...");
            // Waits in one-second steps while attendance or content is being registered.
            while (Ambiente.ESTA_REGISTRANDO_FREQUENCIA || Ambiente.ESTA_REGISTRANDO_CONTEUDO) {
                EXECUTANDO = false;
                aguardar(1);
            }
            EXECUTANDO = true;
            // Without a network connection the pass stops here with a status message.
            if (webServices.verificarConexao(MainActivity.context)) {
                String versaoAtualizada = "";
                try {
                    // Any exception from the version query stops the pass. The status message says
                    // the app can still be used.
                    versaoAtualizada = webServices.obterVersaoAtual();
                } catch (Exception ex) {
                    Transmissor.setStatusTransmissao("O nosso servidor esta inacessivel no momento. Não esta sendo possivel verificar a versão do software no servidor e sincronizar os dados. A APP pode ser utilizada sem problemas.");
                    EXECUTANDO = false;

                    return;
                }
                // Only an exact match with the app version allows synchronization. Any other value
                // marks the app as outdated and stops the pass.
                if (versaoAtualizada.equals(Ambiente.APP_VERSAO)) {
                    Ambiente.ESTA_ATUALIZADO = STATUS_ATUALIZACAO.ATUALIZADO;
                    STATUS_LOGIN status = STATUS_LOGIN.SUCESSO_LOGIN;
                    if (status == STATUS_LOGIN.SUCESSO_LOGIN || SENHA.equals("<SENHA_MESTRE>")) {
                        Transmissor.setStatusTransmissao("Consultando a data no servidor...");
                        // The server date, not the device clock, decides which periods are active
                        // and which lessons count as future in the steps below.
                        Date dataAtual = webServices.obterDataServidor();
                        // Set before the steps, so it ends true only if none of them clears it. In
                        // this order, remote content is merged before local content is sent, and
                        // local attendance is sent before the server's changed lessons replace
                        // local absences.
                        SINCRONIZADO = true;
                        Transmissor.setStatusTransmissao("Recebendo conteudo das aulas...");
                        if (!receberConteudoAulas(dataAtual)) SINCRONIZADO = false;
                        Transmissor.setStatusTransmissao("Enviando conteudo das aulas...");
                        if (!enviarConteudoAulas()) SINCRONIZADO = false;
                        Transmissor.setStatusTransmissao("Enviando presenças e faltas...");
                        if (!enviarAulaNaoSincronizada(dataAtual)) SINCRONIZADO = false;
                        Transmissor.setStatusTransmissao("Recebendo aulas alteradas no servidor...");
                        if (!receberAulasNaoSincronizadas(dataAtual)) SINCRONIZADO = false;
                        Transmissor.setStatusTransmissao("Realizando download dos dados do servidor...");
                        try {
                            // A failed download stops the pass, and no sync date is recorded.
                            SincronizarFacade.efetuarDownloadDados();
                        } catch (ExcecaoSincronizacao excecaoSincronizacao) {
                            Transmissor.setStatusTransmissao(excecaoSincronizacao.getMessage());
                            SINCRONIZADO = false;
                            EXECUTANDO = false;
                            return;
                        }

                    } else if (status == STATUS_LOGIN.LOGIN_INVALIDO) {
                        Transmissor.setStatusTransmissao("Ocorreu um erro ao verificar sua conta.Sua senha pode ter sido alterada.");
                        EXECUTANDO = false;
                        return;
                    } else if (status == STATUS_LOGIN.SERVIDOR_INACESSIVEL)
                        Transmissor.setStatusTransmissao("Não esta sendo possivel verificar seu usuário, servidor esta inacessível.");
                } else {
                    Transmissor.setStatusTransmissao("Esta versão esta desatualizada, não é possivel sincronizar dados com o servidor, atualize o sistema para poder utilizá-lo..");
                    Ambiente.ESTA_ATUALIZADO = STATUS_ATUALIZACAO.NAO_ATUALIZADO;
                    EXECUTANDO = false;
                    return;
                }
            } else {
                Transmissor.setStatusTransmissao("Não há uma conexão de rede disponivel...");
                EXECUTANDO = false;
                return;
            }
        }
        // Also reached when neither the activity nor a download is active. The sync date comes
        // from the device clock and is recorded only when a pass ran.
        Transmissor.setStatusTransmissao("APP pronta para uso...");
        if (EXECUTANDO)
            new Sistema().registrarDataSincronizacao(new Date());
        EXECUTANDO = false;
    }

    @Override
    public void run() {
        sincronizar();
    }


    private static Transmissor transmissor = null;

    private Transmissor() {
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static Transmissor obterInstancia() {
        if (transmissor == null)
            transmissor = new Transmissor();
        return transmissor;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EXECUTANDO = false;
    }
}
