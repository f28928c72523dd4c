/*
 * Runs a supplier that reports failure by returning a RetryResponse with its exception set rather
 * than by throwing. It repeats the call after a fixed pause until one call succeeds or the retries
 * run out, then rethrows the last exception.
 */
package br.com.zenmeren.localdatabase.retry;

import java.util.function.Supplier;

import org.apache.log4j.Logger;

public class RetryUtils {

	public static final int DEFAULT_ATTEMPTS = 3;
	public static final int DEFAULT_INTERVAL_MS = 1000;
	private static final Logger LOG = Logger.getLogger(RetryUtils.class);

	private RetryUtils() {
	}

	public static <B, E extends Exception> B tryWithInterval(Supplier<RetryResponse<B, E>> supplier) throws E {
		return tryWithInterval(supplier, DEFAULT_ATTEMPTS, DEFAULT_INTERVAL_MS);
	}

	public static <B, E extends Exception> B tryWithInterval(Supplier<RetryResponse<B, E>> supplier, int attempts,
			long intervalMs) throws E {
		// The bound is inclusive, so the supplier runs up to attempts + 1 times: with the default
		// 3, that is one call plus three retries and at most three sleeps. A negative count skips
		// the loop and returns null.
		for (int i = 0; i <= attempts; i++) {
			RetryResponse<B, E> response = supplier.get();

			if (response.getException() == null) {
				LOG.info("Sucesso na tentativa.");
				return response.getResponse();
			}

			if (i == attempts) {
				throw response.getException();
			}

			String msg = new StringBuilder("Tentando novamente (").append(i + 1).append(" de ").append(attempts)
					.append(" tentativas)").toString();
			LOG.error(msg, response.getException());

			sleep(intervalMs);
		}

		return null;
	}

	private static void sleep(long millis) {
		if (millis == 0) {
			return;
		}

		LOG.info(new StringBuilder("Thread irá esperar ").append(millis).append(" ms, antes da próxima tentativa.")
				.toString());

		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LOG.error("Não foi possível colocar a thread em espera", e);
			// With the interrupt flag restored, every later Thread.sleep fails at once, so the
			// remaining retries run without waiting.
			Thread.currentThread().interrupt();
		}
	}

}
