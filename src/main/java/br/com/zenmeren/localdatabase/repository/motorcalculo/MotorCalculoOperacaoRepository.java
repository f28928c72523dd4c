/*
 * Maps the motor_calculo_operacao table onto MotorCalculoOperacao and adds two configuracao_id
 * operations: a bulk delete of every row whose value is in a list, and a finder returning all rows
 * equal to one value.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoOperacao;
import br.com.zenmeren.localdatabase.repository.common.AbstractRepository;

import java.util.List;

public class MotorCalculoOperacaoRepository extends AbstractRepository<MotorCalculoOperacao> {
	
	@Override
	protected List<String> getColumnNames() {
		return MotorCalculoOperacao.MotorCalculoOperacaoProperties.getAllAtributes();
	}
	
	@Override
	protected String getTableString() {
		return "motor_calculo_operacao";
	}
	
	public void deleteAllByConfiguracaoId(List<String> configuracaoIdList) {
		super.deleteAll(f(getTableString(), "configuracao_id").in(configuracaoIdList));
	}

	public List<MotorCalculoOperacao> findAllByConfiguracaoId(String configuracao) {
		return findAll(f(getTableString(), "configuracao_id").eq(configuracao));
	}

}
