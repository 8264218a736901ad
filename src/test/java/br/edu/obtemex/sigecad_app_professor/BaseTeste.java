package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.STATUS_ATUALIZACAO;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import aparelho.IniciarApp;
import servidor.ServidorWeb;

/**
 * Cada teste começa num aparelho recém-instalado, com os stubs de stubs/ no ar. O estado estático
 * do app sobrevive de um teste ao outro na mesma classe, por isso volta ao inicial aqui.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTeste {
    protected ServidorWeb servidor;

    @Before
    public void prepararAparelho() throws Exception {
        IniciarApp.prepararPastaApp();
        definirEstatico(Database.class, "database", null);
        MainActivity.context = null;
        MainActivity.activityAtiva = false;
        Ambiente.LOGIN_DOCENTE = null;
        Ambiente.ESTA_ATUALIZADO = STATUS_ATUALIZACAO.NAO_VERIFICADO;
        Ambiente.ESTA_REALIZANDO_DOWNLOAD = false;
        Ambiente.ESTA_REGISTRANDO_FREQUENCIA = false;
        Ambiente.ESTA_REGISTRANDO_CONTEUDO = false;
        Transmissor.setSINCRONIZADO(false);
        servidor = new ServidorWeb("stubs/dados.json");
    }

    @After
    public void desligar() {
        MainActivity.activityAtiva = false;
        Ambiente.ESTA_REALIZANDO_DOWNLOAD = false;
        servidor.parar();
    }

    protected static void definirEstatico(Class<?> classe, String campo, Object valor) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    /** Roda a fila da thread de interface até a condição valer. */
    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) fail("a condição não chegou a valer");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Abre o app como o lançador abre. */
    protected static MainActivity abrirApp() {
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, lancador).setup().get();
    }

    /** A última tela iniciada (a que fica à vista), ou null. */
    protected static Intent ultimaIniciada(Activity atual) {
        Intent ultima = null;
        for (Intent i = shadowOf(atual).getNextStartedActivity(); i != null; i = shadowOf(atual).getNextStartedActivity())
            ultima = i;
        return ultima;
    }

    /** A tela que a atual iniciou por último, aberta como o Android a abriria. */
    protected static <T extends Activity> T seguinte(Activity atual, Class<T> classe) {
        Intent intent = ultimaIniciada(atual);
        assertNotNull("nenhuma tela foi iniciada", intent);
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Toca o item da lista e abre a tela que ele inicia. */
    protected static <T extends Activity> T abrirItem(Activity tela, int idLista, int posicao, Class<T> classe) {
        ListView lista = tela.findViewById(idLista);
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
        return seguinte(tela, classe);
    }

    /** Frequência -> período -> Cálculo I, pelo menu. */
    protected static DiarioActivity abrirDiario() throws InterruptedException {
        MainActivity menu = entrar();
        menu.findViewById(R.id.btIniciar).performClick();
        TurmasActivity turmas = abrirItem(seguinte(menu, PeriodoLetivoActivity.class), R.id.listaPeriodos, 0, TurmasActivity.class);
        return abrirItem(turmas, R.id.listTurmas, 0, DiarioActivity.class);
    }

    /** Toca um botão do último diálogo aberto. */
    protected static void responderDialogo(int botao) {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    protected static void digitar(Activity tela, int id, String texto) {
        ((TextView) tela.findViewById(id)).setText(texto);
    }

    protected static LoginActivity tentarLogin(String login, String senha) throws InterruptedException {
        LoginActivity login1 = seguinte(abrirApp(), LoginActivity.class);
        digitar(login1, R.id.edLogin, login);
        digitar(login1, R.id.edSenha, senha);
        login1.findViewById(R.id.btEntrar).performClick();
        esperar(() -> login1.isFinishing() || login1.findViewById(R.id.btEntrar).isEnabled());
        return login1;
    }

    /** Login do docente dos stubs, com o primeiro download; devolve o menu principal. */
    protected static MainActivity entrar() throws InterruptedException {
        LoginActivity login = tentarLogin("maria", "segredo123");
        return seguinte(login, MainActivity.class);
    }
}
