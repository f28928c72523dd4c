/*
 * Maps the motor_calculo_configuracao table onto MotorCalculoConfiguracao, taking its columns from
 * the model's property list. findLast caps the default select at one row and returns that row, and
 * getDefaultOrders puts the newest created_at first.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoConfiguracao;
import br.com.zenmeren.localdatabase.repository.common.AbstractRepository;
import br.com.zenmeren.localdatabase.repository.common.SortFieldType;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.jooq.SortField;

public class MotorCalculoConfiguracaoRepository extends AbstractRepository<MotorCalculoConfiguracao> {
	
	@Override
	protected List<String> getColumnNames() {
		return MotorCalculoConfiguracao.MotorCalculoConfiguracaoProperties.getAllAtributes();
	}
	
	@Override
	protected String getTableString() {
		return "motor_calculo_configuracao";
	}

	public MotorCalculoConfiguracao findLast() {
		List<MotorCalculoConfiguracao> list = findAllWrapper(context ->
			createSelectFromDefault(context).limit(1)
		);
		
		// CollectionUtils.isEmpty counts a null list as empty, so both a null and an empty result
		// give null instead of an index error.
		return !CollectionUtils.isEmpty(list) ? list.get(0) : null;
	}
	
	@Override
	protected List<SortField<Object>> getDefaultOrders() {
		return Collections.singletonList(createSortField(getTableString(), "created_at", SortFieldType.DESC));
	}
}
