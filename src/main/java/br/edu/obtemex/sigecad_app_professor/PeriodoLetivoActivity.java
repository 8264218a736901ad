package br.edu.obtemex.sigecad_app_professor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.dao.PeriodoLetivoDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the teacher's academic periods. Picking one stores it in Ambiente and opens the class
 * list.
 */
public class PeriodoLetivoActivity extends AppCompatActivity {

    /**
     * Stays empty until montarListaPeriodos replaces it. The click handlers index this list by row
     * position.
     */
    private  List<PeriodoLetivo> periodos = Collections.emptyList();

    class MyAdapter extends ArrayAdapter<PeriodoLetivo> {

        public MyAdapter(Context context, ArrayList<PeriodoLetivo> periodos) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0, periodos);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final PeriodoLetivo p = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflation happens only for new rows. Recycled rows are rewritten in full below,
                // so no text from another period remains.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_view_periodo_letivo, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvRegime)).setText(p.getNome()+" "+p.getRegime());

            View.OnClickListener onClickListenerBotao = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    /* Atualizando período letivo selecionado */
                    Ambiente.PERIODO_LETIVO_SELECIONADO = periodos.get(position);
                    startActivity(new Intent(getBaseContext(),TurmasActivity.class));
                }
            };

            LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.LL_PERIODOS_1);
            // Even rows use colorRow2 and odd rows colorRow1. Every recycled row is recolored.
            if(position % 2 == 0)
                ll.setBackgroundColor(getResources().getColor(R.color.colorRow2));
            else
                ll.setBackgroundColor(getResources().getColor(R.color.colorRow1));

            // Return the completed view to render on screen
            return convertView;
        }
    }

    private void montarListaPeriodos()
    {
        ListView lstViewEspera = (ListView)findViewById(R.id.listaPeriodos);
        /* obtendo a lista de periodos letivos do docente logado */
        periodos = (new PeriodoLetivoDAO()).obterPeriodosLetivos();
        /* Criando o adapter da lista de periodos */
        MyAdapter myAdapter = new MyAdapter(this, new ArrayList<PeriodoLetivo>(periodos));
        /* Atribuindo o adapter criado a lista de periodos */
        lstViewEspera.setAdapter(myAdapter);
        /* selecionando o modo interativo da lista */
        lstViewEspera.setItemsCanFocus(true);
        /* Inicializando o evento de clique da lista */
        lstViewEspera.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Atualizando período letivo selecionado */
                Ambiente.PERIODO_LETIVO_SELECIONADO = periodos.get(position);
                /* Iniciando a activity que ira exibir a lista de turmas do periodo atual */
                startActivity(new Intent(getBaseContext(),TurmasActivity.class));
            }
        });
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

        /* Selecionando a tela de periodos letivos */
        setContentView(R.layout.activity_periodo_letivo);
        montarListaPeriodos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow closes this screen and returns to the one below it in the stack.
        if (id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
