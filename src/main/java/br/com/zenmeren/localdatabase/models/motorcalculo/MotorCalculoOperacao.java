package br.com.zenmeren.localdatabase.models.motorcalculo;

import br.com.zenmeren.localdatabase.annotation.Column;
import br.com.zenmeren.localdatabase.models.AbstractModel;

import java.util.List;
import java.util.Map;

/**
 * Row of motor_calculo_operacao. Holds an operation name and the id of the configuration it
 * belongs to.
 */
public class MotorCalculoOperacao extends AbstractModel {

    /** Name of the table in the database. */
    public static final String TABLE_NAME = "motor_calculo_operacao";

    /** Name of the operation. */
    @Column(name = MotorCalculoOperacaoProperties.OPERACAO)
    private String operacao;

    /** Id of the configuration this operation is linked to. */
    @Column(name = MotorCalculoOperacaoProperties.CONFIGURACAO_ID)
    private String configuracaoId;

    public MotorCalculoOperacao() {
    }

    /**
     * Class constructor that receives a map to be mounted.
     *
     * @param values A map with the data that form the instance.
     */
    public MotorCalculoOperacao(Map<String, Object> values) {
        // Inherited fields are filled before the two fields below are read from the map.
        super(values);

        // List of all properties of the class ignoring those that are inherited.
        this.setIfExists(this::setOperacao, cast(values.get(MotorCalculoOperacaoProperties.OPERACAO), String.class));
        // Both values are cast to String before being handed to setIfExists.
        this.setIfExists(this::setConfiguracaoId, cast(values.get(MotorCalculoOperacaoProperties.CONFIGURACAO_ID), String.class));
    }

    /**
     * Delegates to AbstractModel; operacao and configuracaoId are not compared here.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Kept consistent with equals by using the same AbstractModel definition.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public String getConfiguracaoId() {
        return configuracaoId;
    }

    public void setConfiguracaoId(String configuracaoId) {
        this.configuracaoId = configuracaoId;
    }

    /**
     * Set of properties that represent fields of {@link MotorCalculoOperacao} entity.
     */
    public static class MotorCalculoOperacaoProperties {

        /** Name of the operation. */
        public static final String OPERACAO = "operacao";

        /** Id of the configuration this operation is linked to. */
        public static final String CONFIGURACAO_ID = "configuracao_id";

        /** Holder of constants only; not meant to be instantiated. */
        private MotorCalculoOperacaoProperties() { /* do nothing */ }

        /**
         * Generate list with all properties for {@link MotorCalculoOperacao} class.
         *
         * @return A list containing all the properties of this class.
         */
        public static List<String> getAllAtributes() {
            // Starting with the inherited fields.
            List<String> fields = AbstractModel.AbstractModelProperties.getAllAtributes();

            // Adding fields from the entity itself.
            fields.addAll(AbstractModel.AbstractModelProperties.getAllAtributes(MotorCalculoOperacaoProperties.class));

            // Inherited property names come first, followed by OPERACAO and CONFIGURACAO_ID.
            return fields;
        }
    }
}
