/*
 * Runs the library end to end against a real database folder: it opens or creates the database in
 * the folder given as the first argument, or in "exemplo-db" without one. It then takes two
 * numbers from a document number sequence and stores and reads back an issued CF-e. Finally it
 * inserts a calculation-engine configuration, an operation and an item, and reads the item in
 * force today. Each step needs inicializarDB to have run first.
 */
import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.dto.SatEmitido;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoConfiguracao;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItem;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoOperacao;
import br.com.zenmeren.localdatabase.repository.DFeSequenceRepository;
import br.com.zenmeren.localdatabase.repository.SATEmitidoRepository;
import br.com.zenmeren.localdatabase.repository.motorcalculo.MotorCalculoConfiguracaoRepository;
import br.com.zenmeren.localdatabase.repository.motorcalculo.MotorCalculoItemRepository;
import br.com.zenmeren.localdatabase.repository.motorcalculo.MotorCalculoOperacaoRepository;
import br.com.zenmeren.localdatabase.sequence.DFeSequenceModel;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

/**
 * Plays the caller of the library: opens the local database in the folder given as argument and
 * uses the repositories.
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		// Must come before any repository call, since every repository below works on the database
		// this opens.
		SQLiteServer.inicializarDB(args.length > 0 ? args[0] : "exemplo-db");

		// Numeracao de DF-e: cria a sequencia e pega dois numeros.
		DFeSequenceRepository sequencias = DFeSequenceRepository.getInstance();
		String cnpj = "11222333000181";
		// The sequence is created only when it is missing, so a second run on the same folder
		// keeps counting from where the last run stopped instead of starting again.
		if (!sequencias.exists(cnpj, 1, 59, 2)) {
			sequencias.create(new DFeSequenceModel(41, 1, 59, cnpj, 2));
		}
		// getNext hands out the current number and advances the stored one. A fresh sequence built
		// with 41 prints 41 and then 42 here.
		System.out.println("Numero: " + sequencias.getNext(cnpj, 1, 59, 2).getProximoNumero());
		System.out.println("Numero: " + sequencias.getNext(cnpj, 1, 59, 2).getProximoNumero());

		// CF-e emitido: grava e le de volta.
		String chave = "CFe35261211222333000181590000000410000001234";
		// The date is passed in the compact SAT text form and the total as text; get returns both
		// strings unchanged.
		SATEmitidoRepository.getInstance().persistir(chave, "QRCODE==", "20261217120000", "15.90", "12345678909");
		SatEmitido sat = SATEmitidoRepository.getInstance().get(chave);
		System.out.println("CF-e: " + sat.getChaveAcesso() + " total " + sat.getValorTotal() + " QR " + sat.getAssinaturaQrCode());

		// Motor de calculo: configuracao, operacao e item; le o item vigente.
		MotorCalculoConfiguracao configuracao = new MotorCalculoConfiguracao();
		// A new random id on each run, so every run adds its own configuration, operation and item
		// rows.
		configuracao.setId(UUID.randomUUID().toString());
		configuracao.setCreatedAt("2026-12-17 12:00:00");
		MotorCalculoConfiguracaoRepository configuracoes = new MotorCalculoConfiguracaoRepository();
		configuracoes.insert(configuracao);

		MotorCalculoOperacao operacao = new MotorCalculoOperacao();
		operacao.setId(UUID.randomUUID().toString());
		operacao.setOperacao("VENDA");
		// The operation is tied to the configuration by id, and the item below is tied only to the
		// operation.
		operacao.setConfiguracaoId(configuracao.getId());
		new MotorCalculoOperacaoRepository().insert(operacao);

		MotorCalculoItem item = new MotorCalculoItem();
		item.setId(UUID.randomUUID().toString());
		item.setOperacaoId(operacao.getId());
		item.setCodigoItem("ARROZ-5KG");
		item.setDescricao("Arroz tipo 1 5kg");
		item.setInicioValidade("2026-01-01");
		// Stored with its dots; getNcmOnlyNumber later prints 10063021.
		item.setNcm("1006.30.21");
		// Raw CST text; getCsticms drops the leading digit and the dot, so "0.00" prints as "00".
		item.setCstIcmsRaw("0.00");
		item.setAliquotaIcms(new BigDecimal("18.5"));
		MotorCalculoItemRepository itens = new MotorCalculoItemRepository();
		itens.insert(item);

		// findLast picks the configuration with the newest created_at. findCurrent reaches the
		// item through its operation's configuration id, which is why the operation insert above
		// is needed. It returns the item whose start of validity is the latest one not after
		// today, and null when today is before every start.
		MotorCalculoItem atual = itens.findCurrent(configuracoes.findLast().getId(),
				"ARROZ-5KG", LocalDate.now());
		System.out.println("Item: " + atual.getCodigoItem() + " - " + atual.getDescricao() + " | NCM "
				+ atual.getNcmOnlyNumber() + " | CST ICMS " + atual.getCsticms() + " | aliquota ICMS "
				+ atual.getAliquotaIcms() + " | tipo " + atual.getType());
	}
}
