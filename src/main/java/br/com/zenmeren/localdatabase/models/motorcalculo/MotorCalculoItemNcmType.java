/*
 * Tags each MotorCalculoItemNcm record as NCM or ITEM, chosen by subclasses through getModelType.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

public enum MotorCalculoItemNcmType {
    /**
     * Stored type strings must match these names exactly, because valueOf parses them.
     */
    NCM, ITEM
}
