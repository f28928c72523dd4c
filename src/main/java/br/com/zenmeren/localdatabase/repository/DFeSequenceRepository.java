package br.com.zenmeren.localdatabase.repository;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceModel;
import br.com.zenmeren.util.Data;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Singleton over the dfe_sequence table. Rows are looked up by cnpj, serie, modelo and
 * tipoAmbiente, and each row stores the next number to hand out. Only some methods are
 * synchronized, so the instance lock covers only those methods.
 */
public class DFeSequenceRepository {

	private static final Logger LOG = Logger.getLogger(DFeSequenceRepository.class);
	
	private static final DFeSequenceRepository INSTANCE = new DFeSequenceRepository();
	
	private static final String TABELA_DFE_SEQUENCE = "dfe_sequence";
	private static final String COLUNA_CNPJ = "cnpj";
	private static final String COLUNA_DATA_MODIFICACAO = "dataModificacao";
	private static final String COLUNA_MODELO = "modelo";
	private static final String COLUNA_PROXIMO_NUMERO = "proximoNumero";
	private static final String COLUNA_SERIE = "serie";
	private static final String COLUNA_TIPO_AMBIENTE = "tipoAmbiente";
	
	public static DFeSequenceRepository getInstance() {
		return INSTANCE;
	}

	private DFeSequenceRepository() {
		super();
	}
	
	/**
	 * Cadastra um novo numero de Sequence de DFe.
	 * Se a dataModificacao estiver nula sera preenchida com a data atual.
	 * 
	 * @param dfeSequence
	 * @throws SQLException 
	 */
	public void create(DFeSequenceModel dfeSequence) throws SQLException {
		// This sets the date on the caller's object, so the caller sees the filled-in date after
		// the call.
		if (dfeSequence.getDataModificacao() == null) {
			dfeSequence.setDataModificacao(new Date());
		}

		// MONTA QUERY SQL
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(TABELA_DFE_SEQUENCE);
		sql.append(" (").append(COLUNA_PROXIMO_NUMERO).append(", ").append(COLUNA_SERIE);
		sql.append(", ").append(COLUNA_TIPO_AMBIENTE);
		sql.append(", ").append(COLUNA_CNPJ).append(", ").append(COLUNA_MODELO);
		sql.append(", ").append(COLUNA_DATA_MODIFICACAO);
		sql.append(")  VALUES (");
		// Numeric fields are written unquoted. A null Integer is appended as the text null, which
		// SQL reads as NULL.
		sql.append(dfeSequence.getProximoNumero());
		sql.append(", ").append(dfeSequence.getSerie());
		sql.append(", ").append(dfeSequence.getTipoAmbiente());
		// escapar doubles single quotes, so O'B is written as 'O''B'. A null cnpj gives the quoted
		// text 'null', not SQL NULL.
		sql.append(", '").append(escapar(dfeSequence.getCnpj())).append("'");
		sql.append(", ").append(dfeSequence.getModelo());
		sql.append(", '").append(dfeSequence.getDataModificacaoTimestamp()).append("'");
		sql.append(")");
		
		LOG.info("Inserindo novo registro em '" + TABELA_DFE_SEQUENCE + "': " + dfeSequence);
		int res = SQLiteServer.executeUpdate(sql.toString());
		LOG.debug(res + " linha(s) afetada(s) ");
	}

