package br.com.zenmeren.localdatabase.models.motorcalculo;

import br.com.zenmeren.localdatabase.annotation.Column;
import br.com.zenmeren.localdatabase.models.AbstractModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Base for rows of motor_calculo_item_ncm. Each subclass fixes what kind of row it is through
 * getModelType(). A map can override that kind through the TYPE entry.
 */
public abstract class MotorCalculoItemNcm extends AbstractModel {

    /** Name of the table in the database. */
    public static final String TABLE_NAME = "motor_calculo_item_ncm";

	/**
	 * Used only by getCsticms, to report a CST value that stays invalid after handling.
	 */
	private static final Logger LOG = Logger.getLogger(MotorCalculoItemNcm.class);
	
    /** Indicates if the record contains NCM or Item product. */
    @Column(name = MotorCalculoItemNcmProperties.TYPE)
    protected MotorCalculoItemNcmType type = getModelType();

    /** Contains the date when this configuration has started. */
    @Column(name = MotorCalculoItemNcmProperties.INICIO_VALIDADE)
    protected String inicioValidade;

	/** NCM code. */
	@Column(name = MotorCalculoItemNcmProperties.NCM)
	protected String ncm;
	
	/** NCM code keeping only its digits. */
	@Column(name = MotorCalculoItemNcmProperties.NCM_ONLY_NUMBER)
    protected String ncmOnlyNumber;

    /** CFOP code. */
    @Column(name = MotorCalculoItemNcmProperties.CFOP)
    protected String cfop;

    /** Code of ICMS operation. */
    @Column(name = MotorCalculoItemNcmProperties.CSTICMS_RAW)
    protected String cstIcmsRaw;

    /** Code of PIS operation. */
    @Column(name = MotorCalculoItemNcmProperties.CSTPIS)
    protected String cstPis;

    /** Code of COFINS operation. */
    @Column(name = MotorCalculoItemNcmProperties.CSTCOFINS)
    protected String cstCofins;

    /** Modality of base ICMS. */
    @Column(name = MotorCalculoItemNcmProperties.MODALIDADE_BASE_ICMS)
    protected String modalidadeBaseIcms;

    /** Aliquot fixed to ICMS. */
    @Column(name = MotorCalculoItemNcmProperties.ALIQUOTA_ICMS)
    protected BigDecimal aliquotaIcms;

    /** Percentage to the ICMS. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_ICMS)
    protected BigDecimal percentualBaseIcms;

    /** Percentage to calculate reduced base ICMS. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_ICMS)
    protected BigDecimal percentualBaseReduzidaIcms;

    /** Fixed bid for ICMSFCP. */
    @Column(name = MotorCalculoItemNcmProperties.ALIQUOTA_ICMSFCP)
    protected BigDecimal aliquotaIcmsFcp;

    /** Percentual base ICMSFCP. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_ICMSFCP)
    protected BigDecimal percentualBaseIcmsfcp;

    /** Aliquot fixed for PIS. */
    @Column(name = MotorCalculoItemNcmProperties.ALIQUOTA_PIS)
    protected BigDecimal aliquotaPis;

    /** Percentage for Base da operação do PIS. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_PIS)
    protected BigDecimal percentualBasePis;

    /** Percentage for Base da operação do PIS, subject to reduction. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_PIS)
    protected BigDecimal percentualBaseReduzidaPis;

    /** Aliquot fixed to COFINS. */
    @Column(name = MotorCalculoItemNcmProperties.ALIQUOTA_COFINS)
    protected BigDecimal aliquotaCofins;

    /** Percentage for Base da operação do COFINS. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_COFINS)
    protected BigDecimal percentualBaseCofins;

    /** Percentage for Base da operação do COFINS, subject to reduction. */
    @Column(name = MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_COFINS)
    protected BigDecimal percentualBaseReduzidaCofins;

    /** Company operation value. */
    @Column(name = MotorCalculoItemNcmProperties.PRECO_SIMULACAO)
    protected BigDecimal precoSimulacao;

