/*
 * Checks the document number sequences and their cache on one database shared by all three tests.
 * Sequences hand out numbers in order and can be read without being used. They can also be
 * updated, replaced as a whole and deleted, and a failed update must not use up a number. The
 * cache keeps numbers already handed out per orderId, and removes rows by exact key or by age.
 */
package br.com.zenmeren.localdatabase.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceCacheModel;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceModel;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DFeSequenceRepositoryTest {

	private static final String CNPJ = "11222333000181";

	@TempDir
	static Path pasta;

	@BeforeAll
	static void abrirBanco() {
		SQLiteServer.inicializarDB(pasta.toString());
	}

	@Test
	void entregaNumerosEmSequencia() throws Exception {
		DFeSequenceRepository repositorio = DFeSequenceRepository.getInstance();
		// A sequence starting at 41: getNext returns 41 and then 42, and get reads the next
		// number, 43, as often as asked without advancing it.
		repositorio.create(new DFeSequenceModel(41, 1, 59, CNPJ, 2));

		assertEquals(41, repositorio.getNext(CNPJ, 1, 59, 2).getProximoNumero());
		assertEquals(42, repositorio.getNext(CNPJ, 1, 59, 2).getProximoNumero());
		assertEquals(43, repositorio.get(CNPJ, 1, 59, 2).getProximoNumero());
		assertEquals(43, repositorio.get(CNPJ, 1, 59, 2).getProximoNumero());
		assertNotNull(repositorio.get(CNPJ, 1, 59, 2).getDataModificacao());
		// No sequence exists for that combination of values, so getNext returns null instead of
		// creating one.
		assertNull(repositorio.getNext(CNPJ, 2, 59, 2));
		assertTrue(repositorio.exists(CNPJ, 1, 59, 2));
		assertFalse(repositorio.exists(CNPJ, 1, 65, 2));

		// Replaces the stored sequence, found by the old model, with the new one, so the next
		// number becomes 100.
		repositorio.update(repositorio.get(CNPJ, 1, 59, 2), new DFeSequenceModel(100, 1, 59, CNPJ, 2));
		assertEquals(100, repositorio.get(CNPJ, 1, 59, 2).getProximoNumero());
		assertEquals(new DFeSequenceModel(100, 1, 59, CNPJ, 2), repositorio.getAll().get(0));
		assertNotEquals(new DFeSequenceModel(100, 1, 59, CNPJ, 2), new DFeSequenceModel());

		List<DFeSequenceModel> novos = Arrays.asList(new DFeSequenceModel(1, 2, 65, CNPJ, 1),
				new DFeSequenceModel(5, 3, 65, CNPJ, 1));
		// reinicializa replaces every stored row with the given list: the 100 row is gone, and
		// getAll returns exactly these two, in this order.
		repositorio.reinicializa(novos);
		assertEquals(novos, repositorio.getAll());

		// delete takes the second and third constructor values in swapped places compared with
		// exists. Here (65, 2) removes the model built as (1, 2, 65, CNPJ, 1) and leaves the one
		// with 3.
		repositorio.delete(CNPJ, 65, 2, 1);
		assertFalse(repositorio.exists(CNPJ, 2, 65, 1));
		assertTrue(repositorio.exists(CNPJ, 3, 65, 1));
	}

	@Test
	void numeroQueNaoFoiReservadoNaoEhEntregue() throws Exception {
		DFeSequenceRepository repositorio = DFeSequenceRepository.getInstance();
		repositorio.create(new DFeSequenceModel(7, 9, 55, CNPJ, 1));
		// The trigger aborts every update on dfe_sequence, so getNext cannot advance the number
		// and must throw.
		SQLiteServer.executeUpdate("create trigger sem_update before update on dfe_sequence begin select raise(abort, 'falha'); end");
		try {
			assertThrows(SQLException.class, () -> repositorio.getNext(CNPJ, 9, 55, 1));
		} finally {
			SQLiteServer.executeUpdate("drop trigger sem_update");
		}
		// The failed call did not use up 7: it is still the next number handed out.
		assertEquals(7, repositorio.getNext(CNPJ, 9, 55, 1).getProximoNumero());
		// Removes this test's row so it does not show up in another test's getAll.
		repositorio.delete(CNPJ, 55, 9, 1);
	}

	@Test
	void guardaNumerosEntreguesNoCache() throws Exception {
		DFeSequenceCacheRepository repositorio = DFeSequenceCacheRepository.getInstance();
		repositorio.create(new DFeSequenceCacheModel(7, "PEDIDO-1", 1, 59, CNPJ, 2));
		// createWithRetry stores the row just as create does; both rows are counted below.
		repositorio.createWithRetry(new DFeSequenceCacheModel(8, "PEDIDO-2", 1, 59, CNPJ, 2));

		DFeSequenceCacheModel lido = repositorio.find("PEDIDO-1", CNPJ, 59, 2);
		assertEquals(new DFeSequenceCacheModel(7, "PEDIDO-1", 1, 59, CNPJ, 2), lido);
		assertNotNull(lido.getData());
		// find matches on orderId, CNPJ, the model value and the last value, so 65 instead of 59
		// finds nothing.
		assertNull(repositorio.find("PEDIDO-1", CNPJ, 65, 2));
		assertEquals(2, repositorio.getAll().size());
		// An orderId that is only the start of others matches none of them.
		assertNull(repositorio.find("PEDIDO", CNPJ, 59, 2));
		// A delete with the prefix alone removes nothing, and both rows remain.
		repositorio.delete("PEDIDO", CNPJ, 59, 1, 2);
		assertEquals(2, repositorio.getAll().size());

		repositorio.delete("PEDIDO-1", CNPJ, 59, 1, 2);
		assertNull(repositorio.find("PEDIDO-1", CNPJ, 59, 2));
		assertNotNull(repositorio.find("PEDIDO-2", CNPJ, 59, 2));

		Date agora = new Date();
		// One row is 86,400,000 ms (one day) old and one is current. A cutoff 3,600,000 ms (one
		// hour) back removes only the older one.
		List<DFeSequenceCacheModel> novos = Arrays.asList(
				new DFeSequenceCacheModel(1, "ANTIGO", 1, 65, CNPJ, 1, new Date(agora.getTime() - 86_400_000L)),
				new DFeSequenceCacheModel(2, "RECENTE", 1, 65, CNPJ, 1, agora));
		repositorio.reinicializa(novos);
		assertEquals(novos, repositorio.getAll());

		repositorio.deleteWhereDataBefore(new Date(agora.getTime() - 3_600_000L));
		assertEquals(Arrays.asList(novos.get(1)), repositorio.getAll());
	}
}
