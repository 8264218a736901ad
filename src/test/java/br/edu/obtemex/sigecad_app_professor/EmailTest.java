/*
 * Tests the e-mail flow against the local ServidorWeb. From the menu's e-mail button the user goes
 * through the period list to the class list, and picking a class starts a mailto: SENDTO intent
 * with the addresses the server returns. The separate e-mail screen shows the course and class
 * names taken from Ambiente and starts intents to attach an image and to send. Before each test a
 * mail activity is registered, so SENDTO intents have somewhere to go.
 */
package br.edu.obtemex.sigecad_app_professor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EmailTest extends BaseTeste {

    /** Um aplicativo de e-mail instalado no aparelho. */
    @Before
    public void instalarAppDeEmail() {
        // Registers one activity in Robolectric's package manager whose filter accepts SENDTO with
        // the DEFAULT category and the mailto scheme, so a mailto: SENDTO intent built by the app
        // resolves to an activity in the test environment.
        ComponentName escrever = new ComponentName("com.exemplo.email", "com.exemplo.email.Escrever");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_SENDTO);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(escrever);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(escrever, filtro);
    }

    /**
     * Logs in, presses the menu's e-mail button, then opens the first entry of the period list;
     * the result is the class list reached through that path.
     */
    private TurmasActivity turmasNoModoEmail() throws InterruptedException {
        MainActivity menu = entrar();
        menu.findViewById(R.id.btEnviarEmail).performClick();
        return abrirItem(seguinte(menu, PeriodoLetivoActivity.class), R.id.listaPeriodos, 0, TurmasActivity.class);
    }

    @Test
    public void turmaEscolhidaAbreOEmailComOsEnderecosDoServidor() throws Exception {
        TurmasActivity turmas = turmasNoModoEmail();
        android.widget.ListView lista = turmas.findViewById(R.id.listTurmas);
        // Position 0 is the first class. The intent starts only after the server's reply, so the
        // test waits on peekNextStartedActivity, which leaves the intent queued for the
        // getNextStartedActivity call below.
        lista.performItemClick(null, 0, 0);
        esperar(() -> shadowOf(turmas).peekNextStartedActivity() != null);
        Intent email = shadowOf(turmas).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The URI carries no address. The recipients travel in EXTRA_EMAIL, in the order
        // ServidorWeb returns them: active students of the class's groups with a non-empty e-mail,
        // in data-file order, with duplicates dropped by its LinkedHashSet.
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"ana.lima@escola.example", "bruno.carvalho@escola.example",
                "carla.dias@escola.example", "everton.gomes@escola.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // For the second class the app reports the failure with a toast and does not start the
        // mail intent.
        lista.performItemClick(null, 1, 1);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Não foi possivel obter do servidor os emails desta turma!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telaDeEmailAnexaImagemEEnvia() {
        // Both static fields are set before the screen is built, because the labels checked right
        // after setup already show them.
        Ambiente.NOME_CURSO = "Engenharia Civil";
        Ambiente.TURMA_SELECIONADA = "Cálculo I";
        EMailActivity tela = Robolectric.buildActivity(EMailActivity.class).setup().get();
        assertEquals("Engenharia Civil", texto(tela, R.id.tvNomeCurso));
        assertEquals("Cálculo I", texto(tela, R.id.tvNomeTurma));

        tela.findViewById(R.id.btAnexar).performClick();
        Intent seletor = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        Intent imagem = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, imagem.getAction());
        assertEquals("image/*", imagem.getType());

        tela.findViewById(R.id.btEnviarEmail).performClick();
        // getNextStartedActivity already removed the chooser intent from the queue, so the intent
        // read here is the one started by the send button.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(tela).getNextStartedActivity().getAction());
    }
}