	/**
	 * Atualiza um numero de Sequence inserido na tabela DfeSequence
	 * 
	 * @param dfeSequenceFrom
	 * @param dfeSequenceTo
	 * @throws SQLException 
	 */
	public void update(DFeSequenceModel dfeSequenceFrom, DFeSequenceModel dfeSequenceTo) throws SQLException {
		// The timestamp is set on dfeSequenceTo before the SQL is built, so the stored value
		// matches the caller's object.
		dfeSequenceTo.setDataModificacao(new Date());

		// MONTA QUERY SQL
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(TABELA_DFE_SEQUENCE);
		sql.append(" SET ").append(COLUNA_CNPJ)
			.append(" = '").append(escapar(dfeSequenceTo.getCnpj()))
			.append("' , ").append(COLUNA_DATA_MODIFICACAO)
				.append(" = '").append(dfeSequenceTo.getDataModificacaoTimestamp())
			.append("' , ").append(COLUNA_MODELO)
				.append(" = ").append(dfeSequenceTo.getModelo())
			.append(" , ").append(COLUNA_PROXIMO_NUMERO)
				.append(" = ").append(dfeSequenceTo.getProximoNumero())
			.append(" , ").append(COLUNA_SERIE)
				.append(" = ").append(dfeSequenceTo.getSerie())
			.append(" , ").append(COLUNA_TIPO_AMBIENTE)
				.append(" = ").append(dfeSequenceTo.getTipoAmbiente())
		;

		// The old row is matched on all five fields, including proximoNumero. If the number
		// changed after dfeSequenceFrom was read, no row matches, res is 0 and no exception is
		// raised.
		sql.append(" WHERE ").append(COLUNA_CNPJ)
			.append(" = '").append(escapar(dfeSequenceFrom.getCnpj()))
			.append("' AND ").append(COLUNA_MODELO)
				.append(" = ").append(dfeSequenceFrom.getModelo())
			.append(" AND ").append(COLUNA_PROXIMO_NUMERO)
				.append(" = ").append(dfeSequenceFrom.getProximoNumero())
			.append(" AND ").append(COLUNA_SERIE)
				.append(" = ").append(dfeSequenceFrom.getSerie())
			.append(" AND ").append(COLUNA_TIPO_AMBIENTE)
				.append(" = ").append(dfeSequenceFrom.getTipoAmbiente())
		;
		
		LOG.info("Atualizando registro '" + TABELA_DFE_SEQUENCE+"' de {" + dfeSequenceFrom + "} para {" + dfeSequenceTo + "}");
		int res = SQLiteServer.executeUpdate(sql.toString());
		LOG.debug(res + " linha(s) afetada(s) ");
	}
	
	/**
	 * Retornar todos os registros de numeros de Sequence da tabela
	 * 
	 * @return
	 * @throws SQLException 
	 */
	public synchronized List<DFeSequenceModel> getAll() throws SQLException {
		LOG.info("Obtendo todos os registros de '" + TABELA_DFE_SEQUENCE + "' (nao altera numeros)");
		String sql = "SELECT cnpj, serie, tipoAmbiente, modelo, proximoNumero, dataModificacao FROM dfe_sequence";
		
		List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
		if (CollectionUtils.isNotEmpty(result)) {
			List<DFeSequenceModel> list = new ArrayList<>();
			for (Map<String, Object> map : result) {
				String cnpj = (String) map.get("cnpj");
				Date dataModificacao = Data.asDate(map.get("dataModificacao"));
				Integer modelo = (Integer) map.get("modelo");
				Integer proximoNumero = (Integer) map.get("proximoNumero");
				Integer serie = (Integer) map.get("serie");
				Integer tipoAmbiente = (Integer) map.get("tipoAmbiente");
				list.add(new DFeSequenceModel(proximoNumero, serie, modelo, cnpj, tipoAmbiente, dataModificacao));
			}
			LOG.info("Retornando " + list.size() + " registros");
			return list;
		}
		LOG.info("Nenhum registro encontrado em '" + TABELA_DFE_SEQUENCE + "'");
		return null;
	}
	
	/**
	 * Retorna o proximo numero de Sequence a ser utilizado e incrementa a mesma
	 * 
	 * @param cnpj
	 * @param serie
	 * @param modelo
	 * @param tpAmb
	 * @return
	 * @throws SQLException 
	 */
	public synchronized DFeSequenceModel getNext(String cnpj, Integer serie, Integer modelo, Integer tpAmb) throws SQLException {
		// The read and the increment run under one instance lock, so two getNext calls cannot get
		// the same number. For example, a row holding 41 returns 41 and is left holding 42. If no
		// row exists, the method returns null and writes nothing. A SQLException from the
		// increment is thrown, so a number that was not reserved is never handed out.
		final SQLException[] falha = new SQLException[1];
		final DFeSequenceModel numero = get(cnpj, serie, modelo, tpAmb, s -> {
			try {
				updateNumero(s);
			} catch (SQLException e) {
				LOG.error(e);
				falha[0] = e;
			}
		});
		if (falha[0] != null) {
			throw falha[0];
		}
		return numero;
	}
	
