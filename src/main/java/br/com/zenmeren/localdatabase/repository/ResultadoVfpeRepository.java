/*
 * Keeps VFP-e operation responses in the local SQLite table resposta_vfpe, where a row is found by
 * document number together with a tag. Each method concatenates its SQL with escaped string
 * literals and runs it through SQLiteServer. It logs any SQLException instead of throwing, so a
 * failure looks like "not found" (null or false) or is silently dropped. Results come back as
 * ResultadoSat objects, and rows older than two days can be pruned with deletarRespostasExpiradas.
 */
package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.ResultadoSat;
import br.com.zenmeren.util.Data;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public final class ResultadoVfpeRepository {

	private static final Logger LOG = Logger.getLogger(ResultadoVfpeRepository.class);

	private static final ResultadoVfpeRepository INSTANCE = new ResultadoVfpeRepository();

	/**
	 * Added to today's date as days, which puts the expiry cutoff two days back.
	 */
	private static final int QUANTIDADE_DIAS_EXCLUSAO = -2;

	public static ResultadoVfpeRepository getInstance() {
		return INSTANCE;
	}

	private ResultadoVfpeRepository() {
		super();
	}

	/**
	 * Turns each ' into '' so the text stays inside its quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapar(Object valor) {
		return valor == null ? null : valor.toString().replace("'", "''");
	}

	/**
	 * Matches on both numeroDocumento and tag, so one document can hold several responses, one per
	 * tag. Only the first row's resposta is returned.
	 */
	public String getResultadoOperacao(String idDocumento, String tag) {
		String sql = new StringBuilder("SELECT resposta")
							.append(" FROM resposta_vfpe ")
							.append(" WHERE numeroDocumento")
							.append(" = '").append(escapar(idDocumento)).append("' and")
							.append(" tag").append(" = '").append(escapar(tag)).append("'")
							.toString();

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isNotEmpty(result)) {
				Map<String, Object> m = result.get(0);
				return (String) m.get("resposta");
			}

		} catch (SQLException e) {
			LOG.error("Falha ao consultar o resultado de operacao do sat", e);
		}

		return null;
	}
	
	/**
	 * The object is built before the query but only returned when a row exists. Otherwise the
	 * method returns null, and chaveAcesso is never filled.
	 */
	public ResultadoSat get(String idDocumento, String tag) {
		ResultadoSat respostaSat = new ResultadoSat();
		String sql = String.format("SELECT numeroDocumento, resposta, data, sessao FROM resposta_vfpe WHERE numeroDocumento = '%s' and tag = '%s'"
				, escapar(idDocumento), escapar(tag));

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isNotEmpty(result)) {
				Map<String, Object> m = result.get(0);
				respostaSat.setNumeroDocumento((String) m.get("numeroDocumento"));
				respostaSat.setResposta((String) m.get("resposta"));
				respostaSat.setDate(Data.asDate(m.get("data")));
				respostaSat.setSessao((Integer) m.get("sessao"));
				return respostaSat;
			}

		} catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
		}

		return null;
	}

	public boolean temResultadoDeOperacaoAnterior(String idDocumento, String tag) {
		String sql = new StringBuilder("SELECT count(numeroDocumento) FROM resposta_vfpe ")
				.append(" WHERE numeroDocumento")
				.append(" = '").append(escapar(idDocumento)).append("' and")
				.append(" tag").append(" = '").append(escapar(tag)).append("'")
				.toString();

		try {
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
			if (CollectionUtils.isNotEmpty(result)) {
				Map<String, Object> m = result.get(0);
				// Only count(...) is selected, so the single key in the row map is the count. A
				// value above zero means at least one row for this document and tag.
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
	 * The session goes in unquoted, so a null Integer is written as the SQL keyword null. The data
	 * column is not set here.
	 */
	public void inserirResultadoOperacao(Integer sessao, String idDocumento, String resultado, String tag) {
		String sql = new StringBuilder("INSERT INTO resposta_vfpe (sessao, numeroDocumento, resposta, tag)  VALUES (")
			.append(sessao).append(", '").append(escapar(idDocumento)).append("', '").append(escapar(resultado)).append("','").append(escapar(tag)).append("')")
			.toString();

		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao inserir resultado de operacao do sat", e);
		}
	}

	/**
	 * Updates every row sharing the document number and tag. If none exists, nothing is inserted
	 * and no error is logged.
	 */
	public void atualizarResultadoDeOperacao(String idDocumento, String novoResultado, String tag) {
		String sql = new StringBuilder("UPDATE resposta_vfpe SET resposta")
						.append(" = '").append(escapar(novoResultado)).append("' ")
						.append("WHERE numeroDocumento")
						.append(" = '").append(escapar(idDocumento)).append("' and")
						.append(" tag").append(" = '").append(escapar(tag)).append("'")
						.toString();

		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao inserir resultado de operacao do sat", e);
		}
	}

	public void deletarRespostasExpiradas() {
		Calendar calendar = Calendar.getInstance();
		// Moves back two calendar days and keeps the current time of day.
		calendar.add(Calendar.DATE, QUANTIDADE_DIAS_EXCLUSAO);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("pt", "BR"));
		String dataFormatada = formatter.format(calendar.getTime());

		// Rows whose data converts to a time earlier than the cutoff are deleted. A row exactly at
		// the cutoff is kept, because the comparison is strict.
		String sql = new StringBuilder("DELETE FROM resposta_vfpe WHERE datetime(data) < datetime('")
				.append(dataFormatada).append("') ").toString();
		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("Falha ao excluir os resultados de operacoes anteriores", e);
		}

	}

}
