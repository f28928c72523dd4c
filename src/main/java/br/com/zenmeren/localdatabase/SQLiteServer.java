package br.com.zenmeren.localdatabase;

import br.com.zenmeren.localdatabase.exception.SqliteJournalException;
import br.com.zenmeren.util.Arquivo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.sqlite.SQLiteErrorCode;

public final class SQLiteServer {

	private static final Logger LOG = Logger.getLogger(SQLiteServer.class);

	private static final int VERSAO_INICIAL_DB = 0;
	
	private static final String JDBC_CLASS_STRING = "org.sqlite.JDBC";
	
	private static final String JDBC_PATH_STRING = "jdbc:sqlite:";
	
	private static final String NOME_ARQUIVO_BD = "localsqlite.db";
	
	private static final String NOME_ARQUIVO_BD_CORROMPIDO = NOME_ARQUIVO_BD + "_CORROMPIDO_";
	
	private static final String NOME_DIRETORIO_BD = "bdlocal";

	private static final String PATTERN_ARQUIVO_ATUALIZACAO = "/v_{0}.sql";
	
	private static final String PASTA_SCRIPTS_ATUALIZACAO = "/scripts_sqlite";

	private static final String SQL_VERIFICA_INTEGRIDADE_RESULTADO = "OK";

	private static final String SQL_VERIFICA_INTEGRIDADE = "pragma quick_check;";
	
	private static final String SUFIX_JOURNAL_FILE = "-journal";
	
	private static final String JOURNAL_CORRUPTED_FOLDER = "journal-files-corrupted";
	
	private static final int MAX_ARQUIVOS_JOURNAL = 10;
	
	private static final String FORMATO_DATA_HORA = "yyyyMMddHHmmssSSS";

	private static int qtdGetConnections = 0;

	private static String url;
	
	private static String pathToDbDir;
	
	private static String pathToDbFile;

	public static String getPathToDbFile() {
		return pathToDbFile;
	}
	
	private SQLiteServer() {
		// Para evitar que essa classe seja instanciada.
	}
	
	public static void inicializarDB(final String path) {
		//
		// Carrega driver do SQLite.
		//
		try {
			// A missing driver is only logged. The failure shows up at the first getConnection.
			Class.forName(JDBC_CLASS_STRING);
		}
		catch (final ClassNotFoundException ex) {
			LOG.error("Falha ao carregar driver do DB SQLite local", ex);
		}

		// A blank path puts the file in the working directory, with no bdlocal folder and an empty
		// pathToDbDir.
		if (StringUtils.isBlank(path)) {
			pathToDbDir = "";
			pathToDbFile = NOME_ARQUIVO_BD;
		} else {
			String auxFile = path;

			//
			// Caso o usuário não tenha informado uma barra ('/') no final do
			// caminho, coloco:
			//
			if (!auxFile.endsWith(File.separator)) {
				auxFile += File.separator;
			}
			
			pathToDbDir = auxFile;

			//
			// Caso o diretório onde fica o banco local não exista, já o crio:
			//
			auxFile += NOME_DIRETORIO_BD + File.separator;
			final File file = new File(auxFile);
			if (!file.exists()) {
				if (file.mkdirs()) {
					LOG.info("Criei o diretorio '" + auxFile + "' onde estara localizado o arquivo do banco");
				} else {
					LOG.error("Nao consegui criar o diretorio '" + auxFile + "'");
				}
			}

			//
			// Caminho completo da base:
			//
			pathToDbFile = auxFile + NOME_ARQUIVO_BD;
		}

		url = JDBC_PATH_STRING + pathToDbFile;

		try (Connection conn = getConnection()) {
            if (conn != null) {
                final DatabaseMetaData meta = conn.getMetaData();
                LOG.info("Inicializando SQLiteDB... Driver '" + meta.getDriverName() + "'...");
            }
        } catch (final SQLException ex) {
			LOG.error("Falha ao conectar-se com o DB SQLite local", ex);
		}

		//
		// Inicializa os esquemas.
		//
		inicializarSchema();

		LOG.info("O arquivo do banco SQLite esta localizado em '" + pathToDbFile + "'");

	}

