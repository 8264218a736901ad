/*
 * Connects the app to a remote service using HTTP and one raw socket. Most public methods build a
 * URL under Ambiente.URL_WEBSERVICE, open an HttpURLConnection with Ambiente.TIME_OUT as the
 * connect timeout, and read the whole body through getStringFromInputStream. The body is then
 * returned as text, parsed as a date, or passed to a private converterJson method that turns a
 * JSON array into entity objects. Several converters resolve related rows through DAOs, so classes
 * must be stored locally before groups, and groups before lessons or students. Login is handled
 * separately: the credentials are RSA-encrypted and written to a socket, and a single character in
 * the reply sets the status.
 */
package br.edu.obtemex.sigecad_app_professor.comunicacao;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.edu.obtemex.sigecad_app_professor.STATUS_LOGIN;
import br.edu.obtemex.sigecad_app_professor.dao.AcademicoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.AulaDAO;
import br.edu.obtemex.sigecad_app_professor.dao.GrupoDAO;
import br.edu.obtemex.sigecad_app_professor.dao.TurmaDAO;
import br.edu.obtemex.sigecad_app_professor.entidades.Academico;
import br.edu.obtemex.sigecad_app_professor.entidades.Aula;
import br.edu.obtemex.sigecad_app_professor.entidades.Falta;
import br.edu.obtemex.sigecad_app_professor.entidades.Grupo;
import br.edu.obtemex.sigecad_app_professor.entidades.PeriodoLetivo;
import br.edu.obtemex.sigecad_app_professor.entidades.RegistroAula;
import br.edu.obtemex.sigecad_app_professor.entidades.Turma;
import br.edu.obtemex.sigecad_app_professor.excecoes.ExcecaoSincronizacao;
import br.edu.obtemex.sigecad_app_professor.facade.Ambiente;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so each call opens and uses its own connection and calls share no state
 * through this object.
 */
public class WebServices {

	/**
	 * Returns true only when Android reports an active network that is also connected. A null
	 * NetworkInfo, meaning there is no active network, gives false. Only the device state is
	 * checked; the server is never contacted.
	 */
	public boolean verificarConexao(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the body of obterNumeroVersao unparsed, with its line breaks removed by the reader.
	 * Unlike most methods here, it passes failures on to the caller: a bad URL as
	 * MalformedURLException, and an unknown host or read failure as IOException.
	 */
	public String obterVersaoAtual() throws IOException, Exception {
		String response = null;
		URL url;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE+"/servicos/obterNumeroVersao");

		} catch (MalformedURLException e) {
			throw e;
		}

