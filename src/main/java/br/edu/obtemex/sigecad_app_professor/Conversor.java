/*
 * Turns one server response into entity lists: the response holds several JSON arrays, each
 * wrapped in a pair of tags such as <turmas>...</turmas>, and each method cuts out its own section
 * and parses it with Gson. The methods build on each other: groups are linked to their Turma,
 * lessons and students to their Grupo, and absences to their student and lesson, each by calling
 * the lower-level method on the same full string and matching ids. As a result converterFaltas
 * parses the turmas and grupos sections more than once.
 */
package br.edu.obtemex.sigecad_app_professor;

import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Falta;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Conversor JSON
 */
public class Conversor {

    /**
     * Converte a string json em uma list de Turmas
     */
    static public List<Turma> converterTurmas(String json) {
        // Both tags must be present: if either is missing, indexOf returns -1 and substring
        // throws. For a string starting "<turmas>[", the start index 0 plus the tag length 8 gives
        // 8, the first character after the opening tag.
        int indexInicial = json.indexOf("<turmas>");
        int indexFinal = json.indexOf("</turmas>");
        indexInicial = indexInicial + "<turmas>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Turma[] turmas = gson.fromJson(json, Turma[].class);
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(turmas);
    }

    /**
     * Converte a string json em uma lista de Grupos
     */
    static public List<Grupo> converterGrupos(String json) {
        // Called before json is narrowed to the grupos section, because converterTurmas needs the
        // full string.
        List<Turma> listaTurmas = converterTurmas(json);
        int indexInicial = json.indexOf("<grupos>");
        int indexFinal = json.indexOf("</grupos>");
        indexInicial = indexInicial + "<grupos>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Grupo[] grupos = gson.fromJson(json, Grupo[].class);

        // Linear search for each group; the first turma with an equal id is linked and the search
        // stops, and when none matches setTurma is not called.
        for (Grupo grupo : grupos) {
            for (int i = 0; i < listaTurmas.size(); i++) {
                Turma turma = listaTurmas.get(i);
                if (turma.getId().equals(grupo.getTurmaId())) {
                    grupo.setTurma(listaTurmas.get(i));

                    break;
                }
            }
        }
        return Arrays.asList(grupos);
    }

    /**
     * Converte a string json em uma lista de Aulas
     */
    static public List<Aula> converterAulas(String json) {
        String diasdaSemana[] = {"Domingo", "Segunda-Feira", "Terça-Feira", "Quarta-Feira", "Quinta-Feira", "Sexta-Feira", "Sábado"};

        List<Grupo> listaGrupos = converterGrupos(json);
        int indexInicial = json.indexOf("<aulas>");
        int indexFinal = json.indexOf("</aulas>");
        indexInicial = indexInicial + "<aulas>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Aula[] aulas = gson.fromJson(json, Aula[].class);
        // One calendar is reused for every lesson; setTime resets it on each pass.
        GregorianCalendar dataAula = new GregorianCalendar();

        for (Aula aula : aulas) {
            for (int i = 0; i < listaGrupos.size(); i++) {
                Grupo grupo = listaGrupos.get(i);
                if (grupo.getId().equals(aula.getGrupoId())) {
                    aula.setGrupo(listaGrupos.get(i));
                    break;
                }
            }
            dataAula.setTime(aula.getData());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
            // array: a Wednesday gives 4, index 3, "Quarta-Feira".
            aula.setDiaSemana(diasdaSemana[dataAula.get(Calendar.DAY_OF_WEEK) - 1]);
        }
        return Arrays.asList(aulas);
    }

    /**
     * Converte a string json em uma lista de Academicos
     */
    static public List<Academico> converterAcademicos(String json) {
        // The groups are built from the full string before it is cut down to the academicos
        // section.
        List<Grupo> listaGrupos = converterGrupos(json);

        int indexInicial = json.indexOf("<academicos>");
        int indexFinal = json.indexOf("</academicos>");
        indexInicial = indexInicial + "<academicos>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Academico[] academicos = gson.fromJson(json, Academico[].class);

        for (Academico academico : academicos) {
            for (int i = 0; i < listaGrupos.size(); i++) {
                Grupo grupo = listaGrupos.get(i);
                if (grupo.getId().equals(academico.getGrupoId())) {
                    academico.setGrupo(listaGrupos.get(i));
                    break;
                }
            }

            // Every student in the academicos section is marked active;
            // converterAcademicosNaoAtivos reads the inativos section and marks its students
            // inactive instead.
            academico.setAtivo(true);
        }
        return Arrays.asList(academicos);
    }

    /**
     * Converte a string json em uma lista de Academicos inativos
     */
    static public List<Academico> converterAcademicosNaoAtivos(String json) {
        List<Grupo> listaGrupos = converterGrupos(json);

        int indexInicial = json.indexOf("<inativos>");
        int indexFinal = json.indexOf("</inativos>");
        indexInicial = indexInicial + "<inativos>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Academico[] academicos = gson.fromJson(json, Academico[].class);

        for (Academico academico : academicos) {
            for (int i = 0; i < listaGrupos.size(); i++) {
                Grupo grupo = listaGrupos.get(i);
                if (grupo.getId().equals(academico.getGrupoId())) {
                    academico.setGrupo(listaGrupos.get(i));
                    break;
                }
            }

            academico.setAtivo(false);
        }
        return Arrays.asList(academicos);
    }

    /**
     * Converte a string json em uma lista de Faltas
     */
    static public List<Falta> converterFaltas(String json) {
        // Students keyed by matricula id; if two share an id, the later one in the array replaces
        // the earlier.
        HashMap<Integer, Academico> mapeamentoAcademicos = new HashMap<Integer, Academico>();
        List<Academico> academicos = converterAcademicos(json);
        for (Academico academico : academicos) {
            mapeamentoAcademicos.put(academico.getMatriculaId(), academico);
        }

        HashMap<Integer, Aula> mapeamentoAulas = new HashMap<Integer, Aula>();
        // converterAulas parses grupos and turmas again from the same string, which is still uncut
        // at this point.
        List<Aula> aulas = converterAulas(json);
        for (Aula aula : aulas) {
            mapeamentoAulas.put(aula.getId(), aula);
        }

        int indexInicial = json.indexOf("<faltas>");
        int indexFinal = json.indexOf("</faltas>");
        indexInicial = indexInicial + "<faltas>".length();
        json = json.substring(indexInicial, indexFinal);
        Gson gson = new Gson();
        Falta[] faltas = gson.fromJson(json, Falta[].class);
        for (Falta falta : faltas) {
            // HashMap.get returns null for an unknown id, so an absence whose student or lesson is
            // not in the response gets a null link.
            falta.setAcademico(mapeamentoAcademicos.get(falta.getMatriculaId()));
            falta.setAula(mapeamentoAulas.get(falta.getAulaId()));
        }

        List<Falta> listaFaltas = Arrays.asList(faltas);
        // Sorts the array-backed list in place by ascending aulaId; Collections.sort is stable, so
        // absences of the same lesson keep their order from the JSON.
        Collections.sort(listaFaltas, new Comparator<Falta>() {
            @Override
            public int compare(Falta lhs, Falta rhs) {
                if (lhs.getAulaId() > rhs.getAulaId()) {
                    return 1;
                } else if (lhs.getAulaId() < rhs.getAulaId()) {
                    return -1;
                }
                return 0;
            }
        });

        return listaFaltas;
    }
}
