/*
 * Repository for the NCM rows of motor_calculo_item_ncm, kept apart by its own type value and
 * looked up by configuration plus an NCM code, either as a full list or as the single row whose
 * inicio_validade is on or before a given date.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoNcm;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jooq.Condition;

public class MotorCalculoNcmRepository extends MotorCalculoItemNcmRepository<MotorCalculoNcm> {
	
	public List<MotorCalculoNcm> findAllByConfiguracaoIdAndNcm(String configuracaoId, String ncm) {
		return findAllByConfiguracaoIdAndConditions(configuracaoId, getConditionNcm(ncm));
	}
	
	public MotorCalculoNcm findCurrent(String configuracaoId, String ncm, LocalDate data) {
		return findByConfiguracaoIdAndConditions(configuracaoId, getConditionNcm(ncm), 
				f(getTableString(), "inicio_validade").le(data.format(DateTimeFormatter.ISO_DATE)));
	}
	
	@Override
	protected List<String> getColumnNames() {
		return MotorCalculoNcm.MotorCalculoNcmProperties.getAllAtributes();
	}
	
	@Override
	protected String getTypeValue() {
		return MotorCalculoNcm.MOTOR_CALCULO_ITEM_NCM_TYPE.name();
	}
	
	private Condition getConditionNcm(String ncm) {
		// Matches the argument against either the ncm or the ncm_only_number column, so one value
		// can hit either form; the OR stays a single condition and is ANDed with the others.
		return f(getTableString(), "ncm").eq(ncm).or(f(getTableString(), "ncm_only_number").eq(ncm));
	}

}
