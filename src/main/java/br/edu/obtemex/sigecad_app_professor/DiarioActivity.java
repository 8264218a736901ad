/*
 * Attendance diary screen for the groups in Ambiente.GRUPOS_SELECIONADO. onCreate fills the
 * header, has the ControleDiario singleton load the groups' lessons and move to the current one,
 * then shows that date and its students; the previous and next buttons step the selected date, and
 * the search box filters students by name, each reloading the list through ControleDiario. Each
 * list row shows one P/F button per lesson on the selected date, up to five; a tap flips that
 * record through AulaDAO, records the change with Sistema and refreshes the row's absence total.
 * Two confirmation dialogs mark every listed student present or absent in all lessons of the date.
 * The static flag Ambiente.ESTA_REGISTRANDO_FREQUENCIA is raised while the screen is resumed and
 * lowered on stop or when an options item is selected.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.edu.obtemex.sigecad_app_professor.comunicacao.Transmissor;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.Sistema;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.ControleDiario;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DiarioActivity extends AppCompatActivity {

    private int QTDE_AULAS;
    /**
     * Holds the last confirmation dialog built by either bulk-marking method.
     */
    private AlertDialog alerta;
    /**
     * Set in onCreate from ControleDiario.obterInstancia(); it holds the selected date and the
     * lessons that the other methods read.
     */
    private ControleDiario controleDiario;
    /**
     * The list last passed to exibirListaAcademicos; the bulk-marking methods iterate over it and
     * the student count is taken from it.
     */
    private List<Academico> academicos;
    private TextView edBusca;

    /**
     * Counts the student's absences with AcademicoDAO and shows the count and its share of
     * controleDiario.quantidadeHorasAulas() in the row's label, coloured by band: under 20%
     * acceptable, 20% up to 25% attention, 25% or more failing. For example, 5 absences over 20
     * class hours gives 5 * 100 / 20 = 25, which takes the failing colour.
     */
    private void exibirTotalFaltas(View v, Academico academico){
        AcademicoDAO academicoDAO = new AcademicoDAO();
        int totalFaltas = academicoDAO.obterQtdeFaltas(academico);
        TextView tvTotalFaltas = (TextView) v.findViewById(R.id.tvTotalFaltas);
        double percentualFaltas = totalFaltas * 100 / controleDiario.quantidadeHorasAulas();
        if (percentualFaltas < 20.0) {
            tvTotalFaltas.setBackgroundColor(getResources().getColor(R.color.colorNumeroAceitavelFAltas));
        }
        if (percentualFaltas >= 20.0 && percentualFaltas < 25.0) {
            tvTotalFaltas.setBackgroundColor(getResources().getColor(R.color.colorAtencaoNumeroFaltas));
        }
        if (percentualFaltas >= 25.0) {
            tvTotalFaltas.setBackgroundColor(getResources().getColor(R.color.colorReprovadoFaltas));
        }
        tvTotalFaltas.setText(totalFaltas + "\n(" + percentualFaltas + "%)");
    }

    /**
     * Asks for confirmation; only "Sim" calls registrarPresencaTodos, and "Não" just closes the
     * dialog.
     */
    private void atribuirPresencaTodos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção");
        builder.setMessage("Tem certeza que atribuir presença a todos?");

        //define um botão como positivo
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                registrarPresencaTodos();
            }
        });
        //define um botão como negativo.
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        //cria o AlertDialog
        alerta = builder.create();
        //Exibe
        alerta.show();
    }

    /**
     * Same dialog as atribuirPresencaTodos, but "Sim" calls registrarFaltaTodos.
     */
    private void atribuirFaltaTodos(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção");
        builder.setMessage("Tem certeza que atribuir falta a todos?");

        //define um botão como positivo
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                registrarFaltaTodos();
            }
        });
        //define um botão como negativo.
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        //cria o AlertDialog
        alerta = builder.create();
        //Exibe
        alerta.show();
    }

    /**
     * A null date, passed when the groups have no class days, blanks both labels.
     */
    private void exibirDadosAula(Date dataAula){
        TextView tvDiaSemana = (TextView) findViewById(R.id.tvDiaSemana);
        TextView tvData = (TextView) findViewById(R.id.tvData);

        if (dataAula != null) {
            String diasdaSemana[] = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(dataAula);

            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday: a Monday gives 2, index 1,
            // "Segunda-feira".
            tvDiaSemana.setText(diasdaSemana[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            tvData.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataAula));
        } else {
            tvDiaSemana.setText("");
            tvData.setText("");
        }

    }

    private void exibirListaAcademicos(List<Academico> academicos){

        ListView lstAcademicos = (ListView) findViewById(R.id.listAcademicos);
        this.academicos = academicos;
        // The adapter gets its own ArrayList copy, so its contents are separate from the
        // academicos field, which keeps the list as given.
        lstAcademicos.setAdapter(new MyAdapter(this, new ArrayList<Academico>(this.academicos)));
    }

    /**
     * Guarded by quantidadeDiasAulas() > 0 so nothing is read when the groups have no class days;
     * the date returned by proxima() is shown, then the students are reloaded for the date that is
     * now selected.
     */
    private void btProximoClick() {

        if (controleDiario.quantidadeDiasAulas() > 0) {
            exibirDadosAula(controleDiario.proxima());
            exibirListaAcademicos(controleDiario.listarAcademicoMatriculados(Ambiente.GRUPOS_SELECIONADO, controleDiario.obterDataSelecionada()));
        }
    }

    /**
     * Mirror of btProximoClick that steps back with anterior().
     */
    private void btAnteriorClick() {
        if (controleDiario.quantidadeDiasAulas() > 0) {
            exibirDadosAula(controleDiario.anterior());
            exibirListaAcademicos(controleDiario.listarAcademicoMatriculados(Ambiente.GRUPOS_SELECIONADO, controleDiario.obterDataSelecionada()));
        }
    }

    private void esconderTeclado(){
         /* esconde o teclado do dispositivo */
        ((InputMethodManager)getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(DiarioActivity.this.findViewById(R.id.edBusca)
                        .getWindowToken(), 0);
    }

    /**
     * Runs after every edit of the search box; the current text, the selected groups and the
     * selected date go to buscarAcademico, and its result replaces the list.
     */
    private void buscaPorNome(){
        if (controleDiario.quantidadeDiasAulas() > 0) {
            exibirListaAcademicos(controleDiario.buscarAcademico(edBusca.getText().toString(), Ambiente.GRUPOS_SELECIONADO, controleDiario.obterDataSelecionada()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diario);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // GRUPOS_SELECIONADO must hold at least one group. The title joins the first two group
        // names: groups "A" and "B" with discipline X give "[A-B]X"; names after the second are
        // not shown.
        String turma1 = Ambiente.GRUPOS_SELECIONADO.get(0).getNome();
        if (Ambiente.GRUPOS_SELECIONADO.size() > 1) {
            String turma2 = Ambiente.GRUPOS_SELECIONADO.get(1).getNome();
            turma1 += "-" + turma2;
        }

        ((TextView) findViewById(R.id.tvNomeTurma)).setText("[" + turma1 + "]" + Ambiente.GRUPOS_SELECIONADO.get(0).getTurma().getNomeDisciplina());
        ((TextView) findViewById(R.id.tvNomeCurso)).setText(Ambiente.GRUPOS_SELECIONADO.get(0).getTurma().getNomeCurso());

        TextView tvQtdeAlunos = (TextView) findViewById(R.id.tvQtdeAlunos);

        // Order matters: lessons are loaded for the selected groups before moving to the current
        // lesson, and both happen before any date or student list is read.
        controleDiario = ControleDiario.obterInstancia();
        controleDiario.carregarAulas(Ambiente.GRUPOS_SELECIONADO);
        controleDiario.moverParaAulaAtual();

        if (controleDiario.quantidadeDiasAulas() > 0) {
            exibirDadosAula(controleDiario.obterDataSelecionada());
            exibirListaAcademicos(controleDiario.listarAcademicoMatriculados(Ambiente.GRUPOS_SELECIONADO, controleDiario.obterDataSelecionada()));

        } else {
            exibirDadosAula(null);
        }

        // sem aulas a lista de acadêmicos não é carregada
        tvQtdeAlunos.setText((academicos != null ? academicos.size() : 0) + " alunos");

        ImageButton btPresencaTodos = (ImageButton) findViewById(R.id.btPresencaTodos);
        btPresencaTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    atribuirPresencaTodos();
            }
        });

        ImageButton btFaltaTodos = (ImageButton) findViewById(R.id.btFaltaTodos);
        btFaltaTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atribuirFaltaTodos();
            }
        });

        ImageButton btProximo = (ImageButton) findViewById(R.id.btProximo);
        ImageButton btAnterior = (ImageButton) findViewById(R.id.btAnterior);

        ImageButton btnLimpar = (ImageButton) findViewById(R.id.btLimpar);
        btnLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clearing the text fires the TextWatcher registered below, so the search runs
               // again with an empty string.
               edBusca.setText("");
            }
        });

        // Assigned before any click or text change can reach buscaPorNome or the clear button,
        // both of which read this field.
        edBusca = (TextView) findViewById(R.id.edBusca);
        edBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                buscaPorNome();
            }
        });

        edBusca.clearFocus();
        TextView tvPorcentagem = (TextView) findViewById(R.id.tvPorcentagem);
        // Read once, when the screen is created.
        tvPorcentagem.setText(controleDiario.porcentagemConcluida() + "%");

        btProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btProximoClick();
            }
        });
        btAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btAnteriorClick();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lowered whenever the screen stops; onPostResume raises it again when the user returns.
        Ambiente.ESTA_REGISTRANDO_FREQUENCIA = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Ambiente.ESTA_REGISTRANDO_FREQUENCIA = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lowered for every options item before the home check; only home finishes the activity.
        Ambiente.ESTA_REGISTRANDO_FREQUENCIA = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void registrarFaltaTodos() {
        AulaDAO aulaDAO = new AulaDAO();
        // academicos is null until a list has been shown, which happens only when there is at
        // least one class day; without one there is nothing to mark. Each student is marked
        // absent in every lesson of the selected date.
        if (academicos == null) return;
        for (Academico aluno : academicos) {
            List<Aula> aulas = controleDiario.obterAulasData();

            for (Aula a : aulas) {
                aulaDAO.atribuirFalta(a, aluno);
            }
        }
        // After all records are written, the change is recorded once with Sistema, and the list is
        // shown again so each row rebuilds its buttons from the stored values.
        Sistema sistema = new Sistema();
        sistema.registrarAlteracaoDados();
        exibirListaAcademicos(academicos);
    }

    private void registrarPresencaTodos(){
        AulaDAO aulaDAO = new AulaDAO();
        // Same guard as in registrarFaltaTodos: if no list has been shown, there are no students
        // to mark.
        if (academicos == null) return;
        for (Academico aluno : academicos) {
            List<Aula> aulas = controleDiario.obterAulasData();

            for (Aula a : aulas) {
                aulaDAO.atribuirPresenca(a, aluno);
            }
        }
        Sistema sis = new Sistema();
        sis.registrarAlteracaoDados();
        exibirListaAcademicos(academicos);
    }


    /**
     * Resource id 0 is passed to ArrayAdapter because getView inflates the row layout itself.
     */
    class MyAdapter extends ArrayAdapter<Academico> {

        public MyAdapter(Context context, ArrayList<Academico> academicos) {
            super(context, 0, academicos);
        }

        /**
         * Rows are recycled, so all five buttons are hidden first; otherwise a row last used for a
         * date with more lessons would keep extra buttons visible.
         */
        private void ocultarBotoes(View v){
            ((Button) v.findViewById(R.id.btPresencaFalta1)).setVisibility(View.INVISIBLE);
            ((Button) v.findViewById(R.id.btPresencaFalta2)).setVisibility(View.INVISIBLE);
            ((Button) v.findViewById(R.id.btPresencaFalta3)).setVisibility(View.INVISIBLE);
            ((Button) v.findViewById(R.id.btPresencaFalta4)).setVisibility(View.INVISIBLE);
            ((Button) v.findViewById(R.id.btPresencaFalta5)).setVisibility(View.INVISIBLE);
        }

        /**
         * Binds the aulaID-th button (1 to 5) of a row to one lesson: it shows the stored
         * attendance text, colours the button and sets a click handler that toggles it. For a
         * sixth or later lesson, a toast is shown and no button is bound.
         */
        private void controleBotao(int aulaID, Aula aula, View v, final Academico academico){
            final AulaDAO aulaDAO = new AulaDAO();
            final Button bt;
            switch (aulaID) {
                case 1:
                    bt = (Button) v.findViewById(R.id.btPresencaFalta1);
                    break;
                case 2:
                    bt = (Button) v.findViewById(R.id.btPresencaFalta2);
                    break;
                case 3:
                    bt = (Button) v.findViewById(R.id.btPresencaFalta3);
                    break;
                case 4:
                    bt = (Button) v.findViewById(R.id.btPresencaFalta4);
                    break;
                case 5:
                    bt = (Button) v.findViewById(R.id.btPresencaFalta5);
                    break;
                default:
                    Toast.makeText(getContext(), "Este dia possui mais de 5 aulas, não é possivel trabalhar com mais de 5 aulas por dia.", Toast.LENGTH_SHORT).show();
                    return;
            }
            bt.setVisibility(View.VISIBLE);
            // The label comes from AulaDAO.estaPresente; the code below treats "P" as present and
            // every other text as absent.
            bt.setText(String.valueOf(aulaDAO.estaPresente(aula, academico)));

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap marks the data as not synchronised in Transmissor before the
                    // record changes.
                    Transmissor.setSINCRONIZADO(false);
                    Log.v("AULA_ID", "" + aula.getId());
                    // "P" flips to absence and anything else flips to presence; the text and
                    // colour follow, and each change is recorded with Sistema.
                    if (bt.getText().equals("P")) {
                        aulaDAO.atribuirFalta(aula, academico);
                        bt.setText("F");
                        bt.setBackgroundColor(getResources().getColor(R.color.colorFalta));
                        Sistema sis = new Sistema();
                        sis.registrarAlteracaoDados();
                    } else {
                        aulaDAO.atribuirPresenca(aula, academico);
                        bt.setText("P");
                        bt.setBackgroundColor(getResources().getColor(R.color.colorPresenca));
                        Sistema sis = new Sistema();
                        sis.registrarAlteracaoDados();
                    }
                    // Refreshes the absence count and percentage in the same row after the toggle.
                    exibirTotalFaltas(v, academico);
                }
            });

            if (bt.getText().equals("P")) {
                bt.setBackgroundColor(getResources().getColor(R.color.colorPresenca));
            } else {
                bt.setBackgroundColor(getResources().getColor(R.color.colorFalta));
            }

        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            AulaDAO aulaDAO = new AulaDAO();

            Academico academico = getItem(position);

            // A row is inflated only when no recycled view is given.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_view_academicos, parent, false);
            }

            TextView tvNomeAcademico = (TextView) v.findViewById(R.id.tvNomeAcademico);

            tvNomeAcademico.setText(academico.getNome());

            // Lessons of the selected date; lesson i gets button i + 1, so the first lesson uses
            // btPresencaFalta1.
            List<Aula> aulas = controleDiario.obterAulasData();


            ocultarBotoes(v);

            for(int i = 0; i < aulas.size(); i++){
                controleBotao(i + 1, aulas.get(i), v, academico);
            }

            // Even positions use colorRow1 and odd ones colorRow2, so rows 0, 2 and 4 share one
            // colour.
            if (position%2 == 0) {
                LinearLayout l1 = (LinearLayout) v.findViewById(R.id.rowNome);
                l1.setBackgroundColor(getResources().getColor(R.color.colorRow1));
                LinearLayout l2 = (LinearLayout) v.findViewById(R.id.rowBotoes);
                l2.setBackgroundColor(getResources().getColor(R.color.colorRow1));
            } else {
                LinearLayout l1 = (LinearLayout) v.findViewById(R.id.rowNome);
                l1.setBackgroundColor(getResources().getColor(R.color.colorRow2));
                LinearLayout l2 = (LinearLayout) v.findViewById(R.id.rowBotoes);
                l2.setBackgroundColor(getResources().getColor(R.color.colorRow2));
            }

            exibirTotalFaltas(v, academico);

            return v;
        }

    }

}
