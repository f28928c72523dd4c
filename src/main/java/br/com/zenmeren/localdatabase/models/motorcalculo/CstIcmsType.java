/*
 * Fixed set of two-digit code strings, one per constant, in declaration order. It has helpers to
 * list every code and to test whether a string is one of them.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum CstIcmsType {

    CST_ICMS_00("00"),
    CST_ICMS_10("10"),
    CST_ICMS_20("20"),
    CST_ICMS_30("30"),
    CST_ICMS_40("40"),
    CST_ICMS_41("41"),
    CST_ICMS_50("50"),
    CST_ICMS_51("51"),
    CST_ICMS_60("60"),
    CST_ICMS_70("70"),
    CST_ICMS_90("90")
    ;

    private final String cstIcms;

    CstIcmsType(String cstIcms) {
        this.cstIcms = cstIcms;
    }

    /**
     * Builds a new list on each call, ordered as the constants are declared, from 00 to 90.
     */
    public static List<String> getAll() {
        return Arrays.stream(CstIcmsType.values())
                .map(CstIcmsType::getCstIcms)
                .collect(Collectors.toList());
    }

    /**
     * Exact string match, so "0" or " 00" is rejected, and null gives false.
     */
    public static boolean isValid(String value) {
        return getAll().stream().anyMatch(cstIcms -> cstIcms.equals(value));
    }

    public String getCstIcms() {
        return cstIcms;
    }
}
