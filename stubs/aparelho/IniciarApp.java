/*
 * Início do app nesta máquina, fora da execução dos testes. Aqui o hospedeiro do app é o
 * Robolectric; esta classe faz só a parte do aparelho: cria a pasta do app (instalação nova),
 * inicia os stubs com stubs/dados.json, abre a MainActivity como o lançador a abre e imprime os
 * textos da tela que o app mostra.
 */
package aparelho;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class IniciarApp {
    public static final String PASTA_APP = "/data/data/br.edu.obtemex.sigecad_app_professor/";

    public static void main(String[] args) {
        Result resultado = JUnitCore.runClasses(IniciarApp.class);
        for (Failure falha : resultado.getFailures())
            System.err.println(falha.getTrace());
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    /** A pasta do app num aparelho recém-instalado: existe e está vazia. */
    public static void prepararPastaApp() {
        File pasta = new File(PASTA_APP);
        pasta.mkdirs();
        for (File arquivo : pasta.listFiles())
            arquivo.delete();
    }

    @Test
    public void iniciar() throws Exception {
        prepararPastaApp();
        ServidorWeb servidor = new ServidorWeb("stubs/dados.json");
        try {
            Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity tela = Robolectric.buildActivity(MainActivity.class, lancador).setup().get();
            Intent seguinte = shadowOf(tela).getNextStartedActivity();
            if (seguinte != null)
                tela = Robolectric.buildActivity(Class.forName(seguinte.getComponent().getClassName()).asSubclass(Activity.class), seguinte).setup().get();
            System.out.println("Tela: " + tela.getClass().getSimpleName());
            imprimir(tela.getWindow().getDecorView());
        } finally {
            servidor.parar();
        }
    }

    private static void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            if (texto.getText().length() > 0)
                System.out.println(texto.getText());
            else if (texto.getHint() != null)
                System.out.println("[" + texto.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                imprimir(((ViewGroup) view).getChildAt(i));
    }
}
