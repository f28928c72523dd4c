/*
 * Checks that an issued CF-e is stored and read back field by field, and that excluirAntigos
 * removes rows dated before the cutoff from getDataExclusao while newer rows stay.
 */
package br.com.zenmeren.localdatabase.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.SatEmitido;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SATEmitidoRepositoryTest {

	@TempDir
	static Path pasta;

	@BeforeAll
	static void abrirBanco() {
		SQLiteServer.inicializarDB(pasta.toString());
	}

	@Test
	void persisteLeEExcluiAntigos() throws Exception {
		SATEmitidoRepository repositorio = SATEmitidoRepository.getInstance();
		repositorio.persistir("CFE-1", "QR==", "20261217101010", "15.90", "12345678909");
		// The recipient document may be null, and the row is still stored.
		repositorio.persistir("CFE-2", "QR2==", "20261217101011", "1.00", null);

		SatEmitido sat = repositorio.get("CFE-1");
		assertEquals("CFE-1", sat.getChaveAcesso());
		assertEquals("QR==", sat.getAssinaturaQrCode());
		assertEquals("20261217101010", sat.getDataNoFormatoSAT());
		assertEquals("15.90", sat.getValorTotal());
		assertEquals("12345678909", sat.getCnpjCNPJDest());
		assertNull(repositorio.get("CFE-X"));

		// A row dated the day before the cutoff goes; one from today stays.
		Date antesDoCorte = new Date(repositorio.getDataExclusao().getTime() - 86_400_000L);
		// Writes the date in the text form the database's date columns use, one day before the
		// cutoff, for CFE-1 only.
		SQLiteServer.executeUpdate("UPDATE sat_emitido SET data = ? WHERE chaveAcesso = ?",
				Arrays.<Object>asList(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(antesDoCorte), "CFE-1"));
		// CFE-1 now sits before the cutoff and is removed. CFE-2 keeps its date from when it was
		// stored and stays.
		repositorio.excluirAntigos();
		assertNull(repositorio.get("CFE-1"));
		assertNotNull(repositorio.get("CFE-2"));
	}
}
