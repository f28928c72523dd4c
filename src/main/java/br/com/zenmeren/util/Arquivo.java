package br.com.zenmeren.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Utilitarios de arquivos.
 */
public final class Arquivo {

	private Arquivo() {
	}

	/**
	 * Returns the files (not the folders) directly inside the folder, in name order. A folder that
	 * does not exist or cannot be read gives an empty list.
	 */
	public static List<File> listarArquivosDaPasta(final File pasta) {
		final File[] arquivos = pasta.listFiles(File::isFile);
		final List<File> lista = arquivos == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arquivos));
		lista.sort(Comparator.comparing(File::getName));
		return lista;
	}
}
