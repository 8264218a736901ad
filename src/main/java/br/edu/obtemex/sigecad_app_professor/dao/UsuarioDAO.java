/*
 * Keeps the signed-in user as the only row of the usuario table, since registrarUsuario deletes
 * every row before it inserts. The readers take the first row. obterLoginUsuario and
 * obterSenhaUsuario name their column, while obterUsuarioRegistrado and obterNomeUsuario read by
 * index from SELECT *. logout empties the user table and every table of synced school data.
 */
package br.edu.obtemex.sigecad_app_professor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.edu.obtemex.sigecad_app_professor.bd.Database;

public class UsuarioDAO {
    /**
     * True as soon as there is one row, whatever it contains.
     */
    public boolean temUsuarioRegistrado() {
        Database db = Database.getInstance();
        String sql = "SELECT * FROM usuario";
        Cursor cursor = db.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public String obterUsuarioRegistrado() {
        Database db = Database.getInstance();
        String sql = "SELECT * FROM usuario";
        Cursor cursor = db.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            // Index 0 of SELECT * depends on the table's column order, not on a column name.
            String usuario = cursor.getString(0);
            cursor.close();
            return usuario;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * The delete runs first, so at most one user remains; the values are bound as parameters.
     */
    public void registrarUsuario(String login,String senha,String nomeUsuario) {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM usuario");
        db.execSQL("INSERT INTO usuario(login,senha,nome_usuario) VALUES (?,?,?)",
                new Object[]{login, senha, nomeUsuario});
        db.close();
    }

    public String obterNomeUsuario(){
        Database db = Database.getInstance();
        String sql = "SELECT * FROM usuario";
        Cursor cursor = db.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            // Index 2 of SELECT * reads the third column in table order.
            String nomeUsuario = cursor.getString(2);
            cursor.close();
            return nomeUsuario;
        } else {
            cursor.close();
            return null;
        }
    }

    public String obterLoginUsuario(){
        Database db = Database.getInstance();
        String sql = "SELECT login FROM usuario";
        Cursor cursor = db.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            String login = cursor.getString(0);
            cursor.close();
            return login;
        } else {
            cursor.close();
            return null;
        }
    }

    public String obterSenhaUsuario(){
        Database db = Database.getInstance();
        String sql = "SELECT senha FROM usuario";
        Cursor cursor = Database.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            String senha = cursor.getString(0);
            cursor.close();
            return senha;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Clears the user and all locally cached school data, so the next login starts empty;
     * STATUS_SISTEMA is left as it is.
     */
    public void logout(){
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.execSQL("DELETE FROM usuario");
        db.execSQL("DELETE FROM periodo_letivo");
        db.execSQL("DELETE FROM turmas");
        db.execSQL("DELETE FROM grupos");
        db.execSQL("DELETE FROM aulas");
        db.execSQL("DELETE FROM faltas");
        db.execSQL("DELETE FROM academicos");
        db.execSQL("DELETE FROM registros_aula");
    }

}
