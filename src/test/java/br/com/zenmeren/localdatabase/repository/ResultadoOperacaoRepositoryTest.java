/*
 * Checks the stored operation results on one database opened once for the class. SAT results are
 * keyed by document number and also listed by access key. VFP-e results are keyed by document
 * number and tag. deletarRespostasExpiradas removes rows whose data is old, while fresher rows
 * stay.
 */
package br.com.zenmeren.localdatabase.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.ResultadoSat;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultadoOperacaoRepositoryTest {

	/**
	 * A date old enough that the expiry call deletes the row, as the asserts after it show.
	 */
	private static final String DATA_ANTIGA = "2000-01-01 00:00:00";

	@TempDir
	static Path pasta;

	@BeforeAll
	static void abrirBanco() {
		SQLiteServer.inicializarDB(pasta.toString());
	}

	/**
	 * Back-dates every row of the given table for one document, with the date and the document as
	 * bound parameters. The table name is joined into the SQL text, so only the test's own table
	 * constants go there.
	 */
	private static void envelhecer(String tabela, String numeroDocumento) throws Exception {
		SQLiteServer.executeUpdate("UPDATE " + tabela + " SET data = ? WHERE numeroDocumento = ?",
				Arrays.<Object>asList(DATA_ANTIGA, numeroDocumento));
	}

	@Test
	void resultadosSat() throws Exception {
		ResultadoSATRepository repositorio = ResultadoSATRepository.getInstance();
		// The response text holds apostrophes and must come back unchanged.
		repositorio.inserirResultadoOperacao(7, "CHAVE-1", "DOC-1", "resposta 'um'");
		repositorio.inserirResultadoOperacao(8, "CHAVE-1", "DOC-2", "resposta dois");

		ResultadoSat lido = repositorio.get("DOC-1");
		assertEquals("resposta 'um'", lido.getResposta());
		assertEquals("CHAVE-1", lido.getChaveAcesso());
		assertEquals(7, lido.getSessao());
		assertNotNull(lido.getDate());
		assertNull(repositorio.get("DOC-X"));
		assertTrue(repositorio.temRegistroDesteIdDocumento("DOC-1"));
		assertFalse(repositorio.temRegistroDesteIdDocumento("DOC-X"));
		assertEquals(2, repositorio.getResultadosOperacaoPorChaveAcesso("CHAVE-1").size());
		// With no match, the lookup by access key returns null, not an empty list.
		assertNull(repositorio.getResultadosOperacaoPorChaveAcesso("CHAVE-X"));

		repositorio.atualizarResultadoDeOperacao("DOC-1", "nova");
		assertEquals("nova", repositorio.get("DOC-1").getResposta());

		// Only DOC-1 is back-dated, so the expiry call removes it and keeps DOC-2.
		envelhecer("resposta_sat", "DOC-1");
		repositorio.deletarRespostasExpiradas();
		assertNull(repositorio.get("DOC-1"));
		assertNotNull(repositorio.get("DOC-2"));
	}

	@Test
	void resultadosVfpePorDocumentoETag() throws Exception {
		ResultadoVfpeRepository repositorio = ResultadoVfpeRepository.getInstance();
		repositorio.inserirResultadoOperacao(3, "DOC-1", "pagamento", "PAG");
		// The same document under a second tag: tag and document together pick a row.
		repositorio.inserirResultadoOperacao(3, "DOC-1", "status", "STATUS");
		repositorio.inserirResultadoOperacao(4, "DOC-2", "pagamento 2", "PAG");

		ResultadoSat lido = repositorio.get("DOC-1", "PAG");
		assertEquals("DOC-1", lido.getNumeroDocumento());
		assertEquals("pagamento", lido.getResposta());
		assertEquals(3, lido.getSessao());
		assertNotNull(lido.getDate());
		assertNull(repositorio.get("DOC-1", "OUTRA"));
		assertEquals("status", repositorio.getResultadoOperacao("DOC-1", "STATUS"));
		assertTrue(repositorio.temResultadoDeOperacaoAnterior("DOC-1", "PAG"));
		assertFalse(repositorio.temResultadoDeOperacaoAnterior("DOC-1", "OUTRA"));

		// Changes only the row with tag PAG; the STATUS row of the same document keeps its text.
		repositorio.atualizarResultadoDeOperacao("DOC-1", "pago", "PAG");
		assertEquals("pago", repositorio.getResultadoOperacao("DOC-1", "PAG"));
		assertEquals("status", repositorio.getResultadoOperacao("DOC-1", "STATUS"));

		// Back-dating by document touches both tags of DOC-1, while DOC-2 stays.
		envelhecer("resposta_vfpe", "DOC-1");
		repositorio.deletarRespostasExpiradas();
		assertNull(repositorio.getResultadoOperacao("DOC-1", "PAG"));
		assertEquals("pagamento 2", repositorio.getResultadoOperacao("DOC-2", "PAG"));
	}
}
