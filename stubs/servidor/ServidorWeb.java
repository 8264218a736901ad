/*
 * Substituto (stub) do web service da escola, que não pode ser obtido aqui. Escuta em loopback na
 * porta que as strings do app apontam e responde cada URL que comunicacao.WebServices monta, a
 * partir de stubs/dados.json e do que o app gravou desde então. No arquivo, as datas são dias
 * contados a partir de hoje (0 é hoje, -7 uma semana atrás). Inicia junto o ServidorLogin, e
 * serve a chave pública dele.
 */
package servidor;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServidorWeb {
    /** Portas de R.string.PORTA_WEBSERVICE e R.string.PORTA_LOGINSERVICE. */
    public static final int PORTA = 18085;
    public static final int PORTA_LOGIN = 18086;

    static class Docente { String login, senha, nome; }
    static class Periodo { int id, inicio, fim; String nome, descricao; }
    static class Turma { int id, periodoLetivoId; String nomeDisciplina, nomeCurso; }
    static class Grupo { int id, turmaId, finalizado; String nome; }
    static class Aula { int id, grupoId, dia, numeroVersao; String hora, alteracao; boolean confirmada = true; }
    static class Academico { int cursaCursoId, matriculaId, grupoId, matricula; String nome, rga, email; boolean ativo; }
    static class Falta { int aulaId, matriculaId; }
    static class Conteudo { int id, grupoId, dia; String data, conteudo, login; }
    static class Dados {
        String versao; Docente docente; List<Periodo> periodos; List<Turma> turmas; List<Grupo> grupos;
        List<Aula> aulas; List<Academico> academicos; List<Falta> faltas; List<Conteudo> conteudos;
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final Gson gson = new Gson();
    private final Dados dados;
    private final HttpServer http;
    private final ServidorLogin login;

    public ServidorWeb(String arquivoDados) throws Exception {
        try (Reader r = new FileReader(arquivoDados, StandardCharsets.UTF_8)) {
            dados = gson.fromJson(r, Dados.class);
        }
        for (Conteudo c : dados.conteudos)
            c.data = dia(c.dia).format(BR);
        login = new ServidorLogin(PORTA_LOGIN, dados.docente.login + " " + dados.docente.senha);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTA), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    public void parar() {
        http.stop(0);
        login.parar();
    }

    /** A versão que o servidor informa ao app. */
    public synchronized void definirVersao(String versao) {
        dados.versao = versao;
    }

    /** Uma alteração feita no servidor: troca as faltas da aula e a deixa por confirmar. */
    public synchronized void alterarFaltas(int aulaId, int... matriculas) {
        Aula aula = aula(aulaId);
        dados.faltas.removeIf(f -> f.aulaId == aulaId);
        for (int m : matriculas) {
            Falta f = new Falta();
            f.aulaId = aulaId;
            f.matriculaId = m;
            dados.faltas.add(f);
        }
        aula.numeroVersao++;
        aula.confirmada = false;
        aula.alteracao = LocalDate.now().format(ISO);
    }

    /** O período deixa de existir no servidor. */
    public synchronized void removerPeriodo(int periodoId) {
        dados.periodos.removeIf(p -> p.id == periodoId);
    }

    public synchronized List<Integer> faltas(int aulaId) {
        List<Integer> matriculas = new ArrayList<>();
        for (Falta f : dados.faltas)
            if (f.aulaId == aulaId) matriculas.add(f.matriculaId);
        return matriculas;
    }

    /** Conteúdos gravados, como grupo|data|conteudo. */
    public synchronized List<String> conteudos() {
        List<String> lista = new ArrayList<>();
        for (Conteudo c : dados.conteudos)
            lista.add(c.grupoId + "|" + c.data + "|" + c.conteudo);
        return lista;
    }

    private static LocalDate dia(int deslocamento) {
        return LocalDate.now().plusDays(deslocamento);
    }

    private Aula aula(int id) {
        for (Aula a : dados.aulas)
            if (a.id == id) return a;
        return null;
    }

    private Turma turma(int id) {
        for (Turma t : dados.turmas)
            if (t.id == id) return t;
        return null;
    }

    private Grupo grupo(int id) {
        for (Grupo g : dados.grupos)
            if (g.id == id) return g;
        return null;
    }

    private boolean doPeriodo(int grupoId, int periodoId) {
        Grupo g = grupo(grupoId);
        return g != null && turma(g.turmaId).periodoLetivoId == periodoId;
    }

    private void atender(HttpExchange troca) throws IOException {
        byte[] corpo;
        synchronized (this) {
            String caminho = troca.getRequestURI().getPath();
            if (caminho.equals("/public/keys/public.key")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream saida = new ObjectOutputStream(bytes)) {
                    saida.writeObject(login.chavePublica());
                }
                corpo = bytes.toByteArray();
            } else {
                Map<String, String> p = parametros(troca.getRequestURI().getRawQuery());
                if (troca.getRequestMethod().equals("POST"))
                    p.putAll(parametros(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String resposta = responder(caminho.split("/"), p);
                corpo = resposta == null ? null : resposta.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (corpo == null) {
            troca.sendResponseHeaders(404, -1);
        } else {
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        }
        troca.close();
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new LinkedHashMap<>();
        if (texto != null && !texto.isEmpty())
            for (String par : texto.split("&")) {
                String[] kv = par.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return p;
    }

    /** partes: "", "servicos", serviço, argumentos do caminho... */
    private String responder(String[] partes, Map<String, String> p) {
        if (partes.length < 3 || !partes[1].equals("servicos")) return null;
        switch (partes[2]) {
            case "obterNumeroVersao":
                return dados.versao;
            case "consultas.json":
                return consultar(p);
            case "atualiza-aulas": {
                Aula aula = aula(Integer.parseInt(partes[3]));
                if (aula == null) return "false";
                aula.confirmada = true;
                return "true";
            }
            case "sincroniza-aula-faltas": {
                Aula aula = aula(Integer.parseInt(partes[3]) / 198);
                if (aula == null || !partes[6].equals(dados.docente.login)) return "false";
                dados.faltas.removeIf(f -> f.aulaId == aula.id);
                for (String m : partes[5].split(";")) {
                    if (m.equals("-1")) continue;
                    Falta f = new Falta();
                    f.aulaId = aula.id;
                    f.matriculaId = Integer.parseInt(m);
                    dados.faltas.add(f);
                }
                aula.numeroVersao = Integer.parseInt(partes[4]);
                aula.confirmada = true;
                return "true";
            }
            case "email": {
                Set<String> emails = new LinkedHashSet<>();
                for (String g : partes[3].split(";"))
                    for (Academico a : dados.academicos)
                        if (a.ativo && a.grupoId == Integer.parseInt(g) && !a.email.isEmpty()) emails.add(a.email);
                return String.join(";", emails);
            }
            case "busca-conteudo": {
                List<Map<String, Object>> lista = new ArrayList<>();
                for (Conteudo c : dados.conteudos)
                    if (c.login.equals(partes[4]) && doPeriodo(c.grupoId, Integer.parseInt(partes[3])))
                        lista.add(mapa("id", c.id, "grupoId", c.grupoId, "data", c.data, "conteudo", c.conteudo));
                return gson.toJson(lista);
            }
            case "atualiza-conteudo":
                return String.valueOf(gravarConteudo(p));
            default:
                return null;
        }
    }

    private int gravarConteudo(Map<String, String> p) {
        int id = Integer.parseInt(p.get("id"));
        Conteudo conteudo = null;
        int maior = 0;
        for (Conteudo c : dados.conteudos) {
            if (c.id == id) conteudo = c;
            maior = Math.max(maior, c.id);
        }
        if (conteudo == null) {
            conteudo = new Conteudo();
            conteudo.id = id == 0 ? maior + 1 : id;
            dados.conteudos.add(conteudo);
        }
        conteudo.login = p.get("login");
        conteudo.data = p.get("data");
        conteudo.grupoId = Integer.parseInt(p.get("grupo_id")) / 198;
        conteudo.conteudo = p.get("conteudo");
        return conteudo.id;
    }

    private String consultar(Map<String, String> p) {
        String tipo = p.get("tipo");
        if (tipo.equals("DAT")) return LocalDate.now().format(ISO);
        boolean doDocente = dados.docente.login.equals(p.get("login"));
        switch (tipo) {
            case "NOM":
                return doDocente ? dados.docente.nome : "";
            case "PRD": {
                List<Map<String, Object>> periodos = new ArrayList<>();
                for (Periodo pr : dados.periodos)
                    if (doDocente && pr.inicio <= 0 && pr.fim >= 0)
                        periodos.add(mapa("id", pr.id, "nome", pr.nome, "descricao", pr.descricao,
                                "dataInicio", dia(pr.inicio).format(BR), "dataFim", dia(pr.fim).format(BR)));
                return gson.toJson(mapa("periodos", periodos));
            }
            case "ALL": {
                int periodoId = Integer.parseInt(p.get("periodo_id"));
                if (!doDocente || dados.periodos.stream().noneMatch(pr -> pr.id == periodoId)) return null;
                return todosDados(periodoId);
            }
            case "DSC": {
                List<Map<String, Object>> disciplinas = new ArrayList<>();
                for (Turma t : dados.turmas)
                    if (doDocente && t.periodoLetivoId == Integer.parseInt(p.get("periodo_id")))
                        disciplinas.add(mapa("id", t.id, "nomeDisciplina", t.nomeDisciplina, "nomeCurso", t.nomeCurso));
                return gson.toJson(mapa("disciplinas", disciplinas));
            }
            case "GRP": {
                List<Map<String, Object>> grupos = new ArrayList<>();
                for (Grupo g : dados.grupos)
                    if (doDocente && g.turmaId == Integer.parseInt(p.get("turma_id")))
                        grupos.add(mapa("id", g.id, "nome", g.nome, "turmaId", g.turmaId, "finalizado", g.finalizado));
                return gson.toJson(mapa("grupos", grupos));
            }
            case "ACG": {
                List<Map<String, Object>> academicos = new ArrayList<>();
                for (Academico a : dados.academicos)
                    if (doDocente && a.ativo && a.grupoId == Integer.parseInt(p.get("grupo_id")))
                        academicos.add(mapa("id", a.cursaCursoId, "nome", a.nome, "rga", a.rga, "matriculaId", a.matriculaId,
                                "dataMatricula", dia(a.matricula).format(ISO), "grupoId", a.grupoId));
                return gson.toJson(mapa("academicos", academicos));
            }
            case "AUL":
            case "ALS": {
                List<Map<String, Object>> aulas = new ArrayList<>();
                for (Aula a : dados.aulas)
                    if (doDocente && (tipo.equals("AUL") ? a.grupoId == Integer.parseInt(p.get("grupo_id")) : !a.confirmada))
                        aulas.add(aulaJson(a));
                return gson.toJson(mapa("aulas", aulas));
            }
            case "FAL": {
                List<Map<String, Object>> faltas = new ArrayList<>();
                for (Falta f : dados.faltas)
                    if (f.aulaId == Integer.parseInt(p.get("aula_id")))
                        faltas.add(mapa("aulaId", f.aulaId, "matriculaId", f.matriculaId));
                return gson.toJson(mapa("faltas", faltas));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> aulaJson(Aula a) {
        Map<String, Object> m = mapa("aulaId", a.id, "grupoId", a.grupoId, "data", dia(a.dia).format(ISO), "hora", a.hora,
                "diaSemana", dia(a.dia).getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("pt", "BR")),
                "numeroVersao", a.numeroVersao);
        if (a.alteracao != null) {
            m.put("dataAlteracao", a.alteracao);
            m.put("horaAlteracao", "00:00:00");
        }
        return m;
    }

    /** As seções que Conversor lê, cada uma um vetor JSON. */
    private String todosDados(int periodoId) {
        List<Map<String, Object>> turmas = new ArrayList<>(), grupos = new ArrayList<>(), aulas = new ArrayList<>(),
                academicos = new ArrayList<>(), inativos = new ArrayList<>(), faltas = new ArrayList<>();
        for (Turma t : dados.turmas)
            if (t.periodoLetivoId == periodoId)
                turmas.add(mapa("id", t.id, "nomeDisciplina", t.nomeDisciplina, "nomeCurso", t.nomeCurso, "periodoLetivoId", t.periodoLetivoId));
        for (Grupo g : dados.grupos)
            if (doPeriodo(g.id, periodoId))
                grupos.add(mapa("id", g.id, "nome", g.nome, "turmaId", g.turmaId, "finalizado", g.finalizado));
        for (Aula a : dados.aulas)
            if (doPeriodo(a.grupoId, periodoId)) {
                aulas.add(mapa("id", a.id, "grupoId", a.grupoId, "data", dia(a.dia).format(ISO), "hora", a.hora, "numeroVersao", a.numeroVersao));
                for (Falta f : dados.faltas)
                    if (f.aulaId == a.id) faltas.add(mapa("aulaId", f.aulaId, "matriculaId", f.matriculaId));
            }
        for (Academico a : dados.academicos)
            if (doPeriodo(a.grupoId, periodoId))
                (a.ativo ? academicos : inativos).add(mapa("cursaCursoId", a.cursaCursoId, "nome", a.nome, "rga", a.rga,
                        "matriculaId", a.matriculaId, "grupoId", a.grupoId, "dataMatricula", dia(a.matricula).format(ISO)));
        return "<turmas>" + gson.toJson(turmas) + "</turmas><grupos>" + gson.toJson(grupos) + "</grupos><aulas>"
                + gson.toJson(aulas) + "</aulas><academicos>" + gson.toJson(academicos) + "</academicos><inativos>"
                + gson.toJson(inativos) + "</inativos><faltas>" + gson.toJson(faltas) + "</faltas>";
    }

    private static Map<String, Object> mapa(Object... chavesValores) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2)
            m.put((String) chavesValores[i], chavesValores[i + 1]);
        return m;
    }
}
