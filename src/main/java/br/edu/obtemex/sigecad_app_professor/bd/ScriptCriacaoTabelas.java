/*
 * Holds the SQL statements that Database.onCreate runs one by one, in array order, through
 * getScript when the database file is first created. The tables are linked only by id columns:
 * TURMAS.periodo_letivo_id, GRUPOS.turma_id, ACADEMICOS.grupo_id, AULAS.grupo_id,
 * REGISTROS_AULA.grupo_id, and FALTAS.aula_id with matricula_id. None of these links is declared
 * as a foreign key, so the statement order is not bound by constraints. Only TURMAS and GRUPOS
 * declare a primary key, so every other table accepts duplicate rows.
 */
package br.edu.obtemex.sigecad_app_professor.bd;

import java.util.Arrays;
import java.util.List;

/**
 * Classe que possuie os scripts de criação das tabelas do banco de dados
 */

public class ScriptCriacaoTabelas {
    /**
     * Array de strings com o script de criação do banco de dados.
     */
    private static String[] sql = new String[]{
            "CREATE TABLE USUARIO("+
                    "login TEXT,"+
                    "senha TEXT,"+
                    "nome_usuario TEXT"+
                    ")",
            "CREATE TABLE PERIODO_LETIVO("+
                    "id INTEGER,"+
                    "nome TEXT,"+
                    "regime TEXT,"+
                    "inicio TEXT,"+
                    "fim TEXT"+
                    ")",
             "CREATE TABLE TURMAS("+
                     "id INTEGER PRIMARY KEY,"+
                     "nome TEXT,"+
                     "curso TEXT,"+
                     "periodo_letivo_id INTEGER"+
                     ")",
             "CREATE TABLE GRUPOS("+
                    "id INTEGER PRIMARY KEY,"+
                    "nome TEXT,"+
                    "turma_id INTEGER,"+
                    "finalizado INTEGER"+
                    ")",
             "CREATE TABLE ACADEMICOS("+
                        "cursa_curso_id INTEGER,"+
                        "nome TEXT,"+
                        "rga TEXT,"+
                        "grupo_id INTEGER,"+
                        "data_matricula TEXT,"+
                        "ativo INTEGER,"+
                        "matricula_id INTEGER"+
                        ")",
              "CREATE TABLE AULAS("+
                    "id INTEGER,"+
                    "grupo_id INTEGER,"+
                    "horario TEXT,"+
                    "dia_semana TEXT,"+
                    "data TEXT,"+
                    "sincronizada INTEGER,"+
                    "data_ultima_alteracao TEXT,"+
                    "hora_ultima_alteracao TEXT,"+
                    "numero_versao INTEGER"+
                    ")",

            "CREATE TABLE FALTAS("+
                    "aula_id INTEGER,"+
                    "matricula_id INTEGER"+
                    ")",
            "CREATE TABLE REGISTROS_AULA("+
                    "id INTEGER,"+
                    "grupo_id INTEGER,"+
                    "data TEXT,"+
                    "conteudo TEXT,"+
                    "enviado INTEGER"+
                    ")",
            "CREATE TABLE STATUS_SISTEMA(sincronizado INTEGER,data_ultima_atualizacao TEXT)"



    };

    /**
     * Método que retorna o script de criação do banco de dados.
     *
     * @return Lista de strings com o script de criação do banco de dados
     */
    public static List<String> getScript(){


        // Arrays.asList returns a fixed-size list backed by the static array, so add or remove
        // throw, and set writes through to the array that later calls also see.
        return Arrays.asList(sql);
    }

 }
