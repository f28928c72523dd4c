/*
 * Checks how the database server starts and recovers, each test on its own empty temporary folder.
 * Starting creates bdlocal/localsqlite.db and applies each versioned script resource once. A
 * corrupted file is renamed and rebuilt, while a file locked by another connection is not taken
 * for corrupted. Stray journal files are moved aside, keeping ten, and plain SQL errors reach the
 * caller.
 */
package br.com.zenmeren.localdatabase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.localdatabase.repository.DFeSequenceRepository;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLiteServerTest {

	@TempDir
	Path pasta;

	/**
	 * Counts consecutive script resources from v_1.sql upward and stops at the first gap. With v_1
	 * to v_12 present and no v_13, it returns 12.
	 */
	private static int ultimaVersao() {
		int versao = 0;
		while (SQLiteServer.class.getResource("/scripts_sqlite/v_" + (versao + 1) + ".sql") != null) {
			versao++;
		}
		return versao;
	}

	/**
	 * The count comes back as an Object and is compared with an int, so the assertion relies on
	 * the driver returning an Integer for count(*).
	 */
	private static Object quantidadeVersoes() throws SQLException {
		return SQLiteServer.executeQuery("select count(*) as n from versao_db").get(0).get("n");
	}

	@Test
	void inicializarAplicaCadaScriptUmaVez() throws Exception {
		SQLiteServer.inicializarDB(pasta.toString());

		assertTrue(pasta.resolve("bdlocal/localsqlite.db").toFile().isFile());
		assertTrue(ultimaVersao() > 0);
		assertEquals(ultimaVersao(), SQLiteServer.getVersaoAtual());
		// The test script v_12.sql holds two statements; both run.
		assertEquals(2, SQLiteServer.executeQuery(
				"select count(*) as n from sqlite_master where name in ('teste_script_a', 'teste_script_b')").get(0).get("n"));

		// A second start on the same folder must record no version twice, so versao_db still has
		// one row per script.
		SQLiteServer.inicializarDB(pasta.toString());
		assertEquals(ultimaVersao(), quantidadeVersoes());
	}

	@Test
	void bancoCorrompidoEhRenomeadoERecriado() throws Exception {
		SQLiteServer.inicializarDB(pasta.toString());
		Path banco = pasta.resolve("bdlocal/localsqlite.db");
		// Overwrites the database with 4096 bytes of 'x', which no longer form a valid SQLite
		// file.
		byte[] lixo = new byte[4096];
		Arrays.fill(lixo, (byte) 'x');
		Files.write(banco, lixo);

		// The call that met the corrupted file is not run again: it gives null.
		assertNull(DFeSequenceRepository.getInstance().getAll());

		// The bad file is kept under a name ending in _CORROMPIDO_ and 17 digits. A new database
		// at the latest version takes its place, empty, so the lookup on the next line finds
		// nothing.
		String[] nomes = banco.getParent().toFile().list();
		assertTrue(Arrays.stream(nomes).anyMatch(n -> n.matches("localsqlite\\.db_CORROMPIDO_\\d{17}")),
				Arrays.toString(nomes));
		assertEquals(ultimaVersao(), SQLiteServer.getVersaoAtual());
		assertFalse(DFeSequenceRepository.getInstance().exists("1", 1, 59, 1));

		// A file found corrupted at start is replaced the same way, and the start goes on.
		Files.write(banco, lixo);
		SQLiteServer.inicializarDB(pasta.toString());
		// Two renamed corrupted copies plus the new database make three entries.
		assertEquals(3, banco.getParent().toFile().list().length);
		assertEquals(ultimaVersao(), quantidadeVersoes());
	}

	/**
	 * Holds an exclusive transaction from a second connection. The repository call must then fail
	 * with SQLException instead of triggering the rename-and-rebuild path, so the file and its row
	 * survive.
	 */
	@Test
	void bancoTravadoPorOutraConexaoNaoEhTomadoPorCorrompido() throws Exception {
		SQLiteServer.inicializarDB(pasta.toString());
		DFeSequenceRepository.getInstance().create(new DFeSequenceModel(41, 1, 59, "1", 1));

		// Opens the very file the server uses, through getPathToDbFile.
		try (Connection outra = DriverManager.getConnection("jdbc:sqlite:" + SQLiteServer.getPathToDbFile());
				Statement statement = outra.createStatement()) {
			statement.execute("begin exclusive");
			assertThrows(SQLException.class, () -> DFeSequenceRepository.getInstance().getAll());
			statement.execute("rollback");
		}

		assertEquals(1, pasta.resolve("bdlocal").toFile().list().length);
		assertTrue(DFeSequenceRepository.getInstance().exists("1", 1, 59, 1));
	}

	@Test
	void arquivosJournalSaoMovidosMantendoDez() throws Exception {
		SQLiteServer.inicializarDB(pasta.toString());
		// With no journal file present there is nothing to handle, so the call returns false.
		assertFalse(SQLiteServer.tratarArquivosJournal());

		File movidos = pasta.resolve("journal-files-corrupted").toFile();
		assertTrue(movidos.mkdir());
		// Pre-fills the folder with eleven moved journals named 1000000000010-1 through
		// 1000000000020-1.
		for (int i = 0; i < 11; i++) {
			assertTrue(new File(movidos, "localsqlite.db-journal-10000000000" + (10 + i) + "-1").createNewFile());
		}
		Path journal = pasta.resolve("bdlocal/localsqlite.db-journal");
		Files.createFile(journal);

		// Moving bdlocal/localsqlite.db-journal makes twelve files, and the two lowest names, 010
		// and 011, are removed. So the first remaining name is 012, and the last is the newly
		// moved file, whose 13-digit name sorts after 020.
		assertTrue(SQLiteServer.tratarArquivosJournal());

		assertFalse(Files.exists(journal));
		List<String> restantes = Arrays.stream(movidos.list()).sorted().collect(Collectors.toList());
		assertEquals(10, restantes.size());
		assertEquals("localsqlite.db-journal-1000000000012-1", restantes.get(0));
		assertTrue(restantes.get(9).matches("localsqlite\\.db-journal-\\d{13}-1"));
		assertFalse(SQLiteServer.tratarArquivosJournal());
		// The connection url is given back, so the database is usable again.
		assertEquals(ultimaVersao(), quantidadeVersoes());
	}

	/**
	 * No journal file exists here, so the errors are not swallowed and both query and update throw
	 * SQLException.
	 */
	@Test
	void erroDeSqlSemJournalChegaAoChamador() {
		SQLiteServer.inicializarDB(pasta.toString());

		assertThrows(SQLException.class, () -> SQLiteServer.executeQuery("select * from tabela_inexistente"));
		assertThrows(SQLException.class, () -> SQLiteServer.executeUpdate("delete from tabela_inexistente"));
	}
}
