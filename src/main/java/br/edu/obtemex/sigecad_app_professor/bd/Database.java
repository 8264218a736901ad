package br.edu.obtemex.sigecad_app_professor.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.edu.obtemex.sigecad_app_professor.MainActivity;

/**
 * Classe que representar o banco de dados.
 * Essa classe implementa o padrão singleton
 */

public class Database extends SQLiteOpenHelper {

    /**
     * Nome do banco de dados.
     */
    public static String NOME_BANCO = "sigecad.db";

    /**
     * Versão do banco de dados
     */
    public static int VERSAO = 12;

    /**
     * Instância do banco da dados.
     */
    private static Database database;

    /**
     * Construtor da classe database
     *
     * @param context Contexto da aplicação
     */
    private Database(Context context){
        super(context,NOME_BANCO, null,VERSAO);
    }

    /**
     * Método que retorna a instância do banco de dados.
     *
     * @return Instancia do banco de dados SQLite
     */
    public synchronized static Database getInstance(){
        if (database == null){
            database = new Database(MainActivity.context);
        }
        return database;
    }




    /**
     * Método que é chamado na criação do banco de dados.
     * Esse método serve para isntanciar as tabbelas assim como a estrutura geral do banco de dados.
     *
     * @param db Instância do banco de dados SQLite.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for(String sql : ScriptCriacaoTabelas.getScript())
            db.execSQL(sql);
    }

    /**
     * Método que executa e instrução sql
     *
     * @param sql Instrução SQL a ser executada
     * @return Cursor com o resultado da consulta
     */
    public synchronized static Cursor executarConsulta(String sql){
        // Os DAOs fecham o banco também de outras threads (sincronização): as linhas são lidas
        // aqui e, se o banco foi fechado no meio, a consulta se repete com ele reaberto.
        for (int tentativa = 1; ; tentativa++) {
            Cursor cursor = null;
            try {
                cursor = database.getReadableDatabase().rawQuery(sql, null);
                cursor.getCount();
                return cursor;
            } catch (IllegalStateException e) {
                if (cursor != null) cursor.close();
                if (tentativa == 3) throw e;
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(" CREATE TABLE STATUS_SISTEMA(sincronizado INTEGER,data_ultima_atualizacao TEXT) ");
        db.execSQL(" UPDATE STATUS_SISTEMA SET sincronizado=0");

    }


}
