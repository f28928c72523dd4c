/*
 * A configuration row that holds an id, read by the base model, and a created_at text. It is
 * either built empty and filled through setters, or built from a row map, where the base
 * constructor reads the id before this one reads created_at. Its properties class lists the column
 * names for queries, with the base columns first.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

import br.com.zenmeren.localdatabase.annotation.Column;
import br.com.zenmeren.localdatabase.models.AbstractModel;

import java.util.List;
import java.util.Map;

/**
 * Row of motor_calculo_configuracao. The newest created_at is the configuration in force.
 */
public class MotorCalculoConfiguracao extends AbstractModel {

    /** When this configuration was created, as yyyy-MM-dd HH:mm:ss text. */
    @Column(name = MotorCalculoConfiguracaoProperties.CREATED_AT)
    private String createdAt;

    public MotorCalculoConfiguracao() {
        super();
    }

    public MotorCalculoConfiguracao(Map<String, Object> values) {
        super(values);

        // A row map without created_at leaves the field null instead of writing null over it.
        setIfExists(this::setCreatedAt, cast(values.get(MotorCalculoConfiguracaoProperties.CREATED_AT), String.class));
    }

    /**
     * Equality and hash are the base ones: same class and same id, with created_at ignored.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public static class MotorCalculoConfiguracaoProperties {

        public static final String CREATED_AT = "created_at";

        private MotorCalculoConfiguracaoProperties() {}

        /**
         * Returns ["id", "created_at"]. The base call builds a new mutable list each time, so
         * appending here changes no list held by another caller.
         */
        public static List<String> getAllAtributes() {
            List<String> fields = AbstractModelProperties.getAllAtributes();
            fields.addAll(AbstractModelProperties.getAllAtributes(MotorCalculoConfiguracaoProperties.class));
            return fields;
        }
    }
}
