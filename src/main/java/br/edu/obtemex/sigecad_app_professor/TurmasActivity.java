/*
 * Builds the list of class groups for the selected academic period and sends a tap to the right
 * screen, using the shared static state in Ambiente. montarListaTurmas loads the Turma records
 * through TurmaDAO for Ambiente.PERIODO_LETIVO_SELECIONADO and expands each one into one row per
 * Grupo. It binds these rows to MyAdapter, which draws each row with its group name, a color for
 * the finalized state and a message when no students are active. On tap, the row's groups are
 * stored in Ambiente.GRUPOS_SELECIONADO. Then, depending on the group's finalized flag and
 * Ambiente.TIPO_OPERACAO, it opens DiarioActivity, DiasAulasActivity or SumarioActivity, or starts
 * a background thread that fetches e-mails and opens a mail app.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.edu.obtemex.sigecad_app_professor.comunicacao.WebServices;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.TurmaDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Tipo_Operacao;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity para mostrar lista de turmas.
 *
 */
public class TurmasActivity extends AppCompatActivity {

    /**
     * Lista associada a view list turma.
     */
    private ArrayList<TurmaDisciplina> turmasDisciplinas;

    /**
     * Classe interna que representar um item da lista
     */
    private class TurmaDisciplina {
        /**
         * Rows built from the same Turma all point to the same Turma object.
         */
        Turma turma;
        /**
         * montarListaTurmas puts exactly one group in each row, but the adapter can also join two.
         * getView and the click listener read index 0, so the list must not be empty when a row is
         * drawn or tapped.
         */
        List<Grupo> grupos = new ArrayList<Grupo>();
    }

    /**
     * Classe para personalizar a list view.
     */
    class MyAdapter extends ArrayAdapter<TurmaDisciplina> {
        /**
         * Contrutor.
         *
         * @param context Contexto da activity.
         * @param values Lista de turmas.
         */
        public MyAdapter(Context context, ArrayList<TurmaDisciplina> values) {
            // Passing 0 as the layout resource works because getView is overridden and inflates
            // the row layout itself.
            super(context, 0, values);
        }

