/*
 * Runs contingency rows through one database shared by both tests, opened once for the class. It
 * saves rows, finds them by id and by file name, moves their retorno through AGUARDANDO,
 * AGUARDANDO_OFF and OFF, and checks when a file counts as already processed. The second test
 * covers only the retorno predicates, without the database.
 */
package br.com.zenmeren.localdatabase.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.ContingenciaIncremental;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContingenciaIncrementalRepositoryTest {

	@TempDir
	static Path pasta;

	@BeforeAll
	static void abrirBanco() {
		SQLiteServer.inicializarDB(pasta.toString());
	}

	/**
	 * Builds a row whose chaveNormal comes from the id, so "c1" gives "CHAVE-c1". The emitente
	 * holds an apostrophe, which must come back intact from the database.
	 */
	private static ContingenciaIncremental contingencia(String id, String nomeArquivo) {
		ContingenciaIncremental contingencia = new ContingenciaIncremental();
		contingencia.setId(id);
		contingencia.setChaveNormal("CHAVE-" + id);
		contingencia.setNomeArquivo(nomeArquivo);
		contingencia.setAmbiente(2);
		contingencia.setRetorno("AGUARDANDO");
		contingencia.setSerie(1);
		contingencia.setEmitente("O'Brien Ltda");
		return contingencia;
	}

	@Test
	void controlaContingenciaPorIdEArquivo() {
		ContingenciaIncrementalRepository repositorio = ContingenciaIncrementalRepository.getInstance();
		repositorio.salvar(contingencia("c1", "lote_77.xml"));
		repositorio.salvar(contingencia("c2", "outro.xml"));

		ContingenciaIncremental lida = repositorio.find("c1");
		assertEquals("CHAVE-c1", lida.getChaveNormal());
		assertEquals(2, lida.getAmbiente());
		assertEquals(1, lida.getSerie());
		assertEquals("O'Brien Ltda", lida.getEmitente());
		assertTrue(lida.isAguardando());
		assertNull(repositorio.find("nao-existe"));

		assertEquals(1, repositorio.findByNomeArquivo("lote_77.xml").size());
		// While the row is still AGUARDANDO, its file does not count as processed. Once the row is
		// OFF with an off key, it does.
		assertFalse(repositorio.existeProcessamentoAnteriorContingencia("lote_77.xml"));

		repositorio.atualizarStatus("c1", "AGUARDANDO_OFF");
		assertEquals("AGUARDANDO_OFF", repositorio.find("c1").getRetorno());

		// Sets retorno and chaveOff in one call. Both are read back below.
		repositorio.atualizarStatusAndChaveAcessoOff("c1", "OFF", "CHAVE-OFF-1");
		ContingenciaIncremental off = repositorio.find("c1");
		assertEquals("OFF", off.getRetorno());
		assertEquals("CHAVE-OFF-1", off.getChaveOff());
		assertTrue(repositorio.existeProcessamentoAnteriorContingencia("lote_77.xml"));
		assertFalse(repositorio.existeProcessamentoAnteriorContingencia("outro.xml"));
		// Only the same name counts: not a part of an earlier name, nor % or _ taken as wildcards.
		assertFalse(repositorio.existeProcessamentoAnteriorContingencia("77.xml"));
		assertFalse(repositorio.existeProcessamentoAnteriorContingencia("lote%.xml"));
	}

	@Test
	void situacaoDoRetorno() {
		ContingenciaIncremental contingencia = new ContingenciaIncremental();
		// Table of cases: isAguardando is true only for AGUARDANDO and AGUARDANDO_OFF.
		// isRetornoEntregue is true for AGUARDANDO_OFF, OFF and NORMAL. null and ERRO give false
		// for both.
		String[] retornos = { null, "AGUARDANDO", "AGUARDANDO_OFF", "OFF", "NORMAL", "ERRO" };
		boolean[] aguardando = { false, true, true, false, false, false };
		boolean[] entregue = { false, false, true, true, true, false };
		for (int i = 0; i < retornos.length; i++) {
			contingencia.setRetorno(retornos[i]);
			// One object is reused for every case, and the retorno value is the failure message,
			// so a failing case names itself.
			assertEquals(aguardando[i], contingencia.isAguardando(), retornos[i]);
			assertEquals(entregue[i], contingencia.isRetornoEntregue(), retornos[i]);
		}
	}
}
