/*
 * Stores and reads SAT operation responses in the local SQLite table resposta_sat, keyed by
 * document number, with access key and session kept alongside. Each method builds its SQL text by
 * concatenation, quotes string values through escapar, and runs it through SQLiteServer. Every
 * SQLException is logged and swallowed, so callers get null, false or a silent no-op instead of an
 * exception. Insert and update are separate calls, so the caller chooses between them, and
 * deletarRespostasExpiradas prunes rows older than two days.
 */
package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.ResultadoSat;
import br.com.zenmeren.util.Data;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public final class ResultadoSATRepository {

	private static final Logger LOG = Logger.getLogger(ResultadoSATRepository.class);
	
	private static final ResultadoSATRepository INSTANCE = new ResultadoSATRepository();
	
	/**
	 * Negative day count added to the current date, so the expiry cutoff lies two days in the
	 * past.
	 */
	private static final int QUANTIDADE_DIAS_EXCLUSAO = -2;
	
	public static ResultadoSATRepository getInstance() {
		return INSTANCE;
	}

	private ResultadoSATRepository() {
		super();
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. d'agua
	 * becomes d''agua; null stays null.
	 */
	private static String escapar(Object valor) {
		return valor == null ? null : valor.toString().replace("'", "''");
	}
	
	/**
	 * Returns every resposta stored for the access key. Null comes back both when no row matches
	 * and when the query fails, so callers cannot tell the two apart.
	 */
	public List<String> getResultadosOperacaoPorChaveAcesso(String chaveAcesso) {
		String sql = new StringBuilder("SELECT resposta FROM resposta_sat WHERE chaveAcesso = '")
			.append(escapar(chaveAcesso)).append("' ").toString();

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isEmpty(result)) {
				return null;
			}

			List<String> listaResultados = new ArrayList<>(result.size());
			for (Map<String, Object> m : result) {
				listaResultados.add((String) m.get("resposta"));
			}

			return listaResultados;

		} catch (SQLException ex) {
			LOG.error("Falha ao consultar o resultado de operacao do sat", ex);
		}

		return null;
	}

	/**
	 * Only the first matching row is used, and numeroDocumento is set from the argument rather
	 * than read back.
	 */
	public ResultadoSat get(String idDocumento) {
		String sql = new StringBuilder("SELECT resposta, data, sessao, chaveAcesso FROM resposta_sat WHERE numeroDocumento = '")
				.append(escapar(idDocumento)).append("'").toString();

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isNotEmpty(result)) {
				Map<String, Object> m = result.get(0);
				ResultadoSat respostaSat = new ResultadoSat();
				respostaSat.setNumeroDocumento(idDocumento);
				respostaSat.setResposta((String) m.get("resposta"));
				respostaSat.setChaveAcesso((String) m.get("chaveAcesso"));
				respostaSat.setDate(Data.asDate(m.get("data")));
				respostaSat.setSessao((Integer) m.get("sessao"));
				return respostaSat;
			}

		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
		}

		return null;
	}

	public boolean temRegistroDesteIdDocumento(String idDocumento) {
		String sql = new StringBuilder("SELECT count(numeroDocumento) FROM resposta_sat WHERE numeroDocumento = '")
				.append(escapar(idDocumento)).append("'").toString();

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isNotEmpty(result)) {
				Map<String, Object> m = result.get(0);
				// The row map has a single entry, the count column, so its first key is read
				// instead of naming the count(...) label.
				if ((Integer) m.get(m.keySet().toArray()[0]) > 0) {
					return true;
				}
			}

		} catch (SQLException ex) {
			LOG.error("Falha ao verificar se ha resultado de operacao anterior", ex);
		}

		return false;
	}

	/**
	 * Writes no value for the data column, which get and deletarRespostasExpiradas both read.
	 */
	public void inserirResultadoOperacao(Integer sessao, String chaveAcesso, String idDocumento, String resultado) {
		String sql = new StringBuilder("INSERT INTO resposta_sat (sessao, chaveAcesso, numeroDocumento, resposta)  VALUES (")
			.append(sessao).append(", '").append(escapar(chaveAcesso)).append("', '").append(escapar(idDocumento)).append("', '").append(escapar(resultado)).append("')")
			.toString();

		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao inserir resultado de operacao do sat", e);
		}
	}

	/**
	 * Rewrites resposta on every row with that document number. If no row matches, nothing changes
	 * and no error is logged.
	 */
	public void atualizarResultadoDeOperacao(String idDocumento, String novoResultado) {
		String sql = new StringBuilder("UPDATE resposta_sat SET resposta = '").append(escapar(novoResultado))
			.append("' WHERE numeroDocumento = '").append(escapar(idDocumento)).append("'")
			.toString();

		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao inserir resultado de operacao do sat", e);
		}
	}

	public void deletarRespostasExpiradas() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.DATE keeps the same wall-clock time, two calendar days earlier than now.
		calendar.add(Calendar.DATE, QUANTIDADE_DIAS_EXCLUSAO);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("pt", "BR"));
		String dataFormatada = formatter.format(calendar.getTime());

		// Wrapping both sides in datetime() makes SQLite compare normalized timestamps instead of
		// raw text, and the cutoff uses the yyyy-MM-dd HH:mm:ss layout that datetime accepts.
		String sql = new StringBuilder("DELETE FROM resposta_sat WHERE datetime(data) < datetime('")
				.append(dataFormatada).append("') ").toString();
		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao excluir os resultados de operacoes anteriores", e);
		}

	}

}