        /**
         * Reuses the recycled row view when there is one, then fills the name text, its color, the
         * status message and the striped background from the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TurmaDisciplina turma;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // attachToRoot is false because the ListView adds the returned view to itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_view_turmas, parent, false);
            }
            // Lookup view for data population
            turma = getItem(position);
            TextView tvStatusTurma = (TextView) convertView.findViewById(R.id.tvStatusTurma);
            TextView tvTurma = (TextView) convertView.findViewById(R.id.tvTurma);
            // A new DAO is created and the active-student count is queried each time a row is
            // drawn, including when it is redrawn after scrolling.
            AcademicoDAO academicoDAO = new AcademicoDAO();

            // With two or more groups, the first two names are joined with a hyphen, so "A" and
            // "B" give "A-B" and any later groups are left out. With one group, only its name is
            // shown.
            String nomeGrupo = (turma.grupos.size() > 1 )
                               ? turma.grupos.get(0).getNome() + "-" + turma.grupos.get(1).getNome()
                               : turma.grupos.get(0).getNome();

            // Populate the data into the template view using the data object
            tvTurma.setText("["+ nomeGrupo +"]"+turma.turma.getNomeDisciplina()
                    + "-" + turma.turma.getNomeCurso());
            // Counts active students across all groups of the row. When the result is 0, the
            // warning text below is shown.
            int academicosAtivos = academicoDAO.obterQtdeAcademicosAtivos(turma.grupos);

            // The finalized state is taken from the first group only. Any nonzero value greys out
            // the row.
            if(turma.grupos.get(0).getFinalizado() != 0){
                tvTurma.setTextColor(getResources().getColor(R.color.colorInativo));
            }else{
                tvTurma.setTextColor(getResources().getColor(R.color.colorRow2));
            }

            // The status text is cleared explicitly because a recycled view may still hold the
            // warning from another row.
            if(academicosAtivos > 0){
                tvStatusTurma.setText("");
            }else{
                tvStatusTurma.setText("Não há alunos ativos ou o plano de ensino ainda não foi aprovado.");
            }

            LinearLayout LLturma = (LinearLayout) convertView.findViewById(R.id.LL_TURMAS);
            // Backgrounds alternate by position: position 0 gets colorPrimary, position 1 gets
            // colorPrimaryDark, and so on.
            if (position%2 == 0){
                LLturma.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }else{
                LLturma.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Método que busca as turmas e as trata para tratar a lista.
     */
    private void montarListaTurmas(){
        int codigoPeriodoLetivo;
        List<Turma> turmas;
        TurmaDAO turmaDAO;

        // Loads the classes of the period held in Ambiente, so that period must be set before this
        // activity starts.
        turmaDAO = new TurmaDAO();

        // obtendo código do período letivo
        codigoPeriodoLetivo =
                Ambiente.PERIODO_LETIVO_SELECIONADO.getId();
        // obtendo as turmas do período letivo selecionado
        turmas = turmaDAO.obterListaTurmas(codigoPeriodoLetivo);

        // criando um ArrayList para tratar da lista de turmas
        // a lista é inicializada com 5 posições.
        turmasDisciplinas = new ArrayList<TurmaDisciplina>(5);

        // tratando a lista de turmas..
        for (Turma turma : turmas) {
            List<Grupo> grupos = turma.getGrupos();
            Grupo grupo = grupos.get(0);

            // Makes one row per group, so a Turma with groups G1 and G2 becomes two rows that
            // share the same Turma and hold one group each.
            for (int i = 0; i < grupos.size(); i ++) {
                TurmaDisciplina td = new TurmaDisciplina();
                Grupo grupoi = grupos.get(i);
                td.turma = turma;
                td.grupos.add(grupoi);
                turmasDisciplinas.add(td);
            }
        }

        // findViewById only finds the list after setContentView has run in onCreate.
        final ListView lv = (ListView) findViewById(R.id.listTurmas);
        final MyAdapter myAdapter = new MyAdapter(this, turmasDisciplinas);

        lv.setAdapter(myAdapter);
        // Allows focusable views inside a row to get focus rather than only the row as a whole.
        lv.setItemsCanFocus(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter,
                                    View view, int posicao, long id) {
                TurmaDisciplina td = myAdapter.getItem(posicao);
                AcademicoDAO academicoDAO = new AcademicoDAO();
                // Counts again on tap so the decisions below use current data.
                int academicosAtivos = academicoDAO.obterQtdeAcademicosAtivos(td.grupos);
                // A zero flag means the group is still open, so the action depends on the current
                // operation type.
                if(td.grupos.get(0).getFinalizado() == 0) {
                    // The groups are stored before the checks below because the activities started
                    // here and enviarEmail read them from Ambiente.
                    Ambiente.GRUPOS_SELECIONADO = td.grupos;
                    // For attendance, the diary opens only when there are active students;
                    // otherwise the tap does nothing.
                    if (Ambiente.TIPO_OPERACAO == Tipo_Operacao.REGISTRAR_FREQUENCIA){
                        if(academicosAtivos > 0)
                            startActivity(new Intent(getBaseContext(), DiarioActivity.class));
                    }
                    // The three checks are separate ifs, but TIPO_OPERACAO holds one value, so at
                    // most one of them runs. Content registration also stores the discipline and
                    // course names for the next screen.
                    if (Ambiente.TIPO_OPERACAO == Tipo_Operacao.REGISTRAR_CONTEUDO){
                        Ambiente.TURMA_SELECIONADA = td.turma.getNomeDisciplina();
                        Ambiente.NOME_CURSO = td.turma.getNomeCurso();
                        startActivity(new Intent(getBaseContext(), DiasAulasActivity.class));
                    }
                    // Passes the groups just stored, so the e-mail thread works on this row's
                    // groups.
                    if(Ambiente.TIPO_OPERACAO == Tipo_Operacao.ENVIAR_EMAIL){
                        enviarEmail(Ambiente.GRUPOS_SELECIONADO);
                    }
                }else{
                    // A finalized group opens the summary whatever the operation type, but only
                    // when there are active students.
                    Ambiente.GRUPOS_SELECIONADO = td.grupos;
                    if (academicosAtivos > 0) {
                        Intent intentDiario = new Intent(getBaseContext(), SumarioActivity.class);
                        startActivity(intentDiario);
                    }
                }
            }
        });

    }

    /**
     * Thread para buscar no web service os emails de uma turma e depois abrir um aplicativo de email
     * para enviar emails.
     * @param grupos Grupos da turma selecionada.
     */
    private void enviarEmail(final List<Grupo> grupos){

        // The web-service call runs inside this runnable on a new thread, off the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The result is read as one string of addresses separated by semicolons.
                String emails = new WebServices().obterEmailsTurma(Ambiente.LOGIN_DOCENTE, grupos);
                if(emails != null && !emails.equals("")){
                    // For example, "a;b" becomes two recipients. An empty string or null skips to
                    // the toast instead.
                    String listaEmails[] = emails.split(";");
                    Intent intent = new Intent(Intent.ACTION_SENDTO);

                    // A mailto: URI with ACTION_SENDTO limits the chooser to e-mail apps; the
                    // recipients go in EXTRA_EMAIL.
                    intent.setData(Uri.parse("mailto:"));

                    intent.putExtra(Intent.EXTRA_EMAIL, listaEmails);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));

                    // When no app can handle the intent, nothing is started and no message is
                    // shown.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }else{
                    // o Toast precisa ser exibido na thread de interface
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast appears when the server returns null or an empty string.
                            Toast.makeText(getApplicationContext(), "Não foi possivel obter do servidor os emails desta turma!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        // The thread is not kept or joined, so the activity goes on while the request is running.
        Thread threadDownload = new Thread(runnable);
        threadDownload.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with a null root because the view is handed to the action bar rather than
        // attached to a parent.
        View viewActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(viewActionBar);
        // Shows the Up arrow, which onOptionsItemSelected handles by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before montarListaTurmas, which looks up the list view in this layout.
        setContentView(R.layout.activity_turmas);
        montarListaTurmas();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                // Closing the activity returns to the screen below it in the back stack. The super
                // call still runs afterwards.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