	private static void inicializarSchema() {
		int versaoAtual = VERSAO_INICIAL_DB;
		InputStream input;
		String nomeArquivoVersao;
		// This applies /scripts_sqlite/v_N.sql for each version after the current one, in order,
		// and stops at the first missing resource. A script that fails aborts inicializarDB with
		// IllegalArgumentException.
		while (true) {
			// The version is read before each script: after a recovery the new file already holds
			// every version.
			versaoAtual = Math.max(versaoAtual, getVersaoAtual()) + 1;
			// Recupero conteúdo do arquivo com atualização
			nomeArquivoVersao = getNomeArquivoParaVersao(versaoAtual);
			input = SQLiteServer.class.getResourceAsStream(nomeArquivoVersao);
			if (input == null) {
				return;
			}

			try (InputStream script = input) {
				final String statements = IOUtils.toString(script, Charset.defaultCharset());
				// Executa a atualização. Verifica se foi OK
				final boolean resultadoUpdate = atualizarVersao(statements, versaoAtual);
				if (!resultadoUpdate) {
					throw new IllegalArgumentException(
							"Falha ao atualizar o SQLiteDB local para a versao > " + versaoAtual);
				}
			} catch (final IOException ex) {
				// A read failure skips this version, and the loop goes on to the next number.
				LOG.error("Falha ao conectar-se com o SQLiteDB local", ex);
			}
		}
	}

	private static String getNomeArquivoParaVersao(final int versao) {
		// Version 5 gives "/scripts_sqlite/v_5.sql".
		return MessageFormat.format(PASTA_SCRIPTS_ATUALIZACAO + PATTERN_ARQUIVO_ATUALIZACAO, versao);
	}

	public static synchronized int getVersaoAtual() {
		final String query = "select max(versao) from versao_db";
		int versao = VERSAO_INICIAL_DB;
		// Any SQLException, including a missing versao_db table, yields 0. An empty table also
		// gives 0, because getInt returns 0 for the SQL NULL from max.
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(query); ResultSet rs = ps.executeQuery();) {
			rs.next();
			versao = rs.getInt(1);
		} catch (final SQLException ex) {
			// se tabela versao_db ainda não existe, o banco está do zero
			LOG.info("Banco local SQLite nao encontrado, criando do zero...");
		}

