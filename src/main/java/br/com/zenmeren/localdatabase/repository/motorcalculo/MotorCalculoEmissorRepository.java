/*
 * Maps the motor_calculo_emissor table onto MotorCalculoEmissor, with columns from the model's
 * property list, and adds a bulk delete that removes every row whose configuracao_id appears in
 * the given list by handing a single IN condition to the base deleteAll.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoEmissor;
import br.com.zenmeren.localdatabase.repository.common.AbstractRepository;

import java.util.List;

public class MotorCalculoEmissorRepository extends AbstractRepository<MotorCalculoEmissor> {
	
	@Override
	protected List<String> getColumnNames() {
		return MotorCalculoEmissor.MotorCalculoEmissorProperties.getAllAtributes();
	}
	
	@Override
	protected String getTableString() {
		return "motor_calculo_emissor";
	}
	
	public void deleteAllByConfiguracaoId(List<String> configuracaoIdList) {
		super.deleteAll(f(getTableString(), "configuracao_id").in(configuracaoIdList));
	}
	
}
