package br.edu.obtemex.sigecad_app_professor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.entidades.Sumario;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;
import br.edu.obtemex.sigecad_app_professor.facade.ControleDiario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows per-student absence totals for the groups in Ambiente.GRUPOS_SELECIONADO. The list must
 * hold at least one group.
 */
public class SumarioActivity extends AppCompatActivity {

    /**
     * getView reads this list directly instead of the adapter. Both must keep the same order and
     * size.
     */
    List<Sumario> lstSumario  = Collections.emptyList();
    private ControleDiario controleDiario = ControleDiario.obterInstancia();
    private ListView lst_view_sumario;

    class MyAdapter extends ArrayAdapter<Sumario> {

        public MyAdapter(Context context, ArrayList<Sumario> sumarios) {
            // Resource 0 is passed because getView inflates the summary row itself.
            super(context, 0, sumarios);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_view_sumario, parent, false);
            }

            Sumario sumario = lstSumario.get(position);
            TextView  tvAcademico     = (TextView)convertView.findViewById(R.id.tvAcademico);
            TextView  tvQtdeFaltas    = (TextView)convertView.findViewById(R.id.tvqtdeFaltas);
            TextView  tvPercentual     = (TextView)convertView.findViewById(R.id.tvPercentual);
            TextView  tvSaldoRestante = (TextView)convertView.findViewById(R.id.tvSaldoRestante);
            tvAcademico.setText(sumario.getNome());
            tvQtdeFaltas.setText(sumario.getFaltas()+"");
            tvPercentual.setText(sumario.getPorcentagemFaltas() + "%");
            // A negative remaining balance is shown as 0. Only the integer part is displayed, so
            // 3.7 shows as 3.
            tvSaldoRestante.setText((sumario.getSaldoRestante().intValue()>=0? sumario.getSaldoRestante().intValue() : 0)+"");

            /* Definindo a cor da linha do background de acordo com a posição do elemento a ser
            * humanizado na lista  */
            LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll1);
            // Even rows use colorRow1 and odd rows colorRow2, the reverse of the period list.
            if(position % 2 == 0)
                ll.setBackgroundColor(getResources().getColor(R.color.colorRow1));
            else
                ll.setBackgroundColor(getResources().getColor(R.color.colorRow2));

            // Return the completed view to render on screen
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Inicializando a activity */
        super.onCreate(savedInstanceState);

        /* Realizando o processo de customização da view de exibição da tela
        * de acordo com o modelo proprio */
        View action = LayoutInflater.from(this).inflate(R.layout.custom_actionbar,null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(action);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_sumario);

        /* Carregar aulas das turmas selecionadas pelo docente */
        ControleDiario.obterInstancia().carregarAulas(Ambiente.GRUPOS_SELECIONADO);
        /* compilando dados da turma para o sumario */
        lstSumario = controleDiario.compilarDadosTurma();
        /* Criando o adapter que sera exibido na lista de academicos */
        MyAdapter adapter = new MyAdapter(this, new ArrayList<Sumario>(lstSumario));
        /* Obtendo a view do listView do sumario */
        lst_view_sumario = (ListView) findViewById(R.id.list_view_sumario);
        /* Atribuindo ao list view de exibição do sumario o adapter de exibição dos
        * registros */
        lst_view_sumario.setAdapter(adapter);
        TextView tvTurma = (TextView) findViewById(R.id.tvTurma);
        // Two or more groups show the first two names joined by "-". Groups "A" and "B" give
        // "A-B". Any further groups are left out of the title.
        String subGrupo = Ambiente.GRUPOS_SELECIONADO.size() > 1 ?
                Ambiente.GRUPOS_SELECIONADO.get(0).getNome() + "-" + Ambiente.GRUPOS_SELECIONADO.get(1).getNome():
                Ambiente.GRUPOS_SELECIONADO.get(0).getNome();
        // The title follows the pattern "[period]groups-discipline", for example "[P]A-B-X". The
        // discipline and course always come from the first group.
        tvTurma.setText("[" + Ambiente.PERIODO_LETIVO_SELECIONADO.getNome() + "]" + subGrupo +
                        "-" + Ambiente.GRUPOS_SELECIONADO.get(0).getTurma().getNomeDisciplina());

        TextView tvCurso = (TextView) findViewById(R.id.tvCurso);
        tvCurso.setText(Ambiente.GRUPOS_SELECIONADO.get(0).getTurma().getNomeCurso());
    }
}