		//
		// Ao retornar a versão '0' então o DB será criado:
		//
		return versao;
	}

	private static boolean atualizarVersao(final String statement, final int novaVersao) {
		try {
			// A prepared statement runs only the first statement of its text, so each statement of
			// the script, ended by ';' at the end of a line, runs on its own.
			for (final String sql : statement.split(";\\s*(\\R|$)")) {
				// -1: the file was corrupted and inicializarDB made a new one with every version.
				if (StringUtils.isNotBlank(sql) && executeUpdate(sql) < 0) {
					return true;
				}
			}
			// The script and the version row are separate autocommitted statements. If only the
			// insert fails, the script's changes stay and the version is not recorded.
			executeUpdate("insert into versao_db (versao) values (" + novaVersao + ");");
			return true;
		} catch (final SQLException ex) {
			LOG.error("Falha ao aplicar nova versao '" + novaVersao + "'", ex);
			return false;
		}
	}

	private static Connection getConnection() throws SQLException {
		try {
			verificarSeDataSourceFoiInicializado();
			final Connection conn = DriverManager.getConnection(url);
			// Each call runs in its own transaction. Nothing here spans several statements.
			conn.setAutoCommit(true);
			return conn;
		} catch (final SQLException e) {
			LOG.error(
					"Erro ao obter conexao SQLite apos " + (++qtdGetConnections) + " execucoes desde a inicializacao", e);
			throw e;
		}
	}

	public static synchronized List<Map<String, Object>> executeQuery(final String sql) throws SQLException {
		return executeQuery(sql, true);
	}

	public static synchronized List<Map<String, Object>> executeQuery(final String sql, final List<Object> params)
			throws SQLException {
		return executeQuery(sql, true, params);
	}

	public static synchronized List<Map<String, Object>> executeQuery(final String sql, final boolean retry)
			throws SQLException {
		return executeQuery(sql, retry, Collections.<Object>emptyList());
	}

	public static synchronized List<Map<String, Object>> executeQuery(final String sql, final boolean retry,
			final List<Object> params) throws SQLException {

		// Checked before opening the connection, so a database that is uninitialized or being
		// recovered raises IllegalStateException. That never enters the SQLException recovery
		// below.
		verificarSeDataSourceFoiInicializado();

		try (Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);) {
			setParams(ps, params);
			try (ResultSet rs = ps.executeQuery();) {
				final List<Map<String, Object>> resultList = new ArrayList<>();
				final ResultSetMetaData metaData = rs.getMetaData();
				final int columnCount = metaData.getColumnCount();
				while (rs.next()) {
					final Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= columnCount; i++) {
						// Rows are keyed by column name. If two columns share a name, the later
						// one overwrites the earlier.
						row.put(metaData.getColumnName(i), rs.getObject(i));
					}
					resultList.add(row);
				}
				return resultList;
			} 
		} catch (final SQLException ex) {
			// Corruption is checked before journal files. Recovery replaces the whole file, which
			// makes journal handling pointless for that call.
			if (tratarBancoCorrompido())
			{
				LOG.warn("Ocorreu SQLException ao executar query no banco local mas foi porque ele estava corrompido, nao vou concluir minha operacao porque o banco foi reinicializado mas o erro foi contornado e esta tudo certo...");
				// A null result means the query was not run because the database was recreated.
				// Callers must handle null rather than an empty list.
				return null;
			}
			else
			{
				// if we could handle journal files cases and must retry execution, we will retry that.
				if(tratarArquivosJournal() && retry)
				{
					LOG.info("Vou tentar executar a transação novamente.");
					List<Map<String, Object>> transacao = executeQuery(sql, false, params);
					LOG.info("A transação foi executada com sucesso.");
					return transacao;
				}
				
				// if it could not handle, throws the error.
				// else, if it should not retry, throws the error too.
				LOG.warn("Ocorreu SQLException ao executar query no banco local e nao foi porque o banco esta corrompido, nao consigo tratar, vou lancar a excecao para que seja tratada mais pra frente...", ex);
				throw ex;
			}        			
		} 
	}

	public static synchronized int executeUpdate(final String sql) throws SQLException {
		return executeUpdate(sql, true);
	}

	public static synchronized int executeUpdate(final String sql, final List<Object> params) throws SQLException {
		return executeUpdate(sql, true, params);
	}

	public static synchronized int executeUpdate(final String sql, final boolean retry) throws SQLException {
		return executeUpdate(sql, retry, Collections.<Object>emptyList());
	}

	public static synchronized int executeUpdate(final String sql, final boolean retry, final List<Object> params)
			throws SQLException {

		verificarSeDataSourceFoiInicializado();

		try (Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(sql);) 
			{
			setParams(ps, params);
			return ps.executeUpdate();
		} catch (final SQLException ex) {
			if (tratarBancoCorrompido())
			{
				LOG.warn("Ocorreu SQLException ao executar update no banco local mas foi porque ele estava corrompido, nao vou concluir minha operacao porque o banco foi reinicializado mas o erro foi contornado e esta tudo certo...");
				// -1 means the statement was not run because the database was recreated, not that
				// zero rows were affected.
				return -1;
			}
			else
			{
				// if we could handle journal files cases and must retry execution, we will retry that.
				if(tratarArquivosJournal() && retry)
				{
					LOG.info("Vou tentar executar a transação novamente.");
					int retorno = executeUpdate(sql, false, params);
					LOG.info("A transação foi executada com sucesso.");
					return retorno;
				}
				
				// if it could not handle, throws the error.
				// else if it should not retry, throws the error too.
				LOG.warn("Ocorreu SQLException ao executar update no banco local e nao foi porque o banco esta corrompido, nao consigo tratar, vou lancar a excecao para que seja tratada mais pra frente...", ex);
				throw ex;
			}        			
		} 
	}
	
	public static boolean tratarBancoCorrompido()
	{
		// All three fields are set only after inicializarDB has run. Before that, no recovery is
		// attempted.
		if(url != null && pathToDbFile != null &&  pathToDbDir != null)
		{
				
			LOG.info("PARECE QUE O ARQUIVO DO BANCO LOCAL SE CORROMPEU! Vou tentar tratar esse problema agora...");

			
			// É comum que erros por banco inexistente também gerem SQLException com mensagem diferente do que será verificado na rotina abaixo.
			// Além disso, no caso de banco corrompido (= vai validar) porém a aplicaçao morreu entre criar o diretorio e a base, no caso de inicializar
			// um novo banco PRECISO que marque a integridade como OK, senão também não vai funcionar nunca. Desta forma, 
			// a verificação de integridade também funciona como verificação se o banco já existe. 
			if(validarIntegridadeBanco())
			{
				LOG.info("FOI ALARME FALSO: Verifiquei que o banco na verdade NAO ESTA CORROMPIDO, o possivel erro ocorrido foi causado por outro motivo. Nenhuma acao sera tomada quanto a isso e vou deixar que esse erro passe pra frente!");
				return false;
			}
	
			// Impossibilito conexões aqui pra nenhuma outra thread acessar o arquivo!
			// Sei que todos chamam url SEMPRE de dentro de sincronizações então não haverá deadlock.
			url = null;
			
			final String nomeArquivoCorrompido = criarNomeArquivoCorrompido();
	
			final File arquivoCorrompido = new File(pathToDbFile);
	
			//
			// Verifica se o arquivo do banco existe:
			//
			if (!arquivoCorrompido.exists())
			{
				LOG.info("Verifiquei que o arquivo do banco nao existe mais em '" + pathToDbFile + "'. Vou só inicializar novo banco...");
			}
			else
			{
				//
				// Caso ele exista, tenta primeiro renomeá-lo para ser analisado
				// posteriormente.
				// Como é um banco normal de SQLite, não tem problema algum da gente pular
				// essa parte não tendo esse arquivo.
				//
				final File arquivoCorrompidoRenomeado = new File(arquivoCorrompido.getParentFile(), nomeArquivoCorrompido);
	
				if (arquivoCorrompido.renameTo(arquivoCorrompidoRenomeado)) {
	
					LOG.info("O arquivo corrompido foi renomeado para '" + nomeArquivoCorrompido + "'...");
	
				} else {
	
					LOG.warn("Nao consegui renomear o arquivo corrompido para '" + nomeArquivoCorrompido + "'. "
							+ "Vou ter que tentar exclui-lo!");
	
					//
					// Tenta excluir o banco corrompido e criar um novo:
					//
					if (arquivoCorrompido.delete()) {
	
						LOG.info(
								"O arquivo corrompido do banco local foi excluido com sucesso. Vou criar um novo...");
	
					} else {
	
	
						LOG.warn(
								"Nao consegui renomear e nem excluir o arquivo corrompido! Vou tentar criar novo banco assim mesmo...");
	
					}
	
				}
			}
			
			// pathToDbDir already ends with the separator, so it is not appended twice. The new
			// file has no versao_db table, so every script runs again from version 1.
			inicializarDB(pathToDbDir);
					
			LOG.info("Banco SQLite criado novamente do zero. Tudo pronto!");
			
			return true;
		}
		else
		{
			LOG.warn("O metodo que trata banco corrompido foi chamado mas parece que o banco ainda nao foi corretamente inicializado!! Nao vou fazer nada... (" + url + " | " + pathToDbDir + " | " + pathToDbFile + ")");
			return false;
		}
	}
	
	public static synchronized boolean validarIntegridadeBanco() {

		String resultado;
		try (Connection conn = getConnection();
			PreparedStatement ps = conn.prepareStatement(SQL_VERIFICA_INTEGRIDADE);
			ResultSet result = ps.executeQuery();) 
		{
			resultado = result.next() ? result.getString(1) : null;
			// quick_check reports a healthy database as a single "ok" row, which is upper-cased to
			// match. Any other first row, no row or an exception counts as corrupted, except a busy or
			// locked file, which another connection holds and is not corrupted.
			return resultado != null && resultado.toUpperCase().equals(SQL_VERIFICA_INTEGRIDADE_RESULTADO);
		}  catch (final Exception e) {			
			final int codigo = e instanceof SQLException ? ((SQLException) e).getErrorCode() & 0xff : 0;
			return codigo == SQLiteErrorCode.SQLITE_BUSY.code || codigo == SQLiteErrorCode.SQLITE_LOCKED.code;
		}

	}

	private static String criarNomeArquivoCorrompido() {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMATO_DATA_HORA);
		// The name ends with a 17-digit millisecond timestamp, so repeated recoveries do not
		// collide.
		String data = simpleDateFormat.format(new Date());		
		return NOME_ARQUIVO_BD_CORROMPIDO + data;
	}

	private static void verificarSeDataSourceFoiInicializado() {
		if (url == null) {
			throw new IllegalStateException("O DB precisa ser corretamente inicializado.");
		}
	}
	
	/**
	 * Move os arquivos '-journal' deixados por transações interrompidas para uma
	 * pasta separada, mantendo no máximo {@value #MAX_ARQUIVOS_JOURNAL} deles.
	 */
	public static synchronized boolean tratarArquivosJournal() {

		LOG.info("Vou verificar se existe alguma transação corrompida checando a existencia de arquivos '" + SUFIX_JOURNAL_FILE + "'.");

		// Para não conseguirem tocar no banco e corrompê-lo novamente
		// antes de apagar os arquivos.
		final String tempUrl = url;
		url = null;

		try {
			
			// With a blank base path the file has no parent directory. The exception that follows
			// is caught below, so the method returns false.
			final File folderPath = new File(pathToDbFile).getParentFile();

			File[] journalFiles = folderPath.listFiles(
					(d, name) -> name.endsWith(SUFIX_JOURNAL_FILE)
			);

			if (journalFiles == null || journalFiles.length == 0)
			{
				// This exception only carries the "nothing to do" case to the catch, which turns
				// it into a false return.
				throw new SqliteJournalException("Não existem arquivos '" + SUFIX_JOURNAL_FILE + "', o possivel erro ocorrido foi causado por outro motivo. Nenhuma acao sera tomada quanto a isso e vou deixar que esse erro passe pra frente!");
			}
			
			LOG.info("Existe(m) " + journalFiles.length + " arquivo(s) '" + SUFIX_JOURNAL_FILE + "', vou "
					+ "move-lo(s) para a pasta '" + JOURNAL_CORRUPTED_FOLDER + "' e reinicar o banco.");

			// The folder goes next to bdlocal, in pathToDbDir, not inside the database directory.
			File journalFolder = criarPastaJournal(folderPath.getParentFile());

			moverArquivosJournal(journalFolder, journalFiles);
			
			LOG.info("Todos os arquivos '" + SUFIX_JOURNAL_FILE + "' foram movidos com sucesso, "
					+ "provavelmente o problema foi resolvido.");
			
			apagarAquivosJournalExcedentes(journalFolder);
		}
		catch (final Exception e) 
		{
			url = tempUrl;
			LOG.info(e.getMessage());
			return false;
		}
		
		url = tempUrl;
		return true;
	}
	
	private static File criarPastaJournal(final File base)
	{
		File journalFolder = new File(base, JOURNAL_CORRUPTED_FOLDER);
		
		if ( !journalFolder.exists() ) {
			LOG.info("Criando a pasta " + JOURNAL_CORRUPTED_FOLDER + "...");
			if (!journalFolder.mkdir()) {
				throw new SqliteJournalException("Não consegui criar a pasta " + JOURNAL_CORRUPTED_FOLDER 
						+ ", vou para o processo.");
			}
		}
		
		return journalFolder;
	}
	
	private static void moverArquivosJournal(final File journalFolder, final File[] journalFiles)
	{
		for (int i = 0; i < journalFiles.length; i++) {
			File file = journalFiles[i];
			
			// The name becomes, for example, localsqlite.db-journal-<millis>-1. The index keeps
			// names distinct when several files are moved in the same millisecond.
			String newName = file.getName() + "-" + System.currentTimeMillis() + "-" + (i + 1);
			
			// One failed move stops the loop. Files already moved stay moved, and the caller
			// returns false.
			if ( !file.renameTo( new File(journalFolder, newName) ) ) {
				throw new SqliteJournalException("Não consegui mover o aquivo " + file.getName()
						+ " para " + JOURNAL_CORRUPTED_FOLDER + " vou parar o processo.");
			}
		}
	}
	
	private static void apagarAquivosJournalExcedentes(File journalFolder)
	{
		List<File> files = Arquivo.listarArquivosDaPasta(journalFolder);
		
		if(files.size() > MAX_ARQUIVOS_JOURNAL)
		{
			LOG.info("Apagando arquivos '" + SUFIX_JOURNAL_FILE + "' acumulados...");
			// With 13 files, the first 3 in list order are deleted and 10 are kept.
			List<File> outdates = files.subList(0, files.size() - MAX_ARQUIVOS_JOURNAL);
			
			for (final File outdate : outdates)
				apagarAquivoJournal(outdate.toPath());
		}
	}
	
	private static void apagarAquivoJournal(final Path filePath) 
	{
		try {
			
			Files.deleteIfExists(filePath);
			
		} catch (IOException e) {
			// A delete failure is only logged, so the folder can grow past the limit.
			LOG.error("Não foi possível apagar o arquivo " + filePath.toAbsolutePath() + ", caso o "
					+ "erro persista verifique a pasta " + JOURNAL_CORRUPTED_FOLDER + ", pois os "
					+ "arquivos podem estar acumulando. O máximo esperado são " + MAX_ARQUIVOS_JOURNAL, e);
		}
	}
	
	private static void setParams(PreparedStatement ps, List<Object> params) throws SQLException {
		for(int i = 0; i < params.size() ;i++) {
			// JDBC parameter indexes start at 1.
			ps.setObject(i + 1, params.get(i));
		}
	}
	
	
}
