/*
 * Reads and writes the grupos table and builds per-student absence summaries for a set of groups.
 * converter maps a row by position and loads its Turma through TurmaDAO, and buscar fetches a
 * single group through it. sincronizar inserts unknown groups and updates only the finalizado flag
 * of known ones. compilarDadosTurma counts lessons and absences in SQL and turns them into Sumario
 * entries sorted by name.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Sumario;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GrupoDAO {

	/**
	 * Compares names with a pt-BR Collator at PRIMARY strength, so case and accents are ignored;
	 * 'Área' and 'area' compare equal. A new Collator is built for every comparison.
	 */
	private void ordenarSumario(List<Sumario> sumario) {
		Collections.sort(sumario, new Comparator<Sumario>() {

			@Override
			public int compare(Sumario lhs, Sumario rhs) {
				Collator ptBr = Collator.getInstance(new Locale("pt", "BR"));
				ptBr.setStrength(Collator.PRIMARY);
				return ptBr.compare(lhs.getNome(), rhs.getNome());
			}

		});

	}

	/**
	 * Maps a row by position: 0 id, 1 name, 2 turma id (resolved to a Turma through TurmaDAO), 3
	 * finalizado.
	 */
	private Grupo converter(Cursor cursor) {
		Grupo grupo = new Grupo();
		TurmaDAO turmaDAO = new TurmaDAO();

		grupo.setId(cursor.getInt(0));
		grupo.setNome(cursor.getString(1));
		grupo.setTurma(turmaDAO.buscar(cursor.getInt(2)));
		grupo.setFinalizado(cursor.getInt(3));

		return grupo;
	}

	public Grupo buscar(Integer idGrupo) {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM grupos WHERE id=" + idGrupo);

		if (cursor.moveToFirst()) {
			Grupo grupo = converter(cursor);
			cursor.close();
			return grupo;
		}

		cursor.close();

		return null;
	}

	/**
	 * Counts groups whose finalizado is 0; returns 0 if the query yields no row.
	 */
	public int obterQtdeTurmasAtivas() {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT count(*) FROM grupos WHERE finalizado=0");

		if (cursor.moveToFirst()) {
			int i = cursor.getInt(0);
			cursor.close();
			return i;
		}

		cursor.close();
		return 0;
	}

	/**
	 * Groups of one turma sorted by name in descending order. When there are none it returns null,
	 * not an empty list.
	 */
	public List<Grupo> obterPorTurma(Integer idTurma) {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM grupos WHERE turma_id="
						+ idTurma + " ORDER BY nome DESC");

		List<Grupo> grupos = new ArrayList<Grupo>(3);

		if (cursor.moveToFirst()) {
			do {
				grupos.add(converter(cursor));
			} while (cursor.moveToNext());
			cursor.close();
			return grupos;
		}

		cursor.close();

		return null;
	}

	/**
	 * Sincroniza uma lista de objetos <code>Grupo</code>
	 * 
	 * @param grupos
	 */
	public void sincronizar(List<Grupo> grupos) {
		// Unknown ids are inserted whole. For known ids only finalizado is overwritten, so a
		// changed name or turma in the incoming Grupo does not reach the table.
		for (Grupo grupo : grupos) {
			if (buscar(grupo.getId()) == null) {
				inserir(grupo);
			} else {
				SQLiteDatabase db = Database.getInstance()
						.getWritableDatabase();
				db.execSQL("UPDATE grupos SET finalizado="
						+ grupo.getFinalizado() + " WHERE id=" + grupo.getId());
				db.close();
			}
		}
	}

	/**
	 * Insere um objeto <code>Grupo</code> no banco de dados.
	 * 
	 * @param grupo
	 */
	public void inserir(Grupo grupo) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", grupo.getId());
		values.put("nome", grupo.getNome());
		values.put("turma_id", grupo.getTurma().getId());
		values.put("finalizado", grupo.getFinalizado());
		db.insert("GRUPOS", null, values);
	}

	/**
	 * The absence limit is 25% of the lessons in the chosen groups, by integer division: 30
	 * lessons give 750/100 = 7. The BigDecimal only wraps that int. Each student's count covers
	 * every faltas row of the enrolment, with no filter on lesson, and saldoRestante is the limit
	 * minus that count, so it goes negative past the limit. The percentage is also integer
	 * division: 5 absences in 30 lessons give 500/30 = 16.
	 */
	public List<Sumario> compilarDadosTurma(List<Grupo> grupos) {
		String mGrupos = "0";
		for (Grupo g : grupos) {
			mGrupos += ("," + g.getId());
		}

		Integer qtdeAulas = 0;
		Integer limiteFaltas = 0;

		List<Sumario> resultado = new ArrayList<Sumario>(50);

		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT count(*) FROM aulas WHERE grupo_id IN ("
						+ mGrupos + ")");

		if (cursor.moveToFirst()) {
			qtdeAulas = cursor.getInt(0);
			limiteFaltas = new BigDecimal(((qtdeAulas * 25) / 100)).intValue();
		}

		cursor.close();

		cursor = Database
				.executarConsulta("SELECT acd.nome,acd.matricula_id,(SELECT count(*) FROM faltas AS f WHERE f.matricula_id=acd.matricula_id ) FROM academicos AS acd  WHERE acd.grupo_id IN ("
						+ mGrupos + ") ORDER BY acd.nome ");

		if (cursor.moveToFirst()) {
			do {
				Sumario sumario = new Sumario();
				sumario.setNome(cursor.getString(0));
				sumario.setFaltas(cursor.getInt(2));
				sumario.setSaldoRestante(limiteFaltas - cursor.getInt(2));
				// sem aulas registradas não há porcentagem a calcular
				sumario.setPorcentagemFaltas(new Double(qtdeAulas == 0 ? 0
						: ((sumario.getFaltas() * 100) / qtdeAulas)));
				resultado.add(sumario);
			} while (cursor.moveToNext());
			// Re-sorts with the pt-BR collator, because SQLite's default collation behind ORDER BY
			// nome does not ignore case or accents.
			ordenarSumario(resultado);
			cursor.close();
			return resultado;
		}

		cursor.close();

		return Collections.emptyList();
	}
}
