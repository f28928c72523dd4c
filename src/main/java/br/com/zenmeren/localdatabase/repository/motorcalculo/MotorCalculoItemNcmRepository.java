/*
 * Shared base for two repositories over the single motor_calculo_item_ncm table, whose type column
 * keeps their rows apart: each subclass supplies the value through getTypeValue, and it becomes
 * the default condition for both queries and SQL statements. Configuration lookups join
 * motor_calculo_operacao on operacao_id, because configuracao_id is read from that table. The list
 * finder returns every match, and the single finder caps the select at one row and returns null
 * when none comes back.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItemNcm;
import br.com.zenmeren.localdatabase.repository.common.AbstractRepository;
import br.com.zenmeren.localdatabase.repository.common.SortFieldType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jooq.Condition;
import org.jooq.Query;
import org.jooq.SelectJoinStep;
import org.jooq.SortField;

public abstract class MotorCalculoItemNcmRepository<E extends MotorCalculoItemNcm> extends AbstractRepository<E> {
	
	@Override
	protected String getTableString() {
		return "motor_calculo_item_ncm";
	}

	/**
	 * Builds the DELETE itself on the context, keyed by operacao_id IN the given list.
	 */
	public void deleteAllByOpercaoId(List<String> operacaoIdList) {
		executeSqlWithDefaultValues(context ->
			context.deleteFrom(getTable()).where(f(getTableString(), "operacao_id").in(operacaoIdList))
		);
	}
	
	protected List<E> findAllByConfiguracaoIdAndConditions(String configuracaoId, Condition ...conditions) {
		List<Condition> conditionList = buildWithConfiguracaoId(configuracaoId, conditions);
		return findAllWrapper(context -> innerJoin(createSelectFromDefault(context)), conditionList, null);
	}
	
	protected E findByConfiguracaoIdAndConditions(String configuracaoId, Condition ...conditions) {
		List<Condition> conditionList = buildWithConfiguracaoId(configuracaoId, conditions);
		List<E> list = findAllWrapper(context -> innerJoin(createSelectFromDefault(context).limit(1)), conditionList, null);
		
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		
		return list.get(0);
	}
		
	/**
	 * Must differ between subclasses, or each would also read the other's rows.
	 */
	protected abstract String getTypeValue();

	@Override
	protected List<Condition> getDefaultConditionsQuery() {
		return Collections.singletonList(f(getTableString(), "type").eq(getTypeValue()));
	}
	
	@Override
	protected List<Condition> getDefaultConditionsSql() {
		return getDefaultConditionsQuery();
	}
	
	@Override
	protected List<SortField<Object>> getDefaultOrders() {
		return Collections.singletonList(createSortField(getTableString(), "inicio_validade", SortFieldType.DESC));
	}
	
	private List<Condition> buildWithConfiguracaoId(String configuracaoId, Condition ...conditions) {
		// Copies the varargs into a list and appends the configuracao_id match, so a call with no
		// extra conditions filters by configuration alone.
		List<Condition> conditionList = Arrays.stream(conditions).collect(Collectors.toList());
		conditionList.add(f("motor_calculo_operacao", "configuracao_id").eq(configuracaoId));
		return conditionList;
	}
	
	private Query innerJoin(Query query) {
		// The cast requires the passed query to be a SelectJoinStep at runtime; otherwise a
		// ClassCastException is thrown.
		return ((SelectJoinStep<?>) query).innerJoin(t("motor_calculo_operacao"))
				.on(f(getTableString(), "operacao_id").eq(f("motor_calculo_operacao", "id")));
	}
	
}
