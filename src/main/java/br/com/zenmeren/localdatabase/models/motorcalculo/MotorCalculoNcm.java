package br.com.zenmeren.localdatabase.models.motorcalculo;

import java.util.List;
import java.util.Map;

/**
 * The NCM row of the shared item/NCM model. It has no columns of its own and always reports the
 * NCM type.
 */
public class MotorCalculoNcm extends MotorCalculoItemNcm {

    /**
     * The same fixed type for every instance; getModelType returns it.
     */
    public static final MotorCalculoItemNcmType MOTOR_CALCULO_ITEM_NCM_TYPE = MotorCalculoItemNcmType.NCM;

    public MotorCalculoNcm() {
        super();
    }

    public MotorCalculoNcm(Map<String, Object> values) {
        super(values);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    protected MotorCalculoItemNcmType getModelType() {
        return MOTOR_CALCULO_ITEM_NCM_TYPE;
    }

    public static class MotorCalculoNcmProperties {

        private MotorCalculoNcmProperties() {}

        /**
         * The MotorCalculoItemNcm columns; an NCM row adds none.
         */
        public static List<String> getAllAtributes() {
            return MotorCalculoItemNcmProperties.getAllAtributes();
        }
    }
}
