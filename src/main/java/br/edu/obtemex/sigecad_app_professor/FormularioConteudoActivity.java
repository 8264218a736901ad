/*
 * Form for writing a class's content for the date in Ambiente.DATA_AULA and group in
 * Ambiente.GRUPOS_SELECIONADO. onCreate loads the existing record or prepares a new one; Save
 * stores it locally as not sent, then sends it in the background with EnviarDados, which stores it
 * again marked sent or not. While resumed, Ambiente.ESTA_REGISTRANDO_CONTEUDO is true, and it is
 * set false on stop.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.comunicacao.WebServices;
import br.edu.obtemex.sigecad_app_professor.dao.RegistrosAulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.text.SimpleDateFormat;

public class FormularioConteudoActivity extends AppCompatActivity {
    private RegistroAula registroAula;

    /**
     * Sends a record off the main thread and saves the outcome locally in onPostExecute.
     */
    private class EnviarDados extends AsyncTask<RegistroAula,Void,Integer> {
        /**
         * Kept by doInBackground so onPostExecute can update the same record object.
         */
        RegistroAula registro = null;

        private Integer enviarDados(RegistroAula registro){
            return new WebServices().enviarConteudo(registro);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            RegistrosAulaDAO dao = new RegistrosAulaDAO();
            // The web service result -1 means failure; any other value is taken as the server id.
            if(integer!=-1) {
                // A server id is applied only to a record without one (null or 0), so an existing
                // id is kept. For example, a new record with id null and result 42 gets id 42 and
                // is marked sent.
                if(registro.getId()==null|| registro.getId()==0) {
                    registro.setId(integer);
                }
                registro.setEnviado(true);
            }else{
                registro.setEnviado(false);
            }
            // The record is saved in both cases, so its sent flag always matches the last attempt.
            dao.gravarDados(registro);
        }

        @Override
        protected Integer doInBackground(RegistroAula... params) {
            this.registro = params[0];
            return enviarDados(registro);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pattern giving two-digit day and month and a four-digit year, used both for display and
        // for the record's stored date.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(mCustomView);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.activity_formulario_conteudo);

            TextView tvTurma = (TextView) findViewById(R.id.tvNomeTurma2);
            TextView tvData = (TextView) findViewById(R.id.tvDataAula2);
            TextView tvCurso = (TextView) findViewById(R.id.tvNomeCurso);
            tvTurma.setText(Ambiente.TURMA_SELECIONADA);
            // DATA_AULA must already be set, as the class list does before opening this form;
            // formatting a null date would throw.
            tvData.setText(sdf.format(Ambiente.DATA_AULA));
            tvCurso.setText(Ambiente.NOME_CURSO);

            final EditText edtConteudo;
            edtConteudo = (EditText)findViewById(R.id.edtConteudo);

            RegistrosAulaDAO dao = new RegistrosAulaDAO();
            // Returns null when no content has been recorded for this group and date; that case is
            // handled below.
            this.registroAula = dao.obter(Ambiente.GRUPOS_SELECIONADO, Ambiente.DATA_AULA);
            Button btnSalvar = (Button)findViewById(R.id.btSalvarConteudo);
            // The listener reads the registroAula field only when clicked, after the rest of
            // onCreate has filled it in.
            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EnviarDados enviarDados = new EnviarDados();
                    registroAula.setConteudo(edtConteudo.getText().toString());
                    // Marked not sent and saved before the send, so the text is kept locally even
                    // if the upload fails.
                    registroAula.setEnviado(false);
                    new RegistrosAulaDAO().gravarDados(registroAula);
                    // execute returns at once; the outcome is written later by onPostExecute while
                    // the form closes.
                    enviarDados.execute(registroAula);
                    new Sistema().registrarAlteracaoDados();
                    onBackPressed();
                }
            });

            Button btnCancelar = (Button)findViewById(R.id.btCancelarConteudo);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        // A new record takes its group id from the first selected group, so at least one group
        // must be selected; get(0) on an empty list throws.
        if(this.registroAula==null) {
            this.registroAula = new RegistroAula();
            this.registroAula.setEnviado(false);
            this.registroAula.setData(sdf.format(Ambiente.DATA_AULA));
            this.registroAula.setGrupoId(Ambiente.GRUPOS_SELECIONADO.get(0).getId());
            this.registroAula.setLoginDocente(Ambiente.LOGIN_DOCENTE);
            edtConteudo.setText("");
        }else{
            edtConteudo.setText(registroAula.getConteudo());
        }

        }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop and set again after each resume, so the flag is true only while this
        // form is in the foreground.
        Ambiente.ESTA_REGISTRANDO_CONTEUDO = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Ambiente.ESTA_REGISTRANDO_CONTEUDO = true;
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity, with no extra prompt or save.
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            super.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
