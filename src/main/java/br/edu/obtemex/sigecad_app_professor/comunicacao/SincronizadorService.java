/*
 * Runs on the IntentService worker thread, calls Transmissor.sincronizar and sleeps for 10000 ms
 * in an endless loop, so onHandleIntent never returns and later intents stay queued. An interrupt
 * is logged and the loop goes on.
 */
package br.edu.obtemex.sigecad_app_professor.comunicacao;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Service que executa a sincronização periodicamente.
 */

public class SincronizadorService extends IntentService {

    private static int TEMPO_SINCRONIZACAO = 10000; // 10 segundos

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        while(true){
            Transmissor.obterInstancia().sincronizar();
            try {
                Thread.sleep(TEMPO_SINCRONIZACAO);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public SincronizadorService() {
        // Gives the name for the worker thread.
        super("SIGECAD");
    }
}
