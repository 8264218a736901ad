/*
 * Keeps classes in the TURMAS table, with the discipline name in the nome column and the course
 * name in curso. sincronizar adds the classes from a list whose ids are not stored yet and leaves
 * existing rows as they are. obterListaTurmas reads the classes of one academic period, ordered by
 * name, and fills in each one's groups through GrupoDAO.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TurmaDAO{
    /**
     * Reads by column index, so the table's order must be id, nome, curso, periodo_letivo_id.
     */
    public Turma converter(Cursor cursor){
        Turma turma = new Turma();
        turma.setId(cursor.getInt(0));
        turma.setNomeDisciplina(cursor.getString(1));
        turma.setNomeCurso(cursor.getString(2));
        turma.setPeriodoLetivoId(cursor.getInt(3));
        return turma;
    }

    /**
     * Returns null and writes nothing when the id already exists.
     */
    public Turma inserir(Turma turma){
        if (buscar(turma.getId()) == null){
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",turma.getId());
            contentValues.put("nome",turma.getNomeDisciplina());
            contentValues.put("curso",turma.getNomeCurso());
            contentValues.put("periodo_letivo_id",turma.getPeriodoLetivoId());
            db.insert("TURMAS",null,contentValues);
            db.close();
            return turma;
        }else{
            return null;
        }
    }

    public Turma buscar(Integer id){
        Database db = Database.getInstance();
        String sql = "SELECT * FROM turmas WHERE id="+id;
        Cursor cursor = Database.executarConsulta(sql);
        Turma turma;
        if (cursor.moveToFirst()){
            turma = converter(cursor);
            cursor.close();
            return turma;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Classes whose id is already stored are skipped, not updated. An SQLiteException is rethrown
     * as ExcecaoSincronizacao with its message, and rows inserted before it stay, because no
     * transaction is opened here.
     */
    public void sincronizar(List<Turma> turmas) throws ExcecaoSincronizacao {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        try{
            for (Turma turma : turmas) {
                if (buscar(turma.getId()) == null){
                    inserir(turma);
                }
            }
        } catch (SQLiteException e){
            throw new ExcecaoSincronizacao(e.getMessage());
        }
    }

    /**
     * One extra query runs per class to load its groups, so three classes cost four queries; a
     * period with no classes returns an empty list that cannot be modified.
     */
    public  List<Turma> obterListaTurmas(Integer periodoId){
        GrupoDAO grupoDAO = new GrupoDAO();
        Database db = Database.getInstance();
        String sql = "SELECT trm.* FROM turmas AS trm  WHERE periodo_letivo_id=" +
                periodoId + " ORDER BY trm.nome";
        Cursor cursor = Database.executarConsulta(sql);
        List<Turma> turmas;
        if (cursor.moveToFirst()){
            turmas = new LinkedList<>();
            do {
                Turma turma = converter(cursor);
                List<Grupo> grupos = grupoDAO.obterPorTurma(turma.getId());
                turma.setGrupos(grupos);
                turmas.add(turma);
            } while (cursor.moveToNext());
            cursor.close();
            return turmas;
        }else{
            cursor.close();
            return Collections.emptyList();
        }
    }

    public Turma alterar(Turma turma){
        return null;
    }
}
