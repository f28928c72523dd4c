/*
 * Stores and looks up issued CF-e records in the local SQLite table sat_emitido, and prunes old
 * rows from it and from resposta_sat. The single instance from getInstance runs one cleanup when
 * it is built, then a daemon timer repeats it every six hours. Each cleanup computes a cutoff two
 * days back and issues one DELETE per table. Lookups and inserts log SQL failures instead of
 * throwing them.
 */
package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.SatEmitido;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class SATEmitidoRepository {

	private static final Logger LOG = Logger.getLogger(SATEmitidoRepository.class);

	/**
	 * Shared instance created lazily by getInstance; the public constructor can overwrite it.
	 */
	private static SATEmitidoRepository INSTANCE;
	private static final String TABELA_SAT_EMITIDO = "sat_emitido";
	private static final String TABELA_RESPOSTA_SAT = "resposta_sat";
	private static final String TIME_TASK_NAME = "TASK_EXCLUSAO_SATS_ANTIGOS";
	private static final String DATE_PATTERN_REGISTRO = "yyyy-MM-dd";
	/**
	 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000, used as both the first delay and
	 * the period of the timer.
	 */
	private static final long HORAS_6 = 21600000;
	/**
	 * Age in days beyond which rows are deleted; see getDataExclusao.
	 */
	private static final int QUANTIDADE_DIAS_EXCLUSAO = 2;
	
	public static SATEmitidoRepository getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SATEmitidoRepository();
		}

		return INSTANCE;
	}

	private SATEmitidoRepository() {
		inicialializarTaskDeLimpeza();
	}
	
	/**
	 * Replaces the shared instance that getInstance returns with the given one; the object being
	 * built here starts no cleanup task.
	 */
	public SATEmitidoRepository(SATEmitidoRepository instance) {
		INSTANCE = instance;
	}

	private void inicialializarTaskDeLimpeza() {
		// Runs one cleanup right away, because the timer's first run waits a full period.
		limparNotasAntigas();
         
        TimerTask task = new TimerTask() {
			public void run() {
				limparNotasAntigas();
			}
		};
		// A daemon timer, so its thread does not keep the JVM running once all other threads end.
		Timer timer = new Timer(TIME_TASK_NAME, true);
		timer.schedule(task, HORAS_6, HORAS_6);
		LOG.info("Iniciando task para exclusao de CF-e antigas, executada a cada 6 horas. Excluira mais antigas que:" + QUANTIDADE_DIAS_EXCLUSAO + " dias.");
	}
	
	private void limparNotasAntigas() {
		LOG.info("Limpando CF-e mais angitos que " + QUANTIDADE_DIAS_EXCLUSAO + " dias.");
		excluirAntigos();
	}

	public SatEmitido get(String chaveAcesso) {
		String sql = new StringBuilder("SELECT assinaturaQRCode, dataformatosat, valorTotal, cpfCNPJDest ")
				.append(" FROM ").append(TABELA_SAT_EMITIDO)
				.append(" WHERE chaveAcesso = ?")
				.toString();
		
		try {
			// The key is bound as a parameter; String.valueOf turns a null key into the text
			// "null".
			List<Map<String, Object>> result = SQLiteServer.executeQuery(sql, Collections.<Object>singletonList(String.valueOf(chaveAcesso)));
			// Returns null both when no row matches and, below, when the query fails, so callers
			// cannot tell those apart; only the first matching row is read.
			if (CollectionUtils.isEmpty(result)) {
				return null;
			}
			
			Map<String, Object> row = result.get(0);
			
			SatEmitido sat = new SatEmitido();
			sat.setChaveAcesso(chaveAcesso);
			sat.setDataNoFormatoSAT((String)row.get("dataformatosat"));
			sat.setAssinaturaQrCode((String)row.get("assinaturaQRCode"));
			sat.setValorTotal((String)row.get("valorTotal"));
			sat.setCnpjCNPJDest((String)row.get("cpfCNPJDest"));
			
			return sat;
		} catch (SQLException ex) {
			LOG.error(new StringBuilder("Falha ao consultar o sat emitido com chave de acesso: ").append(chaveAcesso).toString(), ex);
		}
		
		return null;
	}

	public void persistir(String chaveAcesso, String assinaturaQRCode, String dataformatosat, String valorTotal, String cpfCnpjDest) {
		String sql = new StringBuilder("INSERT INTO ").append(TABELA_SAT_EMITIDO)
				.append(" (chaveAcesso, assinaturaQRCode, dataformatosat, valorTotal, cpfCNPJDest) ")
				.append(" VALUES (?, ?, ?, ?, ?)")
				.toString();
		try {
			// Each value goes through String.valueOf, so a null argument is stored as the text
			// "null" rather than SQL NULL; a failure is only logged, and the caller gets no signal
			// that the row was not written.
			SQLiteServer.executeUpdate(sql, Arrays.<Object>asList(
					String.valueOf(chaveAcesso),
					String.valueOf(assinaturaQRCode),
					String.valueOf(dataformatosat),
					String.valueOf(valorTotal),
					String.valueOf(cpfCnpjDest)));
		} catch (SQLException e) {
			LOG.error(new StringBuilder("Falha ao inserir o CF-e emitido com chave de acesso: ").append(chaveAcesso).toString(), e);
		}
	}

	public void excluirAntigos() {
		DateFormat dateFormater = new SimpleDateFormat(DATE_PATTERN_REGISTRO);
		// The cutoff keeps only the day, so the comparison is against midnight: on day D at any
		// hour, rows whose data falls before the start of day D-2 are removed, and rows from day
		// D-2 itself stay.
		String dataFormatada = dateFormater.format(getDataExclusao());
		
		// Each table is cleaned by its own statement with its own error handling, so a failure on
		// resposta_sat does not stop the delete on sat_emitido.
		excluirDaTabelaComData(TABELA_RESPOSTA_SAT, dataFormatada);
		excluirDaTabelaComData(TABELA_SAT_EMITIDO, dataFormatada);
	}

	private void excluirDaTabelaComData(String tabela, String dataFormatada) {
		String sql = new StringBuilder("DELETE FROM ").append(tabela)
				.append(" WHERE datetime(data) < datetime('")
				.append(dataFormatada)
				.append("')")
				.toString();
		
		try {
			SQLiteServer.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error(new StringBuilder("Falha ao excluir registros antigos do db local na tabela '").append(tabela).append("'").toString(), e);
		}
	}
	
	public Date getDataExclusao() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year boundaries, so the 1st of a month minus two
		// days lands on the second-to-last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -QUANTIDADE_DIAS_EXCLUSAO);
		return calendar.getTime();
	}
}
