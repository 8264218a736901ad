/*
 * Asks the user to confirm a data update and, on confirmation, runs the synchronisation in an
 * AsyncTask while a second thread keeps a status label current. Declining, and finishing the task,
 * both open MainActivity. The background task and its watcher thread coordinate only through the
 * static flag Ambiente.ESTA_REALIZANDO_DOWNLOAD: the task raises it before starting the watcher
 * and lowers it after Transmissor.sincronizar() returns, which ends the watcher's loop.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

public class AtualizarActivity extends AppCompatActivity {

    /**
     * Panel holding the progress display; onCreate makes it invisible and showProgress makes it
     * visible.
     */
    private View painelProgresso = null;
    /**
     * Panel holding the confirm and decline buttons; it is hidden once the update starts.
     */
    private View painelConfirmacao = null;

    /**
     * Shows the progress panel and hides the confirmation panel.
     */
    private void showProgress() {
        View rootView = findViewById(R.id.llFundoAtualizar);

        painelConfirmacao.setVisibility(View.GONE);
        painelProgresso.setVisibility(View.VISIBLE);
        // Requests a redraw of the screen's root layout so the swapped panels show at once.
        rootView.invalidate();
    }

    private void atualizar(){
        Atualizar at = new Atualizar();
        showProgress();
        // The cast picks the varargs form with a single null element; doInBackground ignores its
        // parameters.
        at.execute((Void) null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LayoutInflater inflator = LayoutInflater.from(this);
        // The custom action bar view is inflated without a parent and installed before
        // setContentView; the home-as-up arrow enabled here is handled in onOptionsItemSelected.
        View view = inflator.inflate(R.layout.custom_actionbar, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_atualizar);


        painelProgresso = findViewById(R.id.painel_progresso);
        painelProgresso.setVisibility(View.INVISIBLE);
        painelConfirmacao = findViewById(R.id.llConfirmacao);


        Button btnNaoAtualizar = (Button) findViewById(R.id.btNaoAtualizar);
        btnNaoAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            }
        });

        Button btnAtualizar = (Button) findViewById(R.id.btAtualizar);
        btnAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atualizar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity, and every item, home or not, is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    private class Atualizar extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            // Raised before the watcher thread starts, so its while loop cannot see false and exit
            // at once.
            Ambiente.ESTA_REALIZANDO_DOWNLOAD = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    while(Ambiente.ESTA_REALIZANDO_DOWNLOAD) {
                        // findViewById and setText must run on the UI thread, so each pass posts
                        // the status update there instead of touching the view from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView tvProgresso = (TextView) findViewById(R.id.tvProgresso);
                                tvProgresso.setText(Transmissor.getStatusTransmissao());
                            }
                        });
                        publishProgress();
                    }
                }
            };

            Thread threadProgresso = new Thread(runnable);
            threadProgresso.start();

            Transmissor transmissor = Transmissor.obterInstancia();
            transmissor.sincronizar();
            // Lowering the flag ends the watcher thread's loop; the task then returns true
            // whatever the synchronisation did.
            Ambiente.ESTA_REALIZANDO_DOWNLOAD = false;
            return true;
        }

        public Atualizar(){
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread after doInBackground; the result is not checked, so
            // MainActivity opens after every completed update.
            startActivity(new Intent(getBaseContext(), MainActivity.class));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }



    }

}
