/*
 * Stores class records in the REGISTROS_AULA table and reads them back as RegistroAula objects,
 * mapping columns by position and the enviado flag as 0 or 1. New records without a server id go
 * through inserir with a null id, while gravarDados sends records that already carry an id to an
 * update keyed on group and date. registrarEnvio sets enviado to 1 after a record is sent, and
 * obterNaoEnviados gathers the rows still at 0. obterPorGrupo and obter filter by a list of group
 * ids written into an IN clause.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RegistrosAulaDAO{
    /**
     * Reads columns by index, so the table must keep the order id, grupo_id, data, conteudo,
     * enviado; enviado 0 becomes false and any other integer true.
     */
    private RegistroAula converter(Cursor cursor){
        RegistroAula registro = new RegistroAula();
        registro.setId(cursor.getInt(0));
        registro.setGrupoId(cursor.getInt(1));
        registro.setData(cursor.getString(2));
        registro.setConteudo(cursor.getString(3));
        registro.setEnviado(cursor.getInt(4) != 0);
        return registro;
    }

    /**
     * Returns the largest stored id as it is, without adding one.
     */
    private Integer nextId(){
        Cursor cursor = Database.executarConsulta("SELECT max(id) FROM REGISTROS_AULA");
        cursor.moveToFirst();
        Integer max = cursor.getInt(0);
        cursor.close();
        return max;
    }

    /**
     * Returns only the first matching row, or null; the cursor is closed on both paths. A null id
     * builds "id=null", which SQL never treats as true, so no row is found.
     */
    public RegistroAula buscar(Integer id){
        Database db = Database.getInstance();
        String sql = "SELECT * FROM REGISTROS_AULA WHERE id="+id;
        Cursor cursor = Database.executarConsulta(sql);
        RegistroAula registroAula;
        if (cursor.moveToFirst()){
            registroAula = converter(cursor);
            cursor.close();
            return registroAula;
        }else{
            cursor.close();
            return null;
        }
    }

    public RegistroAula inserir(RegistroAula registro){
        // Returns null when a row with this id already exists, so callers can tell a duplicate
        // from a successful insert.
        if (buscar(registro.getId()) == null){
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            // Sem id do servidor (null ou 0) o id fica nulo, e buscar(0) não acha outro registro novo
            values.put("id",registro.getId() == null || registro.getId() == 0 ? null : registro.getId());
            values.put("grupo_id",registro.getGrupoId());
            values.put("data",registro.getData());
            values.put("conteudo",registro.getConteudo());
            values.put("enviado",(registro.isEnviado()) ? 1: 0);
            // The row id returned by insert is not read, so a new record keeps the null or 0 id it
            // arrived with.
            db.insert("REGISTROS_AULA",null,values);
            return registro;
        }else{
            return null;
        }
    }

    public RegistroAula gravarDados(RegistroAula registro){
        // A null or 0 id marks a record the server has not numbered yet, so a fresh row is
        // inserted.
        if (registro.getId() == null || registro.getId() == 0){
            inserir(registro);
        }else{
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            // The row is found by grupo_id and data, not by id, so a local row saved with a null
            // id receives the server id here; if no row matches, nothing is written and nothing is
            // inserted.
            String sql = "UPDATE REGISTROS_AULA SET id=?,conteudo=?,enviado=?"
                        + " WHERE grupo_id=? AND data=?";
            db.execSQL(sql, new Object[]{registro.getId(), registro.getConteudo(),
                        (registro.isEnviado()) ? 1: 0, registro.getGrupoId(), registro.getData()});
            db.close();
        }
        // The same object is returned from both branches, with the id it came in with.
        return registro;
    }

    /**
     * Marks the row by id and also the object, so the caller sees enviado true without reading it
     * again.
     */
    public RegistroAula registrarEnvio(RegistroAula registroAula){
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.execSQL("UPDATE REGISTROS_AULA SET enviado=1 WHERE id="+registroAula.getId());
        registroAula.setEnviado(true);
        return registroAula;
    }

    public List<RegistroAula> obterNaoEnviados(){
        Database db = Database.getInstance();
        String sql = "SELECT * FROM REGISTROS_AULA WHERE enviado=0";
        Cursor cursor = Database.executarConsulta(sql);
        List<RegistroAula> registros = new LinkedList<>();
        // moveToNext from the start position visits every row, and an empty result leaves a new,
        // modifiable empty list.
        while (cursor.moveToNext()){
            RegistroAula registro = converter(cursor);
            // The login comes from Ambiente at read time; the table has no column for it.
            registro.setLoginDocente(Ambiente.LOGIN_DOCENTE);
            registros.add(registro);
        }
        cursor.close();
        return registros;
    }

    public List<RegistroAula> obterPorGrupo(List<Grupo> grupos){
        // O "0" inicial evita uma cláusula IN vazia
        String lista = "0";
        for (Grupo grupo : grupos){
            // Groups 3 and 7 produce "0,3,7" and the clause IN (0,3,7), while an empty list gives
            // IN (0).
            lista+=","+grupo.getId();
        }
        Database db = Database.getInstance();
        String sql = "SELECT * FROM REGISTROS_AULA WHERE grupo_id IN ("+lista+")";
        Cursor cursor = Database.executarConsulta(sql);
        List<RegistroAula> registros = new LinkedList<>();
        if (cursor.moveToFirst()){
            do {
                RegistroAula registro = converter(cursor);
                registros.add(registro);
            } while (cursor.moveToNext());
            cursor.close();
            return registros;
        }else{
            cursor.close();
            return Collections.emptyList();
        }
    }

    public RegistroAula obter(List<Grupo> grupos,Date data){
        // The date is formatted as dd/MM/yyyy text, so it matches only rows stored with that exact
        // pattern. When several groups have a record on that day, the first row the query returns
        // is used, and null means none.
        String dataConsulta = new SimpleDateFormat("dd/MM/yyyy").format(data);
        String lista = "0";
        for (Grupo grupo : grupos){
            lista+=","+grupo.getId();
        }
        Database db = Database.getInstance();
        String sql = "SELECT * FROM REGISTROS_AULA WHERE grupo_id IN ("+lista+") AND data='"+dataConsulta+"'";
        Cursor cursor = Database.executarConsulta(sql);
        List<RegistroAula> registros = new LinkedList<>();
        if (cursor.moveToFirst()){
            RegistroAula registro = converter(cursor);
            cursor.close();
            return registro;
        }else{
            cursor.close();
            return null;
        }
    }
}