	/**
	 * Get sem alterar o numero que vem do banco de dados.
	 * 
	 * @param cnpj
	 * @param serie
	 * @param modelo
	 * @param tpAmb
	 * @return
	 * @throws SQLException 
	 */
	public DFeSequenceModel get(String cnpj, Integer serie, Integer modelo, Integer tpAmb) throws SQLException {
		// Reads without taking the lock and never changes the stored number.
		return get(cnpj, serie, modelo, tpAmb, null);
	}
	
	/**
	 * Try to get Sequence Model by cnpj, serie, modelo and ambiente.
	 * If the registry exists in DB then return the Sequence Model, otherwise returns null.
	 * 
	 * If a consumer is given, it receives the Sequence Model with the numero incremented by 1.
	 * 
	 * @param cnpj
	 * @param serie
	 * @param modelo
	 * @param tpAmb
	 * @param c
	 * @return
	 * @throws SQLException 
	 */
	protected DFeSequenceModel get(String cnpj, Integer serie, Integer modelo, Integer tpAmb, Consumer<DFeSequenceModel> c) throws SQLException {
		// Only the first matching row is used. If proximoNumero is null, the proximoNumero + 1
		// step throws NullPointerException, but only when c is not null.
		LOG.info("Obtendo registro de '" + TABELA_DFE_SEQUENCE + "' por: cnpj '" + cnpj + "' | serie '" + serie + "' | modelo '" + modelo + "' | ambiente '" + tpAmb + "'");
		
		String sql = "SELECT proximoNumero, dataModificacao"
				+ " FROM " + TABELA_DFE_SEQUENCE
				+ " WHERE " + COLUNA_CNPJ + " = '" + escapar(cnpj)
				+ "' and " + COLUNA_SERIE + " = " + serie
				+ "  and " + COLUNA_TIPO_AMBIENTE + " = " + tpAmb
				+ "  and " + COLUNA_MODELO + " = " + modelo;
		
		List<Map<String, Object>> result = SQLiteServer.executeQuery(sql);
		if (CollectionUtils.isNotEmpty(result)) {
			Map<String, Object> m = result.get(0);
			Integer proximoNumero = (Integer) m.get(COLUNA_PROXIMO_NUMERO);
			Date dataModificacao = Data.asDate(m.get(COLUNA_DATA_MODIFICACAO));
			
			if(c != null) {
				// The consumer runs before the method returns, so under getNext the row already
				// holds proximoNumero + 1 when the caller gets its number.
				c.accept(new DFeSequenceModel(proximoNumero + 1, serie, modelo, cnpj, tpAmb, dataModificacao));
			}
			
			DFeSequenceModel dfeSequenceRetorno = new DFeSequenceModel(proximoNumero, serie, modelo, cnpj, tpAmb, dataModificacao);
			LOG.info("Retornando registro: " + dfeSequenceRetorno);
			
			return dfeSequenceRetorno;
		}
		
		LOG.info("Registro nao consta em '" + TABELA_DFE_SEQUENCE + "': cnpj '" + cnpj + "' | serie '" + serie + "' | modelo '" + modelo + "' | ambiente '" + tpAmb + "'");
		return null;

	}

