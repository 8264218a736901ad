/*
 * Lists the class days of the selected group and lets the user pick one to record its content. On
 * each start the activity shows the class and course names kept in Ambiente, asks AulaDAO for the
 * group's class dates and hands them to an ArrayAdapter. Each row looks up its own saved lesson
 * record to show the content. Tapping a row stores that date in Ambiente.DATA_AULA and opens
 * FormularioConteudoActivity, which reads the date from there.
 */
package br.edu.obtemex.sigecad_app_professor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.RegistrosAulaDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiasAulasActivity extends AppCompatActivity {
    private ArrayList<Date> lstDatasAula = new ArrayList<>(18);
    private List<Grupo> grupos;

    /**
     * Rebuilds the date list and sets a new adapter each time, so the rows reflect records saved
     * since the last display.
     */
    private void montarListaAulas() {
        AulaDAO dao = new AulaDAO();
        lstDatasAula = new ArrayList<Date>(dao.obterDiasAulas(Ambiente.GRUPOS_SELECIONADO));

        ListView list = (ListView) findViewById(R.id.listAulas);
        MyAdapter adapter = new MyAdapter(DiasAulasActivity.this,lstDatasAula);
        list.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom action bar view is installed before setContentView, and the Up arrow is
        // enabled so onOptionsItemSelected can close the screen.
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_dias_aulas);
    }

    @Override
    protected void onStart() {
        // The list is built here rather than in onCreate so that, on returning from the content
        // form, the rows are reloaded and show the newly saved content.
        super.onStart();

        TextView tvTurma = (TextView)findViewById(R.id.tvNomeTurma);
        TextView tvCurso = (TextView)findViewById(R.id.tvNomeCursoDiasAula);
        tvTurma.setText(Ambiente.TURMA_SELECIONADA);
        tvCurso.setText(Ambiente.NOME_CURSO);

        montarListaAulas();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to the previous one; the event is still passed to the
        // superclass.
        if(item.getItemId()==android.R.id.home){
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter over the class dates; resource id 0 is unused because getView inflates its own
     * row layout.
     */
    class MyAdapter extends ArrayAdapter<Date> {

        public MyAdapter(Context context, ArrayList<Date> datas) {
            super(context, 0, datas);
        }

        @Override
        public View getView(int position,final View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled, so a layout is inflated only when no old view is supplied.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.layout_list_view_aulas, parent, false);
            }
            final Date data = getItem(position);

            TextView tvData = (TextView)v.findViewById(R.id.tvDataAula);
            TextView tvConteudo = (TextView)v.findViewById(R.id.tvConteudoAula);
            // Clears text a recycled row may still hold from another date, since dates without a
            // record leave this field untouched.
            tvConteudo.setText("");
            tvData.setText(new SimpleDateFormat("dd/MM/yyyy").format(data));
            // One DAO lookup per row that is drawn; null means no content has been recorded for
            // that date.
            RegistroAula aula = new RegistrosAulaDAO().obter(Ambiente.GRUPOS_SELECIONADO,data);
            if(aula!=null){
                tvConteudo.setText(aula.getConteudo());
            }

            // The listener captures this row's date, and the whole row and both texts share it so
            // any tap opens the form for that date.
            View.OnClickListener ouvinte = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Ambiente.DATA_AULA = data;
                    Intent it = new Intent(getBaseContext(),FormularioConteudoActivity.class);
                    startActivity(it);
                }
            };

            v.setOnClickListener(ouvinte);
            tvData.setOnClickListener(ouvinte);
            tvConteudo.setOnClickListener(ouvinte);
            return v;
        }

    }
}