		try {

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
			response = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));

		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

		return response;
	}

	/**
	 * Uses the DAT query and parses the reply as yyyy-MM-dd in the device's default time zone.
	 * SimpleDateFormat.parse(String) reads only a leading match, so any text after the date is
	 * ignored. On failure it returns null, so callers must handle null.
	 */
	public Date obterDataServidor()

	{
		String response = null;
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=DAT");
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reading and parsing share one try block, so both a network error and a malformed date
		// lead to the null return below.
		try {
			response = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

			return parser.parse(response);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Copies the server's public.key into a fixed path inside the app's data directory.
	 * FileOutputStream truncates, so any earlier copy is overwritten. Returns true once the stream
	 * has been fully copied, and false after a URL, I/O or security error, each logged under the
	 * same tag.
	 */
	public boolean downloadPublicKeyFile() {

		final String PATH = "/data/data/br.edu.obtemex.sigecad_app_professor/";
		final String FILE_NAME = "public.key";

		try {
			URL url = new URL(Ambiente.URL_WEBSERVICE+"/public/keys/public.key");
			InputStream in = url.openStream();
			DataInputStream inputStream = new DataInputStream(in);

			File file = new File(PATH + FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);

			// Copies one byte per read call. read returns -1 at end of stream, which ends the
			// loop.
			int data = in.read();

			while (data != -1) {
				fos.write(data);
				data = in.read();
			}

			fos.close();
			inputStream.close();

			return true;

		} catch (MalformedURLException e) {

			Log.e("SYNC getUpdate", "malformed url error", e);

		} catch (IOException e) {

			Log.e("SYNC getUpdate", "io error", e);

		} catch (SecurityException e) {

			Log.e("SYNC getUpdate", "security error", e);

		}

		return false;
	}



	/**
	 * Builds a ';'-separated id list that starts with -1, so an empty group list still gives a
	 * path segment. For example, groups 4 and 7 give /servicos/email/-1;4;7. Returns the raw body,
	 * or an empty string if reading fails.
	 */
	public String obterEmailsTurma(String login, List<Grupo> grupo) {

		String response = null;
		URL url = null;
		try {
			String gids = "-1";
			for (Grupo x : grupo) {

				gids += ";" + x.getId();

			}
			url = new URL(Ambiente.URL_WEBSERVICE+"/servicos/email/"+gids);
			
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			response = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
		}

	}
	
	/**
	 * Queries NOM with the login appended as given and returns the body text. A read failure gives
	 * an empty string rather than null.
	 */
	public String obterNomeUsuario(String login) {

		String response = null;
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE+"/servicos/consultas.json?tipo=NOM&"
					+ "login=" + login);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			response = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));
			return response;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
		}

	}

	/**
	 * Authenticates against a separate login service over a TCP socket instead of HTTP. The login
	 * is lower-cased and trimmed, the password is trimmed, and the two are joined by one space.
	 * For example, "  Prof " and "pw " become "prof pw" before encryption.
	 */
	public STATUS_LOGIN validarUsuario(String usu, String senha) {
		final int PORTA = Ambiente.PORTA_LOGINSERVICE;
		final String SERVIDOR = Ambiente.URL_LOGINSERVICE;

		EncriptarRSA encriptar = new EncriptarRSA();
		byte[] conteudo = encriptar.criptografa(usu.toLowerCase().trim() + " "
				+ senha.trim());
		// sem uma chave pública legível não há o que enviar
		if (conteudo == null)
			return STATUS_LOGIN.ERRO_DOWNLOAD;

		try {

			Socket socket = new Socket();
			// Waits at most 5000 ms to connect. This fixed value is used here instead of
			// Ambiente.TIME_OUT. A connect, write or read failure is reported as
			// SERVIDOR_INACESSIVEL.
			socket.connect(new InetSocketAddress(SERVIDOR, PORTA), 5000);

			// fluxo de saida para o servidor
			DataOutputStream saida = new DataOutputStream(
					socket.getOutputStream());

			BufferedReader entrada = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));

			saida.write(conteudo);

			// Reads a single decoded character. Success requires the character with code 1, not
			// the digit '1', whose code is 49. Any other value, including -1 at end of stream, is
			// treated as an invalid login.
			int resposta = entrada.read();

			// Closing the reader also closes the socket's input stream; the socket itself is
			// closed on the next step.
			entrada.close();

			socket.close();

			if (resposta == 1) {
				return STATUS_LOGIN.SUCESSO_LOGIN;
			} else {
				return STATUS_LOGIN.LOGIN_INVALIDO;
			}

		} catch (IOException e) {

			Log.v("e", e.getMessage());
			return STATUS_LOGIN.SERVIDOR_INACESSIVEL;

		}

	}

	/**
	 * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
	 * "ab". JSON and single-value replies survive this, but multi-line text loses its breaks. Text
	 * is decoded with the platform default charset. The reader is closed in finally, which also
	 * closes the given stream, and read errors are rethrown after being printed.
	 */
	private String getStringFromInputStream(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = null;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Parses {"periodos":[...]} into PeriodoLetivo objects. Each element is taken with getString
	 * and parsed again, so each element must be a JSON object. The descricao field fills the
	 * regime property. Dates use dd/MM/yyyy; a date that fails to parse leaves that field unset,
	 * but the period is still added. A JSON error stops the loop and returns the periods collected
	 * so far, possibly none.
	 */
	private List<PeriodoLetivo> converterJsonPeriodoLetivo(String JsonStr) {
		JSONObject jsonObj = null;
		JSONArray array = null;
		List<PeriodoLetivo> aux = new LinkedList<PeriodoLetivo>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("periodos");

			for (int i = 0; i < array.length(); i++) {

				jsonObj = new JSONObject(array.getString(i));

				PeriodoLetivo periodo = new PeriodoLetivo();
				periodo.setId(jsonObj.getInt("id"));
				periodo.setNome(jsonObj.getString("nome"));
				periodo.setRegime(jsonObj.getString("descricao"));

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd/MM/yyyy");
				try {
					periodo.setInicio(simpleDateFormat
							.parse(jsonObj.getString("dataInicio")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					periodo.setFim(simpleDateFormat.parse(jsonObj
							.getString("dataFim")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				aux.add(periodo);
			}
		} catch (JSONException e) {
			System.out.println(e.getMessage());
		}
		return aux;
	}

	/**
	 * Maps each element of "disciplinas" to a Turma holding its id, subject name and course name.
	 * The period id is not in this JSON; obterTurmas sets it afterwards. A JSON error returns the
	 * partial list.
	 */
	private List<Turma> converterJsonTurma(String JsonStr) {
		JSONObject jsonObj = null;
		JSONArray array = null;
		List<Turma> aux = new LinkedList<Turma>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("disciplinas");

			for (int i = 0; i < array.length(); i++) {

				jsonObj = new JSONObject(array.getString(i));

				Turma turma = new Turma();
				turma.setId(jsonObj.getInt("id"));
				turma.setNomeDisciplina(jsonObj.getString("nomeDisciplina"));
				turma.setNomeCurso(jsonObj.getString("nomeCurso"));

				aux.add(turma);
			}
		} catch (JSONException e) {
			System.out.println(e.getMessage());
		}
		return aux;
	}

	/**
	 * Converts the "aulas" array into Aula objects. The change date and change time are optional
	 * and are set only when their keys are present. A "data" value in the wrong format leaves that
	 * field unset. numeroVersao is read as a string and converted with Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException, which this method does not catch.
	 */
	private List<Aula> converterJsonAula(String JsonStr) {

		JSONObject jsonObj = null;
		JSONArray array = null;
		List<Aula> aux = new LinkedList<Aula>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("aulas");

			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			// Parses times such as 14:05:00; with no date fields in the pattern, the resulting
			// Date falls on the epoch day.
			SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
			GrupoDAO gdao = new GrupoDAO();
			for (int i = 0; i < array.length(); i++) {

				jsonObj = new JSONObject(array.getString(i));

				Aula aula = new Aula();
				aula.setId(jsonObj.getInt("aulaId"));
				aula.setDiaSemana(jsonObj.getString("diaSemana"));
				aula.setHora(jsonObj.getString("hora"));

				try {
					if (jsonObj.has("dataAlteracao")) {
						aula.setDataUltimaAlteracao(formato.parse(jsonObj
								.getString("dataAlteracao")));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {
					if (jsonObj.has("horaAlteracao")) {
						aula.setHoraUltimaAlteracao(formatoHora.parse(jsonObj
								.getString("horaAlteracao")));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Every lesson received from the server starts as not synchronized (0).
				aula.setSincronizada(0);
				try {

					aula.setData(formato.parse(jsonObj.getString("data")));

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The group is looked up in local storage by grupoId, so the group must already be
				// stored for the lesson to be linked to it.
				aula.setGrupo(gdao.buscar(jsonObj.getInt("grupoId")));

				aula.setNumeroVersao(Integer.valueOf(jsonObj
						.getString("numeroVersao")));

				aux.add(aula);
			}
		} catch (JSONException e) {
			Log.d("TAG", e.getMessage());
		}
		return aux;
	}

	/**
	 * Unlike the other converters, this one rethrows a JSON error as IOException, so
	 * obterFaltasAulas reports the error instead of returning a partial list. Each absence links a
	 * student by matriculaId and a lesson by aulaId through the DAOs. Only the student lookup
	 * filters entries: an absence whose student is not found locally is dropped.
	 */
	private List<Falta> converterJsonFalta(String JsonStr) throws IOException {

		JSONObject jsonObj = null;
		JSONArray array = null;
		List<Falta> aux = new LinkedList<Falta>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("faltas");

			AulaDAO adao = new AulaDAO();
			AcademicoDAO daoAcademico = new AcademicoDAO();

			for (int i = 0; i < array.length(); i++) {
				jsonObj = new JSONObject(array.getString(i));

				Falta falta = new Falta();

				falta.setAcademico(daoAcademico.buscar(jsonObj
						.getInt("matriculaId")));
				falta.setAula(adao.buscar(jsonObj.getInt("aulaId")));

				if (falta.getAcademico() != null) {
					aux.add(falta);
				}
			}
		} catch (JSONException e) {
			Log.d("TAG", e.getMessage());
			throw new IOException(e);
		}
		return aux;
	}

	/**
	 * Builds Grupo objects from "grupos" and resolves the owning Turma through TurmaDAO by
	 * turmaId, so classes must be stored before groups. finalizado is kept as the raw int from the
	 * JSON.
	 */
	private List<Grupo> converterJsonGrupo(String JsonStr) {

		JSONObject jsonObj = null;
		JSONArray array = null;
		List<Grupo> aux = new LinkedList<Grupo>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("grupos");

			TurmaDAO tdao = new TurmaDAO();
			AcademicoDAO daoAcademico = new AcademicoDAO();

			for (int i = 0; i < array.length(); i++) {
				jsonObj = new JSONObject(array.getString(i));

				Grupo grupo = new Grupo();

				grupo.setId(jsonObj.getInt("id"));
				grupo.setNome(jsonObj.getString("nome"));
				grupo.setTurma(tdao.buscar(jsonObj.getInt("turmaId")));
				grupo.setFinalizado(jsonObj.getInt("finalizado"));

				aux.add(grupo);
			}
		} catch (JSONException e) {
			Log.d("TAG", e.getMessage());
		}
		return aux;
	}

	/**
	 * Reads "academicos". The JSON id goes into cursaCursoId, while matriculaId is stored
	 * separately; matriculaId is the key the absence methods use. Every student is marked active,
	 * dataMatricula is stored as the raw string, and the group is resolved through GrupoDAO.
	 */
	private List<Academico> converterJsonAcademico(String JsonStr) {

		JSONObject jsonObj = null;
		JSONArray array = null;
		List<Academico> aux = new LinkedList<Academico>();

		try {
			jsonObj = new JSONObject(JsonStr);
			array = jsonObj.getJSONArray("academicos");

			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
			GrupoDAO gdao = new GrupoDAO();

			for (int i = 0; i < array.length(); i++) {

				jsonObj = new JSONObject(array.getString(i));

				Academico academico = new Academico();

				academico.setCursaCursoId(jsonObj.getInt("id"));
				academico.setNome(jsonObj.getString("nome"));
				academico.setRga(jsonObj.getString("rga"));
				academico.setMatriculaId(jsonObj.getInt("matriculaId"));
				academico.setAtivo(true);
				academico.setDataMatricula(jsonObj.getString("dataMatricula"));
				academico.setGrupo(gdao.buscar(jsonObj.getInt("grupoId")));

				aux.add(academico);
			}
		} catch (JSONException e) {
			Log.d("TAG", e.getMessage());
		}
		return aux;
	}

	/**
	 * Fetches the PRD periods for a login. Any exception while reading or converting is printed
	 * and returns Collections.emptyList(), which is immutable, so callers must not add to the
	 * result.
	 */
	public List<PeriodoLetivo> obterPeriodosLetivosAtivos(String login) {
		String response = null;
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE+
					"/servicos/consultas.json?tipo=PRD&" + "login=" + login);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			response = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));
			return converterJsonPeriodoLetivo(response);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

		}

		return Collections.emptyList();

	}

	/**
	 * busca-conteudo returns a bare JSON array, which Gson maps directly into RegistroAula by
	 * field name. The TypeToken keeps the element type despite erasure. An empty body makes Gson
	 * return null rather than an empty list, and read errors reach the caller as IOException.
	 */
	public List<RegistroAula> obterConteudos(Integer grupoId, String login) throws IOException {

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE + "/servicos/busca-conteudo/"+grupoId+"/"+login);
			
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		
		String json = getStringFromInputStream(new BufferedInputStream(	urlConnection.getInputStream()));
		Gson gson = new Gson();
		
		List<RegistroAula> registros =  gson.fromJson(json, new TypeToken<ArrayList<RegistroAula>>(){}.getType());	
		urlConnection.disconnect();
		return registros;

	}
	
	/**
	 * Fetches the AUL lessons of one group. Only IOException is caught, and it gives an empty
	 * immutable list; the connection is disconnected in finally whether or not reading succeeded.
	 */
	public List<Aula> obterAulas(String loginDocente, Integer grupoId) {

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=AUL&" + "login="
					+ loginDocente + "&grupo_id=" + grupoId);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			List<Aula> aulas = converterJsonAula(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));

			return aulas;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}
		return Collections.emptyList();
	}

	/**
	 * Follows the same request pattern as obterAulas for the GRP groups of one class. Conversion
	 * needs the class to be stored already, because TurmaDAO resolves it.
	 */
	public List<Grupo> obterGrupos(String loginDocente, Integer turmaId) {

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=GRP&" + "login="
					+ loginDocente + "&turma_id=" + turmaId);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			List<Grupo> grupos = converterJsonGrupo(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));

			return grupos;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}
		return Collections.emptyList();
	}

	/**
	 * After converting the DSC reply, sets the requested periodoId on every class, because the
	 * JSON does not carry it. For example, periodoId 3 gives each returned Turma period 3.
	 */
	public List<Turma> obterTurmas(String loginDocente, Integer periodoId) {

		List<Turma> turmas = Collections.emptyList();

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=DSC&" + "login="
					+ loginDocente + "&periodo_id=" + periodoId);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			turmas = converterJsonTurma(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));
			for (int i = 0; i < turmas.size(); i++) {
				turmas.get(i).setPeriodoLetivoId(periodoId);
			}
			return turmas;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}
		return Collections.emptyList();
	}

	/**
	 * Downloads the full ALL dataset for a login and period as raw text and leaves parsing to the
	 * caller. Each failure stage raises an ExcecaoSincronizacao with its own message: a bad URL,
	 * failing to open the connection, or failing to read the reply.
	 */
	public String obterTodosDados(String login, Integer periodoId) throws ExcecaoSincronizacao {

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE+"/servicos/consultas.json?tipo=ALL&" + "login="+ login + "&periodo_id=" + periodoId);
			// Logs the full request URL, including the login, at verbose level.
			Log.v("URL",Ambiente.URL_WEBSERVICE+"/servicos/consultas.json?tipo=ALL&" + "login="+ login + "&periodo_id=" + periodoId);
			

		} catch (MalformedURLException e2) {
			throw new ExcecaoSincronizacao("Ocorreu um erro ao realizar download dos dados.Servidor inacessivel.");
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);
		} catch (IOException e) {
			throw new ExcecaoSincronizacao("Ocorreu um erro ao realizar download dos dados. Impossivel conectar ao servidor.");
		}

		try {
			
			return getStringFromInputStream(new BufferedInputStream(urlConnection.getInputStream()));

		} catch (IOException e) {
			throw new ExcecaoSincronizacao("Ocorreu um erro ao realizar download dos dados. Erro ao receber dados.");
		} finally {
			urlConnection.disconnect();
		}

	}

	/**
	 * Fetches the ACG students of one group. Each student's group is looked up locally by grupoId
	 * during conversion.
	 */
	public List<Academico> obterAcademicos(String loginDocente, Integer grupoId) {
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=ACG&" + "login="
					+ loginDocente + "&grupo_id=" + grupoId);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			List<Academico> academico = converterJsonAcademico(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));

			return academico;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}
		return Collections.emptyList();

	}

	/**
	 * Fetches the ALS lessons for the whole login rather than for one group. It uses the same
	 * converter as obterAulas, so these lessons also arrive marked as not synchronized.
	 */
	public List<Aula> obterAulasNaoSincronizadas(String login) {
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=ALS&" + "login=" + login);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			List<Aula> aulas = converterJsonAula(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));

			return aulas;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			urlConnection.disconnect();
		}
		return Collections.emptyList();
	}

	/**
	 * Requests the FAL absences of one lesson by aula_id. Connection, read and JSON errors all
	 * reach the caller as IOException. An empty list therefore means the server listed no
	 * absences, or none matched a stored student.
	 */
	public List<Falta> obterFaltasAulas(String loginDocente, Integer aulaId)

	throws IOException {

		List<Falta> faltas = Collections.emptyList();

		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/consultas.json?tipo=FAL&" + "aula_id=" + aulaId);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			throw e;
		}

		try {

			faltas = converterJsonFalta(getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream())));

			return faltas;

		} catch (IOException e) {
			throw e;
		} finally {
			urlConnection.disconnect();
		}

	}

	/**
	 * Calls atualiza-aulas with the lesson id and version number; for example, id 12 with version
	 * 3 gives /servicos/atualiza-aulas/12/3. Only a reply containing "true" counts as success;
	 * read errors and any other reply give false.
	 */
	public boolean definirSincronizacao(Aula aula) {
		URL url = null;
		try {

			url = new URL(Ambiente.URL_WEBSERVICE
					+ "/servicos/atualiza-aulas/" + aula.getId() +"/" +aula.getNumeroVersao());
			

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			String r = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));

			if (r.contains("true")) {
				return true;
			}

		} catch (IOException e) {
			return false;
		} finally {
			urlConnection.disconnect();
		}
		return false;

	}

	/**
	 * Sends a lesson's absences as matriculaId values joined by ';', so students 10, 11 and 15
	 * give "10;11;15". An empty list sends "-1" so the path segment is never blank. Every Falta
	 * must have a non-null Academico.
	 */
	public boolean enviarFaltas(Aula aula, List<Falta> faltas) {

		URL url = null; 
		StringBuilder faltasEnviar = new StringBuilder();
		if (faltas.size() > 0) {
			faltasEnviar
					.append(Integer.toString(faltas.get(0).getAcademico().getMatriculaId()));

			for (int i = 1; i < faltas.size(); i++) {
				faltasEnviar.append(";");
				Log.v("X:",""+i);
				faltasEnviar
						.append(faltas.get(i).getAcademico().getMatriculaId());

			}
		} else {
			faltasEnviar.append("-1");
		}

		try {
			
			// The lesson id is multiplied by 198 in the path, so lesson 5 is sent as 990. The
			// version number follows, then Ambiente.LOGIN_DOCENTE rather than a login passed in.
			String enviar = Ambiente.URL_WEBSERVICE
					+ "/servicos/sincroniza-aula-faltas/" 
					+ aula.getId()* 198
					+ "/"
					+ aula.getNumeroVersao()
					+ "/"+faltasEnviar+"/" + Ambiente.LOGIN_DOCENTE;

			url = new URL(enviar);

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
			return false;
		}
		
		
		HttpURLConnection urlConnection = null;
		try {

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Ambiente.TIME_OUT);

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {

			String message = getStringFromInputStream(new BufferedInputStream(
					urlConnection.getInputStream()));

			// Only a reply containing "true" counts as accepted. Any other body, or a failure
			// while reading, gives false.
			if (message.contains("true")) {
				return true;
			}

		} catch (IOException e) {
			return false;
		} finally {
			urlConnection.disconnect();
		}
		return false;
	}

	/**
	 * Reports whether the whole string parses as a decimal int. Null, empty text, surrounding
	 * spaces and values outside int range all give false; for example, "42" gives true and " 42"
	 * gives false.
	 */
	private boolean isInt(String s) {
	    boolean isValid = false;
	    try {
	        Integer.parseInt (s);
	        isValid = true;
	    }
	    catch (NumberFormatException e) {
	        // Isso nao eh um valor numerico.
	    } 
	    return isValid;
	}//Sera numero inteiro
	
	/**
	 * Posts one content record as UTF-8 form fields through Apache HttpClient, sending a null id
	 * as 0. A numeric reply is returned as the result. A non-numeric reply and any encoding,
	 * protocol or I/O error give -1, so a server reply of -1 looks the same as a failure.
	 */
	public Integer enviarConteudo(RegistroAula registro) {
		URL url = null; 
		try {
			
			// A malformed base URL returns -1 here, before any request is sent.
			String enviar = Ambiente.URL_WEBSERVICE
					+ "/servicos/atualiza-conteudo/";

			url = new URL(enviar);

		} catch (MalformedURLException e2) {
			return -1;
		}
		
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Ambiente.URL_WEBSERVICE	+ "/servicos/atualiza-conteudo/");

		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		params.add(new BasicNameValuePair("id", String.valueOf(registro.getId() == null ? 0 : registro.getId())));
		params.add(new BasicNameValuePair("login", registro.getLoginDocente()));
		params.add(new BasicNameValuePair("data", registro.getData()));
		// grupo_id is sent multiplied by 198, the same factor enviarFaltas applies to the lesson
		// id; group 2 is sent as 396.
		params.add(new BasicNameValuePair("grupo_id", String.valueOf(registro.getGrupoId() * 198)));
		params.add(new BasicNameValuePair("conteudo", registro.getConteudo()));

		try {
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse resposta = httpClient.execute(httpPost);
			// The whole body is tested as-is, so a reply such as "7\n" fails isInt and returns -1.
			String resp = EntityUtils.toString(resposta.getEntity());
			if (isInt(resp)) {
				return Integer.valueOf(resp);
			}

		} catch (UnsupportedEncodingException e2) {
			
			return -1;
		} catch (ClientProtocolException e) {
			
			return -1;
		} catch (IOException e) {
			
			return -1;
		}
		return -1;
	}
}