	/**
	 * Verifica se o registro existe
	 * @param cnpj
	 * @param serie
	 * @param modelo
	 * @param tipoAmbiente
	 * @return
	 * @throws SQLException
	 */
	public synchronized boolean exists(String cnpj, Integer serie, Integer modelo, Integer tipoAmbiente) throws SQLException {
		LOG.info("Verificando se existe registro de '" + TABELA_DFE_SEQUENCE + "' por: cnpj '" + cnpj + "' | serie '" + serie + "' | modelo '" + modelo + "' | ambiente '" + tipoAmbiente + "'");
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT 1 FROM ").append(TABELA_DFE_SEQUENCE);
		sql.append(" WHERE ").append(COLUNA_CNPJ)
			.append(" = '").append(escapar(cnpj)).append("' and ");
		sql.append(COLUNA_SERIE)
			.append(" = ").append(serie).append("   and ");
		sql.append(COLUNA_TIPO_AMBIENTE)
			.append(" = ").append(tipoAmbiente).append("  and ");
		sql.append(COLUNA_MODELO)
			.append(" = ").append(modelo);
		
		List<Map<String, Object>> result = SQLiteServer.executeQuery(sql.toString());
		if(CollectionUtils.isEmpty(result)) {
			LOG.info("Registro nao existe: cnpj '" + cnpj + "' | serie '" + serie + "' | modelo '" + modelo + "' | ambiente '" + tipoAmbiente + "'");
			return false;
		} else {
			LOG.info("O registro existe: cnpj '" + cnpj + "' | serie '" + serie + "' | modelo '" + modelo + "' | ambiente '" + tipoAmbiente + "'");
			return true;
		}
	}
	
	/**
	 * Essa operacao exclui todos os registros de numeros de Sequence e
	 * reinsere com os dados passados pelo aplicativo.
	 * 
	 * @param lista
	 * @throws SQLException 
	 */
	public synchronized void reinicializa(List<DFeSequenceModel> lista) throws SQLException {
		LOG.info("Excluindo todos os registros de '" + TABELA_DFE_SEQUENCE + "' para atualiza-los");
		deleteAll();
		
		if (CollectionUtils.isEmpty(lista)) {
			LOG.info("Nenhum item a inserir/atualizar");
			return;
		}
		
		// MONTA QUERY SQL PARA INSERIR OS VALORES 
		LOG.info("Inserindo " + lista.size() + " novos registros em '" + TABELA_DFE_SEQUENCE + "' (nao incrementa numeros)");
		StringBuilder sql = new StringBuilder()
				.append(" INSERT INTO ").append(TABELA_DFE_SEQUENCE).append(" (")
					.append(COLUNA_CNPJ).append(", ")
					.append(COLUNA_DATA_MODIFICACAO).append(", ")
					.append(COLUNA_MODELO).append(", ")
					.append(COLUNA_PROXIMO_NUMERO).append(", ")
					.append(COLUNA_SERIE).append(", ")
					.append(COLUNA_TIPO_AMBIENTE).append(") ");
		
		// All items go into one INSERT ... SELECT ... UNION ALL SELECT ... statement. Two items
		// give INSERT INTO dfe_sequence (...) SELECT ... UNION ALL SELECT .... INSERT ... SELECT
		// maps values by position, not by the AS aliases, so each SELECT must keep the order of
		// the column list.
		boolean addUnionAll = false;
		for (DFeSequenceModel d : lista) {
			// This sets the date on the caller's list items.
			if (d.getDataModificacao() == null) {
				d.setDataModificacao(new Date());
			}
			
			if (addUnionAll) {
				sql.append(" UNION ALL ");
			} else {
				addUnionAll = true;
			}
			
			sql.append(" SELECT '").append(escapar(d.getCnpj())).append("' ")
					.append("AS '").append(COLUNA_CNPJ).append("', ")
					.append("'").append(d.getDataModificacaoTimestamp()).append("' ")
					.append("AS '").append(COLUNA_DATA_MODIFICACAO).append("', ")
					.append(d.getModelo())
					.append(" AS '").append(COLUNA_MODELO).append("', ")
					.append(d.getProximoNumero())
					.append(" AS '").append(COLUNA_PROXIMO_NUMERO).append("', ")
					.append(d.getSerie())
					.append(" AS '").append(COLUNA_SERIE).append("', ")
					.append(d.getTipoAmbiente())
					.append(" AS '").append(COLUNA_TIPO_AMBIENTE).append("' ");
		}
		
		int res = SQLiteServer.executeUpdate(sql.toString());
		LOG.debug(res + " linha(s) afetada(s) ");
	}
	
