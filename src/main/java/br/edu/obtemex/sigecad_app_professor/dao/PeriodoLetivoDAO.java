package br.edu.obtemex.sigecad_app_professor.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.edu.obtemex.sigecad_app_professor.bd.Database;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PeriodoLetivoDAO{

    /**
     * Converte um registro para objeto de domínio.
     * @param cursor Cursor com dados consultados.
     * @return Objeto de domínio convertido.
     */
    public PeriodoLetivo converter(Cursor cursor){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        PeriodoLetivo periodoLetivo = new PeriodoLetivo();
        periodoLetivo.setId(cursor.getInt(0));
        periodoLetivo.setNome(cursor.getString(1));
        periodoLetivo.setRegime(cursor.getString(2));
        try {
            periodoLetivo.setInicio(sdf.parse(cursor.getString(3)));
            periodoLetivo.setFim(sdf.parse(cursor.getString(4)));
        } catch (ParseException e){
            e.printStackTrace();
        }
        return periodoLetivo;
    }

    /**
     * Insere um novo periodo letivo.
     * @param periodoLetivo Periodo Letivo
     * @return Novo objeto de domínio
     */
    public PeriodoLetivo inserir(PeriodoLetivo periodoLetivo){
        PeriodoLetivo temporario = buscar(periodoLetivo.getId());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        if (temporario == null){
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",periodoLetivo.getId());
            contentValues.put("nome",periodoLetivo.getNome());
            contentValues.put("regime",periodoLetivo.getRegime());
            contentValues.put("inicio",sdf.format(periodoLetivo.getInicio()));
            contentValues.put("fim",sdf.format(periodoLetivo.getFim()));
            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
            db.insert("PERIODO_LETIVO", null, contentValues);
            db.close();
            return periodoLetivo;
        } else {
            return null;
        }
    }

    /**
     * Consulta um período letivo a partir de seu ID
     * @param id ID do período letivo
     * @return Objeto de domínio a partir do registro no banco de dados.
     * Nulo se o período letivo não for encontrado.
     */
    public PeriodoLetivo buscar(Integer id) {
        Database db = Database.getInstance();
        String sql = "SELECT * FROM periodo_letivo WHERE id="+id;
        Cursor cursor = Database.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            PeriodoLetivo periodoLetivo = converter(cursor);
            cursor.close();
            return periodoLetivo;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Retorna uma lista com os períodos ativos na data informada
     * @param data Data de referência
     * @return Lista dos períodos ativos em ordem crescente de ID
     */
    public List<PeriodoLetivo> periodosAtivos(Date data) {
        SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        String sql = "SELECT * FROM periodo_letivo ORDER BY id";
        Cursor cursor = Database.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            List<PeriodoLetivo> periodosLetivos = new LinkedList<>();
            do {
                PeriodoLetivo periodoLetivo = converter(cursor);
                // fim is the last day at midnight, so the period lasts until that day ends.
                if (!periodoLetivo.getInicio().after(data) && new Date(periodoLetivo.getFim().getTime() + 24L * 60 * 60 * 1000).after(data)) {
                    periodosLetivos.add(periodoLetivo);
                }
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return periodosLetivos;
        } else {
            cursor.close();
            return Collections.emptyList();
        }
    }

    public List<PeriodoLetivo> obterPeriodosLetivos() {
        SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        String sql = "SELECT * FROM periodo_letivo ORDER BY id DESC";
        Cursor cursor = Database.executarConsulta(sql);
        if (cursor.moveToFirst()) {
            List<PeriodoLetivo> periodosLetivos = new LinkedList<>();
            do {
                PeriodoLetivo periodoLetivo = converter(cursor);
                periodosLetivos.add(periodoLetivo);
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return periodosLetivos;
        } else {
            cursor.close();
            return Collections.emptyList();
        }
    }

    public void sincronizar(List<PeriodoLetivo> periodosLetivos) throws ExcecaoSincronizacao {
        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        try{
            for (PeriodoLetivo periodoLetivo : periodosLetivos) {
                if (buscar(periodoLetivo.getId()) == null){
                    inserir(periodoLetivo);
                }
            }
        } catch (SQLiteException e){
            throw new ExcecaoSincronizacao(e.getMessage());
        }
    }
}
