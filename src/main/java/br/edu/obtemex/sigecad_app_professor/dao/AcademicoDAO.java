/*
 * Reads and writes student enrollment rows in the local SQLite academicos table through Database.
 * converter maps a cursor row by column position into an Academico and loads its group through
 * GrupoDAO, so every query that feeds it needs the academicos columns first. The list queries
 * return students of the given groups, filtered by the active flag, enrollment date or name, and
 * sorted by name in Portuguese order. The list and count methods fall back to the whole turma when
 * the groups have no active student. The sincronizar and desativar methods merge server lists by
 * switching the ativo flag and inserting unknown enrollments.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AcademicoDAO {
    /**
     * Sorts the list in place by name with a pt-BR Collator at PRIMARY strength, so accents and
     * case are ignored: "Álvaro" and "alvaro" compare equal.
     */
    private void ordenar(List<Academico> academicos) {
        Collections.sort(academicos, new Comparator<Academico>() {
            @Override
            public int compare(Academico academico, Academico t1) {
                Locale localeBR = new Locale("pt", "BR");
                Collator co = Collator.getInstance(localeBR);
                co.setStrength(Collator.PRIMARY);
                return co.compare(academico.getNome(), t1.getNome());
            }
        });
    }

    /**
     * Column positions: 0 cursa_curso_id, 1 nome, 2 rga, 3 grupo_id, 4 data_matricula, 5 ativo, 6
     * matricula_id. Each row also runs one GrupoDAO lookup for its group.
     */
    private Academico converter(Cursor cursor) {
        Academico e = new Academico();
        e.setCursaCursoId(cursor.getInt(0));
        e.setNome(cursor.getString(1));
        e.setRga(cursor.getString(2));
        GrupoDAO dao = new GrupoDAO();
        Grupo grupo = dao.buscar(cursor.getInt(3));
        e.setGrupo(grupo);
        e.setDataMatricula(cursor.getString(4));
        // Any value other than 1 reads as inactive.
        e.setAtivo(cursor.getInt(5) == 1 ? true : false);
        e.setMatriculaId(cursor.getInt(6));
        return e;
    }

    public int obterQtdeFaltas(Academico a) {
        // Counts the rows by stepping the cursor. DISTINCT over all columns drops absence rows
        // that are identical in every column.
        String query = "SELECT DISTINCT * FROM faltas AS f WHERE f.matricula_id=" + a.getMatriculaId() + " ";
        Cursor cursor = Database.executarConsulta(query);
        int quantidade = 0;
        while (cursor.moveToNext()) {
            quantidade++;
        }
        cursor.close();
        return quantidade;
    }

    /**
     * Writes all seven columns, and the group must be set because its id is read. The same object
     * is returned whatever insert reports.
     */
    public Academico inserir(Academico academico) {
        Database d = Database.getInstance();
        SQLiteDatabase bd = d.getWritableDatabase();

        ContentValues valores = new ContentValues();

        valores.put("cursa_curso_id", academico.getCursaCursoId());
        valores.put("nome", academico.getNome());
        valores.put("rga", academico.getRga());
        valores.put("grupo_id", academico.getGrupo().getId());
        valores.put("data_matricula", academico.getDataMatricula());
        valores.put("ativo", academico.isAtivo() ? 1 : 0);
        valores.put("matricula_id", academico.getMatriculaId());
        bd.insert("ACADEMICOS", null, valores);
        return academico;
    }

    /**
     * Returns the first row matching both ids, or null.
     */
    public Academico buscar(Integer cursaCursoId, Integer grupo_id) {
        Database d = Database.getInstance();
        String c = "SELECT * FROM academicos " +
                "WHERE cursa_curso_id=" + cursaCursoId +
                " AND grupo_id=" + grupo_id;
        Cursor cs = Database.executarConsulta(c);
        if (cs.moveToFirst()) {
            Academico a = converter(cs);
            cs.close();
            return a;
        } else {
            cs.close();
            return null;
        }
    }

    /**
     * Returns every student of the group, active or not, in table order.
     */
    public List<Academico> buscar(Grupo grupo) {
        Database d = Database.getInstance();
        String c = "SELECT * FROM academicos " +
                "WHERE grupo_id=" + grupo.getId();
        Cursor cs = Database.executarConsulta(c);
        List<Academico> lista = new ArrayList<>(50);
        Academico a;
        while (cs.moveToNext()) {
            a = converter(cs);
            lista.add(a);
        }
        cs.close();
        return lista;
    }

    /**
     * Looks up by enrollment id alone across all groups, and returns the first match or null.
     */
    public Academico buscar(Integer matriculaId) {
        Database d = Database.getInstance();
        String c = "SELECT * FROM academicos " +
                "WHERE matricula_id=" + matriculaId;
        Cursor cs = Database.executarConsulta(c);
        if (cs.moveToFirst()) {
            Academico a = converter(cs);
            cs.close();
            return a;
        } else {
            cs.close();
            return null;
        }
    }

    /**
     * Merges the server list for one group. Every local student of the group is first marked
     * inactive. Each server student is then inserted if its enrollment is unknown locally, or
     * reactivated otherwise, so students missing from the server list stay inactive. An empty list
     * changes nothing. Example: local 10, 11, 12 and server 11, 13 leave 10 and 12 inactive, make
     * 11 active, and insert 13 as given.
     */
    public void sincronizar(List<Academico> academicos, Grupo grupo) throws ExcecaoSincronizacao {
        Database database = Database.getInstance();
        SQLiteDatabase bd = database.getWritableDatabase();
        if (academicos.size() > 0) {
            try {
                List<Academico> academicoslocais = buscar(grupo);
                // Local students keyed by matricula_id. The lookup decides between insert and
                // reactivate.
                Map<Integer, Academico> map = new HashMap<>();
                for (Academico academico : academicoslocais) {
                    map.put(academico.getMatriculaId(), academico);
                }
                bd.execSQL("UPDATE academicos " +
                        "SET ativo=0 " +
                        "WHERE grupo_id=" + grupo.getId());
                bd.close();
                for (Academico academico : academicos) {
                    Academico academicoLocal = map.get(academico.getMatriculaId());
                    if (academicoLocal == null) {
                        inserir(academico);
                    } else {
                        SQLiteDatabase database_bd = database.getWritableDatabase();
                        // Reactivation must match group, enrollment and cursa_curso_id, so a row
                        // with the same enrollment but another cursa_curso_id stays inactive.
                        database_bd.execSQL("UPDATE academicos SET ativo='1' " +
                                "WHERE grupo_id=" + grupo.getId() +
                                " AND matricula_id=" + academico.getMatriculaId() + " AND cursa_curso_id=" + academico.getCursaCursoId());
                        database_bd.close();
                    }
                }
                map.clear();
                academicoslocais.clear();
            } catch (SQLiteException e) {
                // SQLite failures are rethrown as ExcecaoSincronizacao carrying the original
                // message.
                throw new ExcecaoSincronizacao(e.getMessage());
            }
        }
    }

    /**
     * The same merge without a group. Nothing is deactivated first, so it only inserts unknown
     * enrollments and reactivates known ones, matching on matricula_id across all groups.
     */
    public void sincronizar(List<Academico> academicos) throws ExcecaoSincronizacao {
        Database database = Database.getInstance();
        SQLiteDatabase bd = database.getWritableDatabase();
        if (academicos.size() > 0) {
            try {
                for (Academico academico : academicos) {
                    Academico academicoLocal = buscar(academico.getMatriculaId());
                    if (academicoLocal == null) {
                        inserir(academico);
                    } else {
                        SQLiteDatabase database_bd = database.getWritableDatabase();
                        database_bd.execSQL("UPDATE academicos SET ativo='1' " +
                                "WHERE matricula_id=" + academico.getMatriculaId() + " AND cursa_curso_id=" + academico.getCursaCursoId());
                        database_bd.close();
                    }
                }
            } catch (SQLiteException e) {
                throw new ExcecaoSincronizacao(e.getMessage());
            }
        }
    }

    /**
     * Marks each listed student inactive by enrollment and cursa_curso_id. Rows not in the list
     * are untouched.
     */
    public void desativar(List<Academico> academicos) throws ExcecaoSincronizacao {
        Database database = Database.getInstance();
        SQLiteDatabase bd = database.getWritableDatabase();
        if (academicos.size() > 0) {
            try {
                for (Academico academico : academicos) {
                    SQLiteDatabase database_bd = database.getWritableDatabase();
                    database_bd.execSQL("UPDATE academicos SET ativo='0' " +
                            "WHERE matricula_id=" + academico.getMatriculaId() + " AND cursa_curso_id=" + academico.getCursaCursoId());
                    database_bd.close();
                }
            } catch (SQLiteException e) {
                throw new ExcecaoSincronizacao(e.getMessage());
            }
        }
    }

    /**
     * Keeps active students whose yyyy-MM-dd enrollment date is on or before dataBase. The parsed
     * date is midnight, so a dataBase of 14:00 on the enrollment day passes by before, and exactly
     * midnight passes by equals. Rows whose date does not parse are printed and left out. The
     * sorted order of obterAcademicos is kept.
     */
    public List<Academico> obterMatriculados(List<Grupo> grupos, Date dataBase) {
        List<Academico> academicos = obterAcademicos(grupos);
        List<Academico> matriculados = new LinkedList<>();
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
        for (Academico academico : academicos) {
            try {
                if (formatoData.parse(academico.getDataMatricula()).before(dataBase) || formatoData.parse(academico.getDataMatricula()).equals(dataBase))
                    matriculados.add(academico);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return matriculados;
    }

    public List<Academico> obterAcademicos(List<Grupo> grupos) {
        // The list starts with 0 so the IN clause stays valid when there are no groups. Example:
        // groups 5 and 7 give IN (0,5,7).
        StringBuilder ids = new StringBuilder("0");
        for (Grupo grupo : grupos) {
            ids.append(",").append(grupo.getId());
        }
        Database d = Database.getInstance();
        String c = "SELECT * FROM academicos " +
                "WHERE ativo=1 AND grupo_id IN (" + ids + ") ";
        Cursor cs = Database.executarConsulta(c);
        List<Academico> lista = new LinkedList<>();
        if (cs.moveToFirst()) {
            do {
                Academico a = converter(cs);
                lista.add(a);
            } while (cs.moveToNext());
            ordenar(lista);
            cs.close();
            return lista;
        } else {
            // Fallback when the given groups have no active students: it takes active students
            // from every group of the first group's turma. Without groups there is no turma, and
            // the empty list is returned.
            cs.close();
            if (grupos.isEmpty()) return Collections.emptyList();
            Cursor cursor = Database.executarConsulta("SELECT * FROM academicos " +
                    "  INNER JOIN grupos AS g ON g.id=grupo_id AND turma_id=" + grupos.get(0).getTurma().getId() + " " +
                    "WHERE ativo=1  ");
            if (cursor.moveToFirst()) {
                do {
                    Academico a = converter(cursor);
                    lista.add(a);
                } while (cursor.moveToNext());
                ordenar(lista);
                cursor.close();
                return lista;
            } else {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Filters by name substring, active flag and groups, then keeps students enrolled on or before
     * dataBase, as obterMatriculados does. There is no turma fallback here, and no matching row
     * gives an empty list.
     */
    public List<Academico> obterAcademicos(List<Grupo> grupos, String conteudoBusca, Date dataBase) {
        StringBuilder ids = new StringBuilder("0");
        for (Grupo grupo : grupos) {
            ids.append(",").append(grupo.getId());
        }
        // aspas simples duplicadas para nao quebrar o literal SQL
        String buscaEscapada = conteudoBusca == null ? "" : conteudoBusca.replace("'", "''");
        Database d = Database.getInstance();
        // A null search becomes LIKE '%%', which matches every non-null name. SQLite LIKE ignores
        // case for ASCII letters only.
        String c = "SELECT * FROM academicos " +
                "WHERE nome LIKE '%" + buscaEscapada + "%' AND ativo=1 AND grupo_id IN (" + ids + ") " +
                "ORDER BY nome";
        Cursor cs = Database.executarConsulta(c);
        List<Academico> lista = new LinkedList<>();
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
        if (cs.moveToFirst()) {
            do {
                Academico a = converter(cs);
                try {
                    if (formatoData.parse(a.getDataMatricula()).before(dataBase) || formatoData.parse(a.getDataMatricula()).equals(dataBase))
                        lista.add(a);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cs.moveToNext());
            // The SQL ORDER BY compares raw text, so the re-sort applies the accent-insensitive
            // Portuguese order.
            ordenar(lista);
            cs.close();
            return lista;
        }
        cs.close();
        return Collections.emptyList();
    }

    /**
     * Counts academicos rows whose joined group has finalizado=0, active or not. A missing result
     * row gives 0.
     */
    public int obterQtdeAcademicosAtivos() {
        Database database = Database.getInstance();
        Cursor cursor = database.executarConsulta("SELECT COUNT(*) FROM academicos " +
                "INNER JOIN grupos ON grupos.id=academicos.grupo_id " +
                "WHERE finalizado=0");
        if (cursor.moveToFirst()) {
            int qtde = cursor.getInt(0);
            cursor.close();
            return qtde;
        } else {
            return 0;
        }
    }

    public int obterQtdeAcademicosAtivos(List<Grupo> grupos) {
        // It falls back to the whole turma when the count for the groups is zero. Without groups
        // there is no turma, and the count is 0.
        if (grupos.isEmpty()) return 0;
        Turma turma = grupos.get(0).getTurma();
        StringBuilder ids = new StringBuilder("0");
        for (Grupo grupo : grupos) {
            ids.append(",").append(grupo.getId());
        }
        Database d = Database.getInstance();
        String c = "SELECT count(*) FROM academicos " +
                "WHERE ativo=1 AND grupo_id IN (" + ids + ") ";
        Cursor cs = Database.executarConsulta(c);
        if (cs.moveToFirst()) {
            if (cs.getInt(0) > 0) {
                int qtde = cs.getInt(0);
                cs.close();
                return qtde;
            } else {
                cs.close();
                // Counts active students across every group of the first group's turma. Example:
                // given groups with 0 active students, in a turma whose other groups hold 25, the
                // result is 25.
                Cursor cursor = Database.executarConsulta("SELECT count(*) FROM academicos " +
                        "  INNER JOIN grupos AS g ON g.id=grupo_id AND turma_id=" + turma.getId() + " " +
                        "WHERE ativo=1 ");
                if (cursor.moveToFirst()) {
                    int qtde = cursor.getInt(0);
                    cursor.close();
                    return qtde;
                }
            }
        }
        // Reached only when a count query returns no row.
        return 0;
    }

}