	/**
	 * Not synchronized, so it can run while getNext holds the lock.
	 */
	public void delete(String cnpj, Integer modelo, Integer serie, Integer tipoAmbiente) throws SQLException {
		LOG.info("Excluindo registro de '" + TABELA_DFE_SEQUENCE + "': cnpj '" + cnpj + "' | modelo '" + modelo + "' | serie '" + serie + "' | ambiente '" + tipoAmbiente + "'");

		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(TABELA_DFE_SEQUENCE);
		sql.append(" WHERE ").append(COLUNA_CNPJ)
			.append(" = '").append(escapar(cnpj)).append("' and ");
		sql.append(COLUNA_SERIE)
			.append(" = ").append(serie).append("     and ");
		sql.append(COLUNA_MODELO)
			.append(" = ").append(modelo).append("     and ");
		sql.append(COLUNA_TIPO_AMBIENTE)
			.append(" = ").append(tipoAmbiente);
		
		int res = SQLiteServer.executeUpdate(sql.toString());
		LOG.debug(res + " linha(s) afetada(s) ");
	}
	
	/**
	 * Atualiza o proximo numero de Sequence do registro correspondente ao modelo informado.
	 * 
	 * @param sequenceModel
	 * @throws SQLException 
	 */
	private synchronized void updateNumero(DFeSequenceModel sequenceModel) throws SQLException {
		updateNumero(sequenceModel.getCnpj(), sequenceModel.getSerie(), sequenceModel.getModelo(), sequenceModel.getTipoAmbiente(), sequenceModel.getProximoNumero());
	}
	
	/**
	 * INTERNO
	 * 
	 * Esta operacao deve ser efetuada SINCRONIZADA seguida de um get, sinalizando que o numero deve ser incrementado.
	 * 
	 * @param cnpj
	 * @param serie
	 * @param modelo
	 * @param tipoAmbiente
	 * @param novoProximoNumero
	 * @throws SQLException 
	 */
	private synchronized void updateNumero(String cnpj, Integer serie, Integer modelo, Integer tipoAmbiente, Integer novoProximoNumero) throws SQLException { 
		LOG.info("Atualizando registro de '" + TABELA_DFE_SEQUENCE + "': cnpj '" + cnpj + "' | modelo '" + modelo + "' | serie '" + serie + "' | ambiente '" + tipoAmbiente + "' | novoProximoNumero '" + novoProximoNumero + "'");
		
		// MONTA QUERY SQL PARA ATUALIZAR OS VALORES
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(TABELA_DFE_SEQUENCE);
		// SQLite's CURRENT_TIMESTAMP is UTC text in the form YYYY-MM-DD HH:MM:SS, produced by the
		// database. create and update instead write the model's timestamp.
		sql.append(" SET ").append(COLUNA_PROXIMO_NUMERO).append(" = ").append(novoProximoNumero)
			.append(", ").append(COLUNA_DATA_MODIFICACAO).append(" = CURRENT_TIMESTAMP ");
		
		sql.append(" WHERE ").append(COLUNA_CNPJ)
			.append(" = '").append(escapar(cnpj)).append("' and ");
		sql.append(COLUNA_SERIE)
			.append(" = ").append(serie).append("     and ");
		sql.append(COLUNA_TIPO_AMBIENTE)
			.append(" = ").append(tipoAmbiente).append(" and ")
			.append(COLUNA_MODELO).append(" = ").append(modelo);
		
		int res = SQLiteServer.executeUpdate(sql.toString());
		LOG.debug(res + " linha(s) afetada(s) ");
	}
	
	private synchronized void deleteAll() throws SQLException {
		LOG.info("Excluindo todos os registros de '" + TABELA_DFE_SEQUENCE + "'!");
		String sql = "delete from dfe_sequence";
		int res = SQLiteServer.executeUpdate(sql);
		LOG.debug(res + " linha(s) afetada(s) ");
	}
	
	/**
	 * Doubles single quotes so the value stays a single SQL string literal. A null value is
	 * returned as null.
	 */
	private static String escapar(Object valor) {
		return valor == null ? null : valor.toString().replace("'", "''");
	}
	
}