    /** Base value ICMS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.ICMS_BASE_SIMULADA)
    protected BigDecimal icmsBaseSimulada;

    /** Amount ICMS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.ICMS_VALOR_SIMULADO)
    protected BigDecimal icmsValorSimulado;

    /** Base value PIS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.PIS_BASE_SIMULADA)
    protected BigDecimal pisBaseSimulada;

    /** Amount PIS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.PIS_VALOR_SIMULADO)
    protected BigDecimal pisValorSimulado;

    /** Base value COFINS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.COFINS_BASE_SIMULADA)
    protected BigDecimal cofinsBaseSimulada;

    /** Valor COFINS: The result of the calculation. */
    @Column(name = MotorCalculoItemNcmProperties.COFINS_VALOR_SIMULADO)
    protected BigDecimal cofinsValorSimulado;

    /** Benefit Code Benefit. */
    @Column(name = MotorCalculoItemNcmProperties.CBENEF)
    protected String cBenef;

    /** Reason for ICMS relief. */
    @Column(name = MotorCalculoItemNcmProperties.MOTIVO_DESONERACAO_ICMS)
    protected String motDeson;

    /**
     * Id of the linked operation, stored under OPERACAO_ID.
     */
    @Column(name = MotorCalculoItemNcmProperties.OPERACAO_ID)
    protected String operacaoId;
    
    /**
     * Every field stays null except type, which still gets the subclass default from
     * getModelType().
     */
    public MotorCalculoItemNcm() {
    }

