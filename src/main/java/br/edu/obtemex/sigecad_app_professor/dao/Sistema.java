/*
 * Keeps the sync state in STATUS_SISTEMA: a sincronizado flag and the time of the last sync,
 * stored as dd/MM/yyyy HH:mm text. The two readers insert a row with sincronizado 0 when the table
 * is empty, because the UPDATE statements here change nothing when there is no row. Local changes
 * clear the flag, and a finished sync sets it and records the time. The remaining methods pass
 * calls to other DAOs.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.edu.obtemex.sigecad_app_professor.bd.Database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Sistema{
    /**
     * A non-zero value in the first row means synced; with no row, one is created with 0 and false
     * is returned.
     */
    public  boolean estaSincronizado(){
        Database db = Database.getInstance();
        String sql = "SELECT sincronizado FROM  STATUS_SISTEMA";
        Cursor cursor = Database.executarConsulta(sql);
        if (cursor.moveToNext()){
            boolean sincronizado = cursor.getInt(0) != 0;
            cursor.close();
            return sincronizado;
        }else{
            cursor.close();
            SQLiteDatabase dbw = Database.getInstance().getWritableDatabase();
            String sqlI = "INSERT INTO STATUS_SISTEMA(sincronizado) VALUES(0)";
            dbw.execSQL(sqlI);
            dbw.close();
            return false;
        }
    }
    public  void registrarAlteracaoDados(){
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        // Without a WHERE clause every row is cleared; an empty table stays empty.
        String sql = "UPDATE STATUS_SISTEMA SET sincronizado=0";
        db.execSQL(sql);
        db.close();
    }

    public Date ultimaSincronizacaoEm(){
        Database db = Database.getInstance();
        String sql = "SELECT sincronizado FROM  STATUS_SISTEMA";
        Cursor cursor = Database.executarConsulta(sql);
        // Creates the row when missing, because the second query reads column 0 right after
        // moveToFirst, and that read fails on an empty cursor.
        if (!cursor.moveToNext()){
            SQLiteDatabase dbw = Database.getInstance().getWritableDatabase();
            String sqlI = "INSERT INTO STATUS_SISTEMA(sincronizado) VALUES (0)";
            dbw.execSQL(sqlI);
            dbw.close();
        }
        cursor.close();

        sql = "SELECT data_ultima_atualizacao FROM  STATUS_SISTEMA";
        cursor = Database.executarConsulta(sql);
        cursor.moveToFirst();
        String data = cursor.getString(0);
        cursor.close();
        // This pattern must match the one registrarDataSincronizacao writes, or parsing fails and
        // null is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date;
        try {
            // Null or empty text means no sync has been recorded, so the result is null.
            if (data != null && !data.equals("")){
                date = sdf.parse(data);
                return date;
            }else{
                return null;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void registrarDataSincronizacao(Date data){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        // A single statement stores the time and sets the flag to 1 in every row.
        String sql = "UPDATE STATUS_SISTEMA SET data_ultima_atualizacao='"+
                sdf.format(data)+"',sincronizado=1 ";
        db.execSQL(sql);
        db.close();
    }

    public String obterNomeUsuario(){
        return new UsuarioDAO().obterNomeUsuario();
    }

    public int qtdeAcademicosAtivos(){
        return new AcademicoDAO().obterQtdeAcademicosAtivos();
    }

    public int qtdeTurmasAtivas(){
        return new GrupoDAO().obterQtdeTurmasAtivas();
    }
}
