/*
 * Tests RetryUtils.tryWithInterval with a supplier that fails a set number of times, recording
 * each exception in a shared list so each test can count the calls and check which exception
 * escapes.
 */
package br.com.zenmeren.localdatabase.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class RetryUtilsTest {

	/**
	 * Fails with a new exception on each of the first falhas calls, then answers "ok".
	 */
	private static Supplier<RetryResponse<String, Exception>> falhando(int falhas, List<Exception> lancadas) {
		return () -> {
			RetryResponse<String, Exception> resposta = new RetryResponse<>();
			// The list size serves as the call counter, so each test must pass in a new empty
			// list.
			if (lancadas.size() < falhas) {
				Exception erro = new Exception("falha " + (lancadas.size() + 1));
				lancadas.add(erro);
				resposta.setException(erro);
			} else {
				resposta.setResponse("ok");
			}
			return resposta;
		};
	}

	@Test
	void tentaDeNovoAteConseguir() throws Exception {
		List<Exception> lancadas = new ArrayList<>();
		// Two failures, then success on the third call; a zero interval keeps the test from
		// waiting.
		assertEquals("ok", RetryUtils.tryWithInterval(falhando(2, lancadas), 3, 0));
		assertEquals(2, lancadas.size());
	}

	@Test
	void lancaAUltimaFalhaDepoisDasTentativas() {
		List<Exception> lancadas = new ArrayList<>();
		Exception lancada = assertThrows(Exception.class,
				() -> RetryUtils.tryWithInterval(falhando(Integer.MAX_VALUE, lancadas), 2, 0));
		// Passing 2 yields three calls, a first try plus two retries, and the thrown exception is
		// the very instance recorded third.
		assertEquals(3, lancadas.size());
		assertSame(lancadas.get(2), lancada);
	}
}
