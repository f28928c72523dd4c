/*
 * Checks how a calculation item turns its raw CST ICMS text into a code, and how CstIcmsType
 * decides which codes are valid.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MotorCalculoItemNcmTest {

	/**
	 * Passes one raw value through a fresh item and returns the code it reports.
	 */
	private static String csticms(String raw) {
		MotorCalculoItem item = new MotorCalculoItem();
		item.setCstIcmsRaw(raw);
		return item.getCsticms();
	}

	@Test
	void cstIcmsSemOPrefixoDeOrigem() {
		assertEquals("00", csticms("0.00"));
		// Invalid after handling: the raw value comes back.
		assertEquals("020", csticms("020"));
		assertNull(csticms(null));
	}

	@Test
	void cstIcmsValido() {
		// "00" is accepted and "0" is not, which is why "020" above falls back to the raw text.
		assertTrue(CstIcmsType.isValid("00"));
		assertFalse(CstIcmsType.isValid("0"));
	}
}
