package br.com.zenmeren.localdatabase.retry;

/**
 * Objeto de resposta quee a funcão que está sendo executado deve retornar.
 * @param <O> obrigatótrio
 * @param <E> obrigatorio
 */
public class RetryResponse<O, E extends Exception> {
	/**
	 * O objeto a ser retornado após
	 */
	private O response;
	/**
	 * Desconsiderar caso não tenha ocorrido nenhuma exceção
	 */
	private E exception;

	public O getResponse() {
		return response;
	}

	public void setResponse(O response) {
		this.response = response;
	}

	public E getException() {
		return exception;
	}

	/**
	 * RetryUtils reads a null exception as success and returns the response. Any other value leads
	 * to another try or is thrown.
	 */
	public void setException(E exception) {
		this.exception = exception;
	}
}
