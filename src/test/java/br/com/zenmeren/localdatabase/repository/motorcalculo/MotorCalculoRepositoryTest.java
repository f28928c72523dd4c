/*
 * Checks the calculation-engine repositories, each test on a new database in its own temporary
 * folder. It covers finding, listing and deleting configurations, issuers and operations. It also
 * covers how items and NCM rows in force on a date are found through their operation's
 * configuration, and that a 1000-item insert stores every row.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.zenmeren.localdatabase.SQLiteServer;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoConfiguracao;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoEmissor;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItem;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItemNcm;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItemNcmType;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoNcm;
import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoOperacao;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotorCalculoRepositoryTest {

	@TempDir
	Path pasta;

	@BeforeEach
	void abrirBanco() {
		SQLiteServer.inicializarDB(pasta.toString());
	}

	/**
	 * Maps models to one text field each, keeping list order, so that ids can be compared as
	 * lists.
	 */
	private static <M> List<String> valores(List<M> modelos, Function<M, String> valor) {
		return modelos.stream().map(valor).collect(Collectors.toList());
	}

	private static MotorCalculoConfiguracao configuracao(String id, String createdAt) {
		MotorCalculoConfiguracao configuracao = new MotorCalculoConfiguracao();
		configuracao.setId(id);
		configuracao.setCreatedAt(createdAt);
		return configuracao;
	}

	private static MotorCalculoEmissor emissor(String id, String configuracaoId) {
		MotorCalculoEmissor emissor = new MotorCalculoEmissor();
		emissor.setId(id);
		emissor.setCnpj("11222333000181");
		emissor.setConfiguracaoId(configuracaoId);
		return emissor;
	}

	private static MotorCalculoOperacao operacao(String id, String configuracaoId) {
		MotorCalculoOperacao operacao = new MotorCalculoOperacao();
		operacao.setId(id);
		operacao.setOperacao("VENDA");
		operacao.setConfiguracaoId(configuracaoId);
		return operacao;
	}

	/**
	 * Fills the fields that items and NCM rows share: the NCM with dots, the raw CST "0.40", the
	 * ICMS rate and the PIS base reduction.
	 */
	private static <E extends MotorCalculoItemNcm> E preencher(E modelo, String id, String operacaoId, String inicioValidade) {
		modelo.setId(id);
		modelo.setOperacaoId(operacaoId);
		modelo.setInicioValidade(inicioValidade);
		modelo.setNcm("1006.30.21");
		modelo.setCstIcmsRaw("0.40");
		modelo.setAliquotaIcms(new BigDecimal("18.5"));
		modelo.setPercentualBaseReduzidaPis(new BigDecimal("12"));
		return modelo;
	}

	private static MotorCalculoItem item(String id, String operacaoId, String codigo, String inicioValidade) {
		MotorCalculoItem item = preencher(new MotorCalculoItem(), id, operacaoId, inicioValidade);
		item.setCodigoItem(codigo);
		return item;
	}

	@Test
	void configuracaoEmissorEOperacao() {
		MotorCalculoConfiguracaoRepository configuracoes = new MotorCalculoConfiguracaoRepository();
		// cfg-nova is inserted first but has the later created_at, so findLast chooses by
		// created_at and not by insertion order.
		configuracoes.insert(Arrays.asList(configuracao("cfg-nova", "2026-06-01 10:00:00"),
				configuracao("cfg-velha", "2026-01-01 10:00:00")));
		assertEquals("cfg-nova", configuracoes.findLast().getId());
		assertEquals("2026-01-01 10:00:00", configuracoes.find("cfg-velha").getCreatedAt());
		configuracoes.delete("cfg-nova");
		assertNull(configuracoes.find("cfg-nova"));

		MotorCalculoEmissorRepository emissores = new MotorCalculoEmissorRepository();
		// The issuers point at configuration ids that have no rows, and they are stored anyway.
		emissores.insert(Arrays.asList(emissor("e1", "cfg-a"), emissor("e2", "cfg-b")));
		// Deletes take a list of configuration ids; only the issuers of cfg-a go.
		emissores.deleteAllByConfiguracaoId(Collections.singletonList("cfg-a"));
		assertEquals(Arrays.asList("e2"), valores(emissores.findAll(), MotorCalculoEmissor::getId));
		assertEquals("11222333000181", emissores.find("e2").getCnpj());

		MotorCalculoOperacaoRepository operacoes = new MotorCalculoOperacaoRepository();
		operacoes.insert(Arrays.asList(operacao("o1", "cfg-a"), operacao("o2", "cfg-a"), operacao("o3", "cfg-b")));
		// Only the operations of cfg-a come back, in the order listed.
		assertEquals(Arrays.asList("o1", "o2"), valores(operacoes.findAllByConfiguracaoId("cfg-a"), MotorCalculoOperacao::getId));
		operacoes.deleteAllByConfiguracaoId(Collections.singletonList("cfg-a"));
		assertEquals(Arrays.asList("o3"), valores(operacoes.findAll(), MotorCalculoOperacao::getId));
	}

	@Test
	void itensENcmsVigentes() {
		// op-1 belongs to cfg-1 and op-2 to cfg-2. No configuration rows are stored, so lookups by
		// configuration go through the operation.
		new MotorCalculoOperacaoRepository().insert(Arrays.asList(operacao("op-1", "cfg-1"), operacao("op-2", "cfg-2")));
		MotorCalculoItemRepository itens = new MotorCalculoItemRepository();
		// Inserted out of date order on purpose, so the choice below cannot depend on insertion
		// order.
		itens.insert(Arrays.asList(item("i1", "op-1", "ARROZ", "2026-01-01"), item("i3", "op-1", "ARROZ", "2026-09-01"),
				item("i2", "op-1", "ARROZ", "2026-03-01"), item("i4", "op-2", "ARROZ", "2026-04-01")));
		MotorCalculoNcmRepository ncms = new MotorCalculoNcmRepository();
		ncms.insert(preencher(new MotorCalculoNcm(), "n1", "op-1", "2026-01-01"));

		// Among the cfg-1 items, i1 and i2 start before the query date and i3 after it; i4 is
		// under cfg-2. The latest start not after the date wins, which is i2.
		MotorCalculoItem atual = itens.findCurrent("cfg-1", "ARROZ", LocalDate.of(2026, 6, 15));
		assertEquals("i2", atual.getId());
		assertEquals(MotorCalculoItemNcmType.ITEM, atual.getType());
		// "1006.30.21" comes back as the digits "10063021", and the raw "0.40" gives CST "40".
		assertEquals("10063021", atual.getNcmOnlyNumber());
		assertEquals("40", atual.getCsticms());
		// compareTo ignores scale, so the check holds whatever scale the stored rate comes back
		// with.
		assertEquals(0, new BigDecimal("18.5").compareTo(atual.getAliquotaIcms()));
		assertEquals(0, new BigDecimal("12").compareTo(atual.getPercentualBaseReduzidaPis()));
		// A date before every start of validity gives null.
		assertNull(itens.findCurrent("cfg-1", "ARROZ", LocalDate.of(2025, 12, 31)));
		// The listing holds the three cfg-1 items, newest start first, and leaves out i4.
		assertEquals(Arrays.asList("i3", "i2", "i1"),
				valores(itens.findAllByConfiguracaoIdAndCodigoItem("cfg-1", "ARROZ"), MotorCalculoItem::getId));

		// The NCM lookup in force takes the digits-only NCM, while the listing below takes it with
		// dots. Both find n1.
		MotorCalculoNcm ncm = ncms.findCurrent("cfg-1", "10063021", LocalDate.of(2026, 6, 15));
		assertEquals(MotorCalculoItemNcmType.NCM, ncm.getType());
		assertEquals(Arrays.asList("n1"), valores(ncms.findAllByConfiguracaoIdAndNcm("cfg-1", "1006.30.21"), MotorCalculoNcm::getId));

		// Deleting the items of op-1 removes i1 to i3 but leaves n1, which belongs to the same
		// operation, in the NCM table.
		itens.deleteAllByOpercaoId(Collections.singletonList("op-1"));
		assertEquals(Arrays.asList("i4"), valores(itens.findAll(), MotorCalculoItem::getId));
		assertEquals(Arrays.asList("n1"), valores(ncms.findAll(), MotorCalculoNcm::getId));
	}

	@Test
	void insereMaisItensDoQueCabemNumComando() {
		List<MotorCalculoItem> muitos = new ArrayList<>();
		// A 1000-element list passed to a single insert call.
		for (int i = 0; i < 1000; i++) {
			muitos.add(item("lote-" + i, "op-lote", "LOTE", "2026-01-01"));
		}
		MotorCalculoItemRepository itens = new MotorCalculoItemRepository();
		itens.insert(muitos);

		List<String> ids = valores(itens.findAll(), MotorCalculoItem::getId);
		// The order of findAll is not asserted, so both id lists are sorted before comparing.
		Collections.sort(ids);
		List<String> esperados = valores(muitos, MotorCalculoItem::getId);
		Collections.sort(esperados);
		assertEquals(esperados, ids);
	}
}
