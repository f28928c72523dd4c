/*
 * Repository for the item rows of motor_calculo_item_ncm, kept apart by its own type value and
 * looked up by configuration plus codigo_item, either as a full list or as one row for a date.
 */
package br.com.zenmeren.localdatabase.repository.motorcalculo;

import br.com.zenmeren.localdatabase.models.motorcalculo.MotorCalculoItem;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class MotorCalculoItemRepository extends MotorCalculoItemNcmRepository<MotorCalculoItem> {
	
	public List<MotorCalculoItem> findAllByConfiguracaoIdAndCodigoItem(String configuracaoId, String codigoItem) {
		return super.findAllByConfiguracaoIdAndConditions(configuracaoId, f(getTableString(), "codigo_item").eq(codigoItem));
	}

	public MotorCalculoItem findCurrent(String configuracaoId, String codigoItem, LocalDate date) {
		// The date is rendered with ISO_DATE as zero-padded year-month-day text before the le
		// comparison on inicio_validade; a null date throws NullPointerException before any query
		// is built.
		return findByConfiguracaoIdAndConditions(configuracaoId, f(getTableString(), "codigo_item").eq(codigoItem), 
				f(getTableString(), "inicio_validade").le(date.format(DateTimeFormatter.ISO_DATE)));
	}
	
	@Override
	protected List<String> getColumnNames() {
		return MotorCalculoItem.MotorCalculoItemProperties.getAllAtributes();
	}
	
	@Override
	protected String getTypeValue() {
		return MotorCalculoItem.MOTOR_CALCULO_ITEM_NCM_TYPE.name();
	}

}
