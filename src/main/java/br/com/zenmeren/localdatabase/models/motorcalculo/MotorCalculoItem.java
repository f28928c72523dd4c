/*
 * Item variant of MotorCalculoItemNcm that adds four text columns, each tagged with @Column. The
 * map constructor runs the parent constructor first. It then converts the codigo_item, descricao,
 * tipo_material and fonte_produto entries to String and passes each to its setter through
 * setIfExists. getModelType is overridden to return the fixed ITEM value held in a static
 * constant. The nested properties class extends the parent's attribute list with the four column
 * names. equals and hashCode stay as the parent defines them.
 */
package br.com.zenmeren.localdatabase.models.motorcalculo;

import br.com.zenmeren.localdatabase.annotation.Column;

import java.util.List;
import java.util.Map;

public class MotorCalculoItem extends MotorCalculoItemNcm {

    /**
     * Static, so the ITEM value can be read without an instance; getModelType returns this same
     * constant.
     */
    public static final MotorCalculoItemNcmType MOTOR_CALCULO_ITEM_NCM_TYPE = MotorCalculoItemNcmType.ITEM;

    @Column(name = "codigo_item")
    private String codigoItem;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "tipo_material")
    private String tipoMaterial;

    @Column(name = "fonte_produto")
    private String fonteProduto;

    public MotorCalculoItem() {
        super();
    }

    /**
     * super(values) runs before these lines, so anything the parent constructor does happens while
     * the four fields here are still null.
     */
    public MotorCalculoItem(Map<String, Object> values) {
        super(values);

        setIfExists(this::setCodigoItem, cast(values.get(MotorCalculoItemProperties.CODIGO_ITEM), String.class));
        setIfExists(this::setDescricao, cast(values.get(MotorCalculoItemProperties.DESCRICAO), String.class));
        setIfExists(this::setTipoMaterial, cast(values.get(MotorCalculoItemProperties.TIPO_MATERIAL), String.class));
        setIfExists(this::setFonteProduto, cast(values.get(MotorCalculoItemProperties.FONTE_PRODUTO), String.class));
    }

    /**
     * Delegates to the parent; the four fields declared here are not compared in this class.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCodigoItem() {
        return codigoItem;
    }

    public String getFonteProduto() {
        return fonteProduto;
    }

    public void setFonteProduto(String fonteProduto) {
        this.fonteProduto = fonteProduto;
    }

    public void setCodigoItem(String codigoItem) {
        this.codigoItem = codigoItem;
    }

    public String getTipoMaterial() {
        return tipoMaterial;
    }

    public void setTipoMaterial(String tipoMaterial) {
        this.tipoMaterial = tipoMaterial;
    }

    /**
     * Reads only a static constant, so it gives the same result even if called from the parent
     * constructor before this object's fields are set.
     */
    @Override
    protected MotorCalculoItemNcmType getModelType() {
        return MOTOR_CALCULO_ITEM_NCM_TYPE;
    }

    public static class MotorCalculoItemProperties {

        public static final String CODIGO_ITEM = "codigo_item";
        public static final String DESCRICAO = "descricao";
        public static final String TIPO_MATERIAL = "tipo_material";
        public static final String FONTE_PRODUTO = "fonte_produto";

        private MotorCalculoItemProperties() {}

        /**
         * Starts from the parent properties list and appends this class's four names after it. The
         * list returned by MotorCalculoItemNcmProperties.getAllAtributes() must therefore accept
         * addAll.
         */
        public static List<String> getAllAtributes() {
            List<String> fields = MotorCalculoItemNcmProperties.getAllAtributes();
            fields.addAll(AbstractModelProperties.getAllAtributes(MotorCalculoItemProperties.class));
            return fields;
        }
    }
}
