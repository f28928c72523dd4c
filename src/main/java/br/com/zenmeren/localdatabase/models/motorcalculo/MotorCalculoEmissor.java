/*
 * Model for the motor_calculo_emissor table with three text columns, each field tagged with
 * @Column naming its column. The map constructor first hands the map to AbstractModel. It then
 * reads the cnpj, regime_tributario and configuracao_id entries, converts each to String through
 * the inherited cast and passes it to its setter through setIfExists. The nested properties class
 * repeats those column names as constants and builds the full attribute list by appending them to
 * the base model's list. equals and hashCode are passed to the superclass unchanged.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

import br.com.zenmeren.localdatabase.annotation.Column;
import br.com.zenmeren.localdatabase.models.AbstractModel;

import java.util.List;
import java.util.Map;

public class MotorCalculoEmissor extends AbstractModel {

    public static final String TABLE_NAME = "motor_calculo_emissor";

    @Column(name = "cnpj")
    private String cnpj;

    @Column(name = "regime_tributario")
    private String regimeTributario;

    @Column(name = "configuracao_id")
    private String configuracaoId;

    public MotorCalculoEmissor() {
        super();
    }

    public MotorCalculoEmissor(Map<String, Object> values) {
        super(values);

        setIfExists(this::setCnpj, cast(values.get(MotorCalculoEmissorProperties.CNPJ), String.class));
        setIfExists(this::setRegimeTributario, cast(values.get(MotorCalculoEmissorProperties.REGIME_TRIBUTARIO), String.class));
        setIfExists(this::setConfiguracaoId, cast(values.get(MotorCalculoEmissorProperties.CONFIGURACAO_ID), String.class));
    }

    /**
     * Delegates entirely to AbstractModel; the three fields declared here are not compared in this
     * class itself.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getRegimeTributario() {
        return regimeTributario;
    }

    public void setRegimeTributario(String regimeTributario) {
        this.regimeTributario = regimeTributario;
    }

    public String getConfiguracaoId() {
        return configuracaoId;
    }

    public void setConfiguracaoId(String configuracaoId) {
        this.configuracaoId = configuracaoId;
    }

    public static class MotorCalculoEmissorProperties {

        public static final String CNPJ = "cnpj";
        public static final String REGIME_TRIBUTARIO = "regime_tributario";
        public static final String CONFIGURACAO_ID = "configuracao_id";

        private MotorCalculoEmissorProperties() {}

        /**
         * Takes the base list and appends this class's names, so base attributes come first. This
         * requires the list returned by AbstractModelProperties.getAllAtributes() to accept
         * addAll.
         */
        public static List<String> getAllAtributes() {
            List<String> fields = AbstractModelProperties.getAllAtributes();
            fields.addAll(AbstractModelProperties.getAllAtributes(MotorCalculoEmissorProperties.class));
            return fields;
        }
    }
}