    /**
     * Class constructor that receives a map to be mounted.
     *
     * @param values A map with the data that form the instance.
     */
    public MotorCalculoItemNcm(Map<String, Object> values) {
        // Inherited fields are filled first. Once super returns, the type field initializer runs
        // and sets the default from getModelType(). Only after that do the setIfExists calls below
        // run, so a TYPE entry in the map replaces the default.
        super(values);

        // List of all properties of the class ignoring those that are inherited.
        this.setIfExists(this::setType, cast(values.get(MotorCalculoItemNcmProperties.TYPE), String.class));
        this.setIfExists(this::setInicioValidade, cast(values.get(MotorCalculoItemNcmProperties.INICIO_VALIDADE), String.class));
        // Passing through setNcm also rebuilds ncmOnlyNumber. That is why NCM_ONLY_NUMBER is never
        // read from the map: it is always derived from the NCM value.
        this.setIfExists(this::setNcm, cast(values.get(MotorCalculoItemNcmProperties.NCM), String.class));
        this.setIfExists(this::setCfop, cast(values.get(MotorCalculoItemNcmProperties.CFOP), String.class));
        this.setIfExists(this::setCstIcmsRaw, cast(values.get(MotorCalculoItemNcmProperties.CSTICMS_RAW), String.class));
        this.setIfExists(this::setCstPis, cast(values.get(MotorCalculoItemNcmProperties.CSTPIS), String.class));
        this.setIfExists(this::setCstCofins, cast(values.get(MotorCalculoItemNcmProperties.CSTCOFINS), String.class));
        this.setIfExists(this::setModalidadeBaseIcms, cast(values.get(MotorCalculoItemNcmProperties.MODALIDADE_BASE_ICMS), String.class));
        this.setIfExists(this::setAliquotaIcms, cast(values.get(MotorCalculoItemNcmProperties.ALIQUOTA_ICMS), BigDecimal.class));
        this.setIfExists(this::setPercentualBaseIcms, cast(values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_ICMS),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBaseReduzidaIcms, cast(
                values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_ICMS), BigDecimal.class));
        this.setIfExists(this::setAliquotaIcmsFcp, cast(values.get(MotorCalculoItemNcmProperties.ALIQUOTA_ICMSFCP),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBaseIcmsfcp, cast(values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_ICMSFCP),
                BigDecimal.class));
        this.setIfExists(this::setAliquotaPis, cast(values.get(MotorCalculoItemNcmProperties.ALIQUOTA_PIS),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBasePis, cast(values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_PIS),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBaseReduzidaPis, cast(
                values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_PIS), BigDecimal.class));
        this.setIfExists(this::setAliquotaCofins, cast(values.get(MotorCalculoItemNcmProperties.ALIQUOTA_COFINS),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBaseCofins, cast(values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_COFINS),
                BigDecimal.class));
        this.setIfExists(this::setPercentualBaseReduzidaCofins, cast(
                values.get(MotorCalculoItemNcmProperties.PERCENTUAL_BASE_REDUZIDA_COFINS), BigDecimal.class));
        this.setIfExists(this::setPrecoSimulacao, cast(values.get(MotorCalculoItemNcmProperties.PRECO_SIMULACAO),
                BigDecimal.class));
        this.setIfExists(this::setIcmsBaseSimulada, cast(values.get(MotorCalculoItemNcmProperties.ICMS_BASE_SIMULADA),
                BigDecimal.class));
        this.setIfExists(this::setIcmsValorSimulado, cast(values.get(MotorCalculoItemNcmProperties.ICMS_VALOR_SIMULADO),
                BigDecimal.class));
        this.setIfExists(this::setPisBaseSimulada, cast(values.get(MotorCalculoItemNcmProperties.PIS_BASE_SIMULADA),
                BigDecimal.class));
        this.setIfExists(this::setPisValorSimulado, cast(values.get(MotorCalculoItemNcmProperties.PIS_VALOR_SIMULADO),
                BigDecimal.class));
        this.setIfExists(this::setCofinsBaseSimulada, cast(values.get(MotorCalculoItemNcmProperties.COFINS_BASE_SIMULADA),
                BigDecimal.class));
        this.setIfExists(this::setCofinsValorSimulado, cast(values.get(MotorCalculoItemNcmProperties.COFINS_VALOR_SIMULADO),
                BigDecimal.class));
        this.setIfExists(this::setOperacaoId, cast(values.get(MotorCalculoItemNcmProperties.OPERACAO_ID), String.class));
        this.setIfExists(this::setcBenef, cast(values.get(MotorCalculoItemNcmProperties.CBENEF), String.class));
        this.setIfExists(this::setMotDeson, cast(values.get(MotorCalculoItemNcmProperties.MOTIVO_DESONERACAO_ICMS), String.class));
    }
    
    /**
     * Returns the ICMS CST in its handled form when that form passes CstIcmsType.isValid.
     * Otherwise, including for a null or empty raw value, it returns cstIcmsRaw unchanged.
     */
    public String getCsticms() {
        // Só trata o CST de ICMS quando há um valor informado.
        if (StringUtils.isNotEmpty(cstIcmsRaw)) {

            // Tratando o CST de ICMS
            final String csticmsHandled = cstIcmsRaw.replace("0.", "");

            // Removes the literal "0." origin prefix. For example, "0.40" becomes "40" and "0.00"
            // becomes "00", while "020" has no "0." and stays "020".
            if (CstIcmsType.isValid(csticmsHandled)) {
                return csticmsHandled;

            } else {
                // Logs both the raw and the handled value, so the rejected transformation can be
                // traced. The raw value is then returned below.
                LOG.warn(String.format("Valor de CST ICM é inválido. Cru: %s, Tratado: %s", cstIcmsRaw, csticmsHandled));
            }
        }
        // This is reached for null, empty, or invalid-after-handling input. In each case the
        // stored raw value is returned as is.
        return cstIcmsRaw;
    }

    /**
     * Delegates entirely to AbstractModel. None of the fields declared in this class is compared
     * here.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Kept paired with equals so both use the same AbstractModel definition and equal objects
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * There is no public setter. The value is either the subclass default or the TYPE read from
     * the map.
     */
    public MotorCalculoItemNcmType getType() {
        return type;
    }

    public String getInicioValidade() {
        return inicioValidade;
    }

    public void setInicioValidade(String inicioValidade) {
        // The start date is stored as text exactly as received; no format is checked here.
        this.inicioValidade = inicioValidade;
    }

    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
        // ncmOnlyNumber has no setter, so this is the only place it changes, and it stays in step
        // with ncm. Every run of non-digits is removed, e.g. "8471.30.12" becomes "84713012". An
        // empty string stays empty and null stays null.
        this.ncmOnlyNumber = ncm != null ? ncm.replaceAll("\\D+", "") : null;
    }

    public String getCstIcmsRaw() {
        return cstIcmsRaw;
    }

    public void setCstIcmsRaw(String cstIcmsRaw) {
        this.cstIcmsRaw = cstIcmsRaw;
    }

    public String getCstCofins() {
        return cstCofins;
    }

    public void setCstCofins(String cstCofins) {
        this.cstCofins = cstCofins;
    }

    public BigDecimal getPercentualBaseIcms() {
        return percentualBaseIcms;
    }

    public void setPercentualBaseIcms(BigDecimal percentualBaseIcms) {
        this.percentualBaseIcms = percentualBaseIcms;
    }

    public BigDecimal getAliquotaIcms() {
        return aliquotaIcms;
    }

    public void setAliquotaIcms(BigDecimal aliquotaIcms) {
        this.aliquotaIcms = aliquotaIcms;
    }

    public String getCstPis() {
        return cstPis;
    }

    public void setCstPis(String cstPis) {
        this.cstPis = cstPis;
    }

    public BigDecimal getPercentualBasePis() {
        return percentualBasePis;
    }

    public void setPercentualBasePis(BigDecimal percentualBasePis) {
        this.percentualBasePis = percentualBasePis;
    }

    public BigDecimal getAliquotaPis() {
        return aliquotaPis;
    }

    public void setAliquotaPis(BigDecimal aliquotaPis) {
        this.aliquotaPis = aliquotaPis;
    }

    public BigDecimal getPercentualBaseCofins() {
        return percentualBaseCofins;
    }

    public void setPercentualBaseCofins(BigDecimal percentualBaseCofins) {
        this.percentualBaseCofins = percentualBaseCofins;
    }

    public BigDecimal getIcmsBaseSimulada() {
        return icmsBaseSimulada;
    }

    public void setIcmsBaseSimulada(BigDecimal icmsBaseSimulada) {
        this.icmsBaseSimulada = icmsBaseSimulada;
    }

    public BigDecimal getIcmsValorSimulado() {
        return icmsValorSimulado;
    }

    public void setIcmsValorSimulado(BigDecimal icmsValorSimulado) {
        this.icmsValorSimulado = icmsValorSimulado;
    }

    public BigDecimal getAliquotaCofins() {
        return aliquotaCofins;
    }

    public void setAliquotaCofins(BigDecimal aliquotaCofins) {
        this.aliquotaCofins = aliquotaCofins;
    }

    public BigDecimal getPisBaseSimulada() {
        return pisBaseSimulada;
    }

    public void setPisBaseSimulada(BigDecimal pisBaseSimulada) {
        this.pisBaseSimulada = pisBaseSimulada;
    }

    public BigDecimal getCofinsValorSimulado() {
        return cofinsValorSimulado;
    }

    public void setCofinsValorSimulado(BigDecimal cofinsValorSimulado) {
        this.cofinsValorSimulado = cofinsValorSimulado;
    }

    public String getOperacaoId() {
        return operacaoId;
    }

    public void setPisValorSimulado(BigDecimal pisValorSimulado) {
        this.pisValorSimulado = pisValorSimulado;
    }

    public BigDecimal getCofinsBaseSimulada() {
        return cofinsBaseSimulada;
    }

    public void setCofinsBaseSimulada(BigDecimal cofinsBaseSimulada) {
        this.cofinsBaseSimulada = cofinsBaseSimulada;
    }

    public BigDecimal getPrecoSimulacao() {
        return precoSimulacao;
    }

    public void setPrecoSimulacao(BigDecimal precoSimulacao) {
        this.precoSimulacao = precoSimulacao;
    }

    /**
     * Sets the id of the linked operation.
     *
     * @param operacaoId  ID of the operation
     */
    public void setOperacaoId(String operacaoId) {
        this.operacaoId = operacaoId;
    }

    public BigDecimal getPisValorSimulado() {
        return pisValorSimulado;
    }

    /**
     * Derived from ncm by setNcm; no setter exists, so it cannot drift from ncm.
     */
    public String getNcmOnlyNumber() {
		return ncmOnlyNumber;
	}

	/**
	 * This is called from the initializer of the type field, so it runs during construction. It
	 * runs after AbstractModel's constructor but before the subclass's own field initializers and
	 * constructor body. Implementations must therefore return a constant and not read subclass
	 * state.
	 */
	protected abstract MotorCalculoItemNcmType getModelType();

	/**
	 * Converts the TYPE string from the map with Enum.valueOf. The name must match NCM or ITEM
	 * exactly, including case. Any other text throws IllegalArgumentException, and null throws
	 * NullPointerException. The constructor's this::setType resolves to this overload because the
	 * value passed is a String.
	 */
	private void setType(String type) {
        this.setType(MotorCalculoItemNcmType.valueOf(type));
    }

    /**
     * Private on purpose: the type can only come from getModelType() or from the map in the
     * constructor.
     */
    private void setType(MotorCalculoItemNcmType type) {
        this.type = type;
    }

    public BigDecimal getPercentualBaseReduzidaIcms() {
        return percentualBaseReduzidaIcms;
    }

    public void setPercentualBaseReduzidaIcms(BigDecimal percentualBaseReduzidaIcms) {
        this.percentualBaseReduzidaIcms = percentualBaseReduzidaIcms;
    }

    public String getModalidadeBaseIcms() {
        return modalidadeBaseIcms;
    }

    public void setModalidadeBaseIcms(String modalidadeBaseIcms) {
        this.modalidadeBaseIcms = modalidadeBaseIcms;
    }

    public BigDecimal getPercentualBaseIcmsfcp() {
        return percentualBaseIcmsfcp;
    }

    public void setPercentualBaseIcmsfcp(BigDecimal percentualBaseIcmsfcp) {
        this.percentualBaseIcmsfcp = percentualBaseIcmsfcp;
    }

    public BigDecimal getAliquotaIcmsFcp() {
        return aliquotaIcmsFcp;
    }

    public void setAliquotaIcmsFcp(BigDecimal aliquotaIcmsFcp) {
        this.aliquotaIcmsFcp = aliquotaIcmsFcp;
    }

    public BigDecimal getPercentualBaseReduzidaCofins() {
        return percentualBaseReduzidaCofins;
    }

    public void setPercentualBaseReduzidaCofins(BigDecimal percentualBaseReduzidaCofins) {
        this.percentualBaseReduzidaCofins = percentualBaseReduzidaCofins;
    }

    public BigDecimal getPercentualBaseReduzidaPis() {
        return percentualBaseReduzidaPis;
    }

    public void setPercentualBaseReduzidaPis(BigDecimal percentualBaseReduzidaPis) {
        this.percentualBaseReduzidaPis = percentualBaseReduzidaPis;
    }

    public String getcBenef() {
        return cBenef;
    }

    public void setcBenef(String cBenef) {
        this.cBenef = cBenef;
    }

    public String getMotDeson() {
        return motDeson;
    }

    public void setMotDeson(String motDeson) {
        this.motDeson = motDeson;
    }

    /**
     * Set of properties that represent fields of {@link MotorCalculoItemNcm} entity.
     */
    public static class MotorCalculoItemNcmProperties {

        /** Indicates if the record contains NCM or Item product. */
        public static final String TYPE = "type";

        /** Contains the date when this configuration has started. */
        public static final String INICIO_VALIDADE = "inicio_validade";

        /** NCM code. */
        public static final String NCM = "ncm";

        /** Field that keeps the NCM code with no separators other than numbers. */
        public static final String NCM_ONLY_NUMBER = "ncm_only_number";

        /** CFOP code. */
        public static final String CFOP = "cfop";

        /** Code of ICMS operation, received by request without any treatment.*/
        public static final String CSTICMS_RAW = "csticms_raw";

        /** Code of PIS operation. */
        public static final String CSTPIS = "cstpis";

        /** Code of COFINS operation. */
        public static final String CSTCOFINS = "cstcofins";

        /** Modality of base ICMS. */
        public static final String MODALIDADE_BASE_ICMS = "modalidade_base_icms";

        /** Aliquot fixed to ICMS. */
        public static final String ALIQUOTA_ICMS = "aliquota_icms";

        /** Percentage to the ICMS. */
        public static final String PERCENTUAL_BASE_ICMS = "percentual_base_icms";

        /** Percentage to calculate reduced base ICMS. */
        public static final String PERCENTUAL_BASE_REDUZIDA_ICMS = "percentual_base_reduzida_icms";

        /** Fixed bid for ICMSFCP. */
        public static final String ALIQUOTA_ICMSFCP = "aliquota_icmsfcp";

        /** Percentual base ICMSFCP. */
        public static final String PERCENTUAL_BASE_ICMSFCP = "percentual_base_icmsfcp";

        /** Aliquot fixed for PIS. */
        public static final String ALIQUOTA_PIS = "aliquota_pis";

        /** Percentage for Base da operação do PIS. */
        public static final String PERCENTUAL_BASE_PIS = "percentual_base_pis";

        /** Percentage for Base da operação do PIS, subject to reduction. */
        public static final String PERCENTUAL_BASE_REDUZIDA_PIS = "percentual_case_reduzida_pis";

        /** Aliquot fixed to COFINS. */
        public static final String ALIQUOTA_COFINS = "aliquota_cofins";

        /** Percentage for Base da operação do COFINS. */
        public static final String PERCENTUAL_BASE_COFINS = "percentual_base_cofins";

        /** Percentage for Base da operação do COFINS, subject to reduction. */
        public static final String PERCENTUAL_BASE_REDUZIDA_COFINS = "percentual_base_reduzida_cofins";

        /** Company operation value. */
        public static final String PRECO_SIMULACAO = "preco_simulacao";

        /** Base value ICMS: The result of the calculation. */
        public static final String ICMS_BASE_SIMULADA = "icms_base_simulada";

        /** Amount ICMS: The result of the calculation. */
        public static final String ICMS_VALOR_SIMULADO = "icms_valor_simulado";

        /** Base value PIS: The result of the calculation. */
        public static final String PIS_BASE_SIMULADA = "pis_base_simulada";

        /** Amount PIS: The result of the calculation. */
        public static final String PIS_VALOR_SIMULADO = "pis_valor_simulado";

        /** Base value COFINS: The result of the calculation. */
        public static final String COFINS_BASE_SIMULADA = "cofins_base_simulada";

        /** Valor COFINS: The result of the calculation. */
        public static final String COFINS_VALOR_SIMULADO = "cofins_valor_simulado";

        /** Id of the linked operation. */
        public static final String OPERACAO_ID = "operacao_id";

        /** Benefit Code Benefit. */
        public static final String CBENEF = "cbenef";

        /** Reason for ICMS relief. */
        public static final String MOTIVO_DESONERACAO_ICMS = "mot_deson";

        /** Holder of constants only; not meant to be instantiated. */
        private MotorCalculoItemNcmProperties() { /* do nothing */ }

        /**
         * Generate list with all properties for {@link MotorCalculoItemNcm} class.
         *
         * @return A list containing all the properties of this class.
         */
        public static List<String> getAllAtributes() {
            // Starting with the inherited fields.
            List<String> fields = AbstractModel.AbstractModelProperties.getAllAtributes();

            // Adding fields from the entity itself.
            fields.addAll(AbstractModel.AbstractModelProperties.getAllAtributes(MotorCalculoItemNcmProperties.class));

            // Inherited property names come first, followed by the names declared in
            // MotorCalculoItemNcmProperties.
            return fields;
        }
    }
}
