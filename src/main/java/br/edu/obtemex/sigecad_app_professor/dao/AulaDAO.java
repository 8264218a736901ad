/*
 * Reads and writes lessons (the aulas table) and absences (the faltas table) in the local SQLite
 * database reached through Database. Rows become Aula objects through converter, which also loads
 * the Grupo through GrupoDAO. Absence rows become Falta objects through converterFalta, which
 * reloads the lesson with buscar and the student through AcademicoDAO. Dates are stored as
 * dd/MM/yyyy text and times as HH:mm text, so reads parse strings and writes format them.
 * atribuirFalta and atribuirPresenca set the lesson's sincronizada column to 0 and raise
 * numero_versao. definirSincronizacao sets it back to 1, so aulasNaoSincronizadas lists lessons
 * changed locally since the last sync.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Falta;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AulaDAO {
	/**
	 * Maps one aulas row by column position: 0 id, 1 group id, 2 time, 3 weekday, 4 date, 5 sync
	 * flag, 6 and 7 last-change date and time, 8 version. Reordering the table's columns changes
	 * what lands in each field. A date that fails to parse leaves its field unset and still
	 * returns the Aula.
	 */
	private Aula converter(Cursor cursor) {
		GrupoDAO grupoDAO = new GrupoDAO();

		Aula aula = new Aula();
		aula.setId(cursor.getInt(0));
		aula.setGrupo(grupoDAO.buscar(cursor.getInt(1)));
		aula.setHora(cursor.getString(2));
		aula.setDiaSemana(cursor.getString(3));
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy");

		try {
			aula.setData(dateFormat.parse(cursor.getString(4)));
		} catch (ParseException e2) {
			e2.printStackTrace();
		}

		// Null or empty last-change text is skipped, so the field stays null; inserir writes an
		// empty string when the Aula has no value, and this check reads that back as null.
		if (!(cursor.getString(6) == null || cursor.getString(6).equals(""))) {
			try {
				aula.setDataUltimaAlteracao(dateFormat
						.parse(cursor.getString(6)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (!(cursor.getString(7) == null || cursor.getString(7).equals(""))) {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			try {
				aula.setHoraUltimaAlteracao(timeFormat
						.parse(cursor.getString(7)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		aula.setSincronizada(cursor.getInt(5));
		aula.setNumeroVersao(cursor.getInt(8));

		return aula;
	}

	/**
	 * Maps a faltas row (0 lesson id, 1 student id) to a Falta, so each row costs one buscar plus
	 * one student lookup. Returns null when AcademicoDAO finds no student for the id;
	 * obterFaltas(Aula) drops those entries.
	 */
	private Falta converterFalta(Cursor cursor) {
		AcademicoDAO academicoDAO = new AcademicoDAO();

		Falta falta = new Falta();
		falta.setAula(buscar(cursor.getInt(0)));

		Academico academico = academicoDAO.buscar(cursor.getInt(1));

		if (academico == null) {
			return null;
		}

		falta.setAcademico(academico);

		return falta;
	}

	/**
	 * Removes every absence of the lesson; the aulas row, its sync flag and its version stay as
	 * they were.
	 */
	public void excluirFaltas(Aula aula) {
		Database.getInstance().getWritableDatabase()
				.execSQL("DELETE FROM faltas WHERE aula_id=" + aula.getId());
	}

	/**
	 * Deletes any existing row for this lesson and enrolment before inserting, so repeated calls
	 * leave exactly one faltas row for the pair. It does not touch the lesson's sync flag or
	 * version, unlike atribuirFalta.
	 */
	public void registrarFalta(Aula aula, Academico academico) {

		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		Cursor cursorFalta = Database
				.executarConsulta("SELECT * FROM faltas WHERE aula_id="
						+ aula.getId() + " AND matricula_id="
						+ academico.getMatriculaId());

		if (cursorFalta.moveToFirst()) {
			db.execSQL("DELETE FROM faltas WHERE aula_id=" + aula.getId()
					+ " AND matricula_id=" + academico.getMatriculaId());
		}

		cursorFalta.close();

		db.execSQL("INSERT INTO faltas(aula_id,matricula_id) " + "VALUES ("
				+ aula.getId() + "," + academico.getMatriculaId() + ")");

		db.close();
	}

	/**
	 * Replaces the absences of one lesson: it deletes by the lesson of the first element, then
	 * inserts one row per Falta using getMatriculaId, so every element is taken to share that
	 * lesson. Any exception, including the one get(0) throws on an empty list, is caught and
	 * dropped, and the method returns normally.
	 */
	public void registrarFalta(List<Falta> faltas) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		try {
			db.execSQL("DELETE FROM faltas WHERE aula_id="
					+ faltas.get(0).getAula().getId());

			for (Falta f : faltas) {

				ContentValues values = new ContentValues();

				values.put("aula_id", f.getAula().getId());
				values.put("matricula_id", f.getMatriculaId());

				db.insert("FALTAS", "", values);

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Appends one faltas row per item inside a single transaction, with no delete beforehand.
	 * setTransactionSuccessful is reached only if the loop finishes without throwing, so an
	 * exception midway makes endTransaction roll back every row of this call.
	 */
	public void registrarTodasFaltas(List<Falta> faltas) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		try {
			db.beginTransaction();

			for (Falta f : faltas) {

				ContentValues values = new ContentValues();

				values.put("aula_id", f.getAula().getId());
				values.put("matricula_id", f.getAcademico().getMatriculaId());

				db.insert("FALTAS", "", values);

			}

			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the lessons whose sincronizada column is 0, ordered by date and then by start time.
	 * When there are none, the result is the immutable Collections.emptyList, so callers cannot
	 * add to it.
	 */
	public List<Aula> aulasNaoSincronizadas() {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT DISTINCT * FROM aulas WHERE sincronizada='0' ");

		List<Aula> aulas = new LinkedList<Aula>();

		if (cursor.moveToFirst()) {
			do {
				Aula a = converter(cursor);
				aulas.add(a);
			} while (cursor.moveToNext());

			// Builds a full timestamp from the formatted date plus the hora text, so two lessons
			// on the same day order by start time; for example, 08:30 sorts before 14:00.
			Collections.sort(aulas, new Comparator<Aula>() {

				@Override
				public int compare(Aula lhs, Aula rhs) {
					Date d1 = null;
					Date d2 = null;
					SimpleDateFormat dateTimeformat = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");
					try {
						d1 = dateTimeformat.parse(dateFormat.format(lhs
								.getData()) + " " + lhs.getHora());
					} catch (ParseException e) {
						Log.d("TAG", e.getMessage());
					}

					try {
						d2 = dateTimeformat.parse(dateFormat.format(rhs
								.getData()) + " " + rhs.getHora());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return d1.compareTo(d2);
				}

			});

			cursor.close();
			return aulas;
		}

		cursor.close();

		return Collections.emptyList();

	}

	/**
	 * Inserts positionally, which takes faltas to have the lesson id and then the enrolment id as
	 * its only columns. There is no prior delete, unlike registrarFalta. The lesson is then marked
	 * unsynced, stamped with the current date and time, and its version raised by one; coalesce
	 * treats NULL as 0, so NULL becomes 1 and 3 becomes 4.
	 */
	public void atribuirFalta(Aula aula, Academico a) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		db.execSQL("INSERT INTO faltas VALUES(" + aula.getId() + ","
				+ a.getMatriculaId() + ")");

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		String query = "UPDATE aulas SET sincronizada='0'," + "data_ultima_alteracao='" + dateFormat.format(new Date())
		+ "'," + "hora_ultima_alteracao='" + timeFormat.format(new Date())
		+ "',"
		+ "numero_versao=coalesce(numero_versao,0)+1 " + "WHERE id=" + aula.getId();

		db.execSQL(query);

		db.close();
	}

	/**
	 * Being present means having no faltas row, so this only deletes that row. The lesson is then
	 * flagged and versioned exactly as in atribuirFalta, even when no row existed.
	 */
	public void atribuirPresenca(Aula aula, Academico a) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		db.execSQL("DELETE FROM faltas " + "WHERE aula_id=" + aula.getId()
				+ " AND matricula_id=" + a.getMatriculaId());

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

		String query = "UPDATE aulas SET sincronizada='0',"
				+ "data_ultima_alteracao='" + dateFormat.format(new Date())
				+ "'," + "hora_ultima_alteracao='" + timeFormat.format(new Date())
				+ "',"
				+ "numero_versao=coalesce(numero_versao,0)+1 " + "WHERE id="
				+ aula.getId();
		db.execSQL(query);

		db.close();

	}

	/**
	 * Returns 'F' when a faltas row exists for the pair and 'P' otherwise; the initial blank is
	 * always overwritten.
	 */
	public char estaPresente(Aula aula, Academico a) {
		char retorno = ' ';

		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM faltas WHERE aula_id="
						+ aula.getId() + " AND matricula_id="
						+ a.getMatriculaId());

		if (cursor.moveToFirst()) {
			retorno = 'F';
		} else {
			retorno = 'P';
		}

		cursor.close();

		return retorno;
	}

	/**
	 * The id list starts with 0, so an empty grupos list still yields the valid SQL IN (0); groups
	 * 4 and 7 give IN (0,4,7). Distinct date strings are parsed and sorted ascending, and any
	 * string that fails to parse is left out.
	 */
	public List<Date> obterDiasAulas(List<Grupo> grupos) {
		String ids = "0";

		for (Grupo grupo : grupos) {
			ids += ("," + grupo.getId());
		}

		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT DISTINCT data FROM aulas WHERE grupo_id IN ("
						+ ids + ")");

		List<Date> datas = new LinkedList<Date>();

		if (cursor.moveToFirst()) {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			do {
				try {
					datas.add(format.parse(cursor.getString(0)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());

			Collections.sort(datas, new Comparator<Date>() {

				@Override
				public int compare(Date lhs, Date rhs) {
					return lhs.compareTo(rhs);
				}

			});

			cursor.close();

			return datas;
		}

		cursor.close();

		return Collections.emptyList();
	}

	/**
	 * All lessons of one group, sorted by date and start time with the same comparator as
	 * aulasNaoSincronizadas.
	 */
	public List<Aula> obterAulas(Integer idGrupo) {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM aulas WHERE grupo_id="
						+ idGrupo);

		List<Aula> aulas = new LinkedList<Aula>();
		if (cursor.moveToFirst()) {
			do {
				aulas.add(converter(cursor));
			} while (cursor.moveToNext());

			Collections.sort(aulas, new Comparator<Aula>() {

				@Override
				public int compare(Aula lhs, Aula rhs) {
					Date d1 = null;
					Date d2 = null;
					SimpleDateFormat dateTimeformat = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");
					try {
						d1 = dateTimeformat.parse(dateFormat.format(lhs
								.getData()) + " " + lhs.getHora());
					} catch (ParseException e) {
						Log.d("TAG", e.getMessage());
					}

					try {
						d2 = dateTimeformat.parse(dateFormat.format(rhs
								.getData()) + " " + rhs.getHora());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return d1.compareTo(d2);
				}

			});

			cursor.close();
			return aulas;
		}

		cursor.close();

		return Collections.emptyList();
	}

	/**
	 * Lessons of the given groups on one day. The day is matched as dd/MM/yyyy text, so the time
	 * part of dataAulas plays no role, and the leading 0 keeps the IN list valid when grupos is
	 * empty.
	 */
	public List<Aula> obterAulas(Date dataAulas, List<Grupo> grupos) {
		String ids = "0";

		for (Grupo grupo : grupos) {
			ids += ("," + grupo.getId());
		}

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM aulas WHERE grupo_id IN ("
						+ ids + ") " + "AND data='" + format.format(dataAulas)
						+ "'");

		List<Aula> aulas = new LinkedList<Aula>();

		if (cursor.moveToFirst()) {
			do {
				aulas.add(converter(cursor));
			} while (cursor.moveToNext());

			Collections.sort(aulas, new Comparator<Aula>() {

				@Override
				public int compare(Aula lhs, Aula rhs) {
					Date d1 = null;
					Date d2 = null;
					SimpleDateFormat dateTimeformat = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");
					try {
						d1 = dateTimeformat.parse(dateFormat.format(lhs
								.getData()) + " " + lhs.getHora());
					} catch (ParseException e) {
						Log.d("TAG", e.getMessage());
					}

					try {
						d2 = dateTimeformat.parse(dateFormat.format(rhs
								.getData()) + " " + rhs.getHora());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return d1.compareTo(d2);
				}

			});

			cursor.close();
			return aulas;
		}

		cursor.close();

		return Collections.emptyList();
	}

	/**
	 * Returns the lesson with that id, or null when there is none; inserir and sincronizar rely on
	 * that null to recognise new lessons.
	 */
	public Aula buscar(Integer idAula) {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT * FROM aulas WHERE id=" + idAula);

		if (cursor.moveToFirst()) {
			Aula a = converter(cursor);
			cursor.close();
			return a;

		}

		cursor.close();

		return null;
	}

	/**
	 * Inserts only when the id is not yet stored, using the Aula's own id rather than a generated
	 * one. It returns the Aula after inserting and null when the row already existed. A null
	 * last-change date or time is written as an empty string.
	 */
	public Aula inserir(Aula aula) {

		if (buscar(aula.getId()) == null) {
			SQLiteDatabase db = Database.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", aula.getId());
			values.put("grupo_id", aula.getGrupo().getId());
			values.put("horario", aula.getHora());
			values.put("dia_semana", aula.getDiaSemana());
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			values.put("data", format.format(aula.getData()));
			values.put("sincronizada", aula.getSincronizada());
			values.put("numero_versao", aula.getNumeroVersao());

			if (aula.getDataUltimaAlteracao() == null) {
				values.put("data_ultima_alteracao", "");
			} else {
				values.put("data_ultima_alteracao",
						format.format(aula.getDataUltimaAlteracao()));
			}

			if (aula.getHoraUltimaAlteracao() == null) {
				values.put("hora_ultima_alteracao", "");
			} else {
				values.put(
						"hora_ultima_alteracao",
						new SimpleDateFormat("HH:mm").format(aula
								.getHoraUltimaAlteracao()));
			}

			db.insert("AULAS", null, values);
			return aula;
		} else {
			return null;
		}
	}

	/**
	 * Marks the lesson synced and stamps the current date and time. It stores numero_versao
	 * exactly as carried by the Aula instead of incrementing it.
	 */
	public void definirSincronizacao(Aula aula) {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");

		String query = "UPDATE aulas SET sincronizada='1',"
				+ "data_ultima_alteracao='" + simpleDateFormat.format(new Date())
				+ "'," + "hora_ultima_alteracao='"
				+ simpleTimeFormat.format(new Date()) + "'," + "numero_versao="
				+ aula.getNumeroVersao() + " WHERE id=" + aula.getId();

		db.execSQL(query);

	}

	/**
	 * Each received lesson is changed in place: flagged synced, given today's date and a
	 * last-change time parsed from 00:00:00, which inserir later writes as 00:00. Only lessons not
	 * stored yet are inserted, and existing ones are left untouched. Only the inserted lessons are
	 * returned. A SQLiteException from a lookup or an insert is rethrown as ExcecaoSincronizacao.
	 */
	public List<Aula> sincronizar(List<Aula> aulas) throws ExcecaoSincronizacao {
		SQLiteDatabase db = Database.getInstance().getWritableDatabase();

		List<Aula> aulasInseridas = new ArrayList<Aula>(72);

		try {
			for (Aula a : aulas) {
				a.setSincronizada(1);
				a.setDataUltimaAlteracao(new Date());
				SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
				try {
					a.setHoraUltimaAlteracao(f.parse("00:00:00"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// inserir repeats this lookup, so its null return for an existing row never occurs
				// on this path.
				if (buscar(a.getId()) == null) {
					inserir(a);
					aulasInseridas.add(a);
				}
			}
		} catch (SQLiteException e) {
			throw new ExcecaoSincronizacao(e.getMessage());
		}

		return aulasInseridas;
	}

	/**
	 * Absences of one lesson; rows whose student cannot be found are left out.
	 */
	public List<Falta> obterFaltas(Aula aula) {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT DISTINCT * FROM faltas WHERE aula_id="
						+ aula.getId());

		List<Falta> faltas = new LinkedList<Falta>();

		if (cursor.moveToFirst()) {
			do {
				Falta f = converterFalta(cursor);
				if (f != null) {
					faltas.add(f);
				}
			} while (cursor.moveToNext());
			cursor.close();
			return faltas;
		} else {
			cursor.close();

			return Collections.emptyList();
		}
	}

	/**
	 * Every absence row in the table, each mapped through converterFalta.
	 */
	public List<Falta> obterFaltas() {
		Database.getInstance();
		Cursor cursor = Database
				.executarConsulta("SELECT DISTINCT * FROM faltas ");

		List<Falta> faltas = new LinkedList<Falta>();

		if (cursor.moveToFirst()) {
			do {
				Falta f = converterFalta(cursor);
				faltas.add(f);
			} while (cursor.moveToNext());
			cursor.close();
			return faltas;
		} else {
			cursor.close();

			return Collections.emptyList();
		}
	}

}
