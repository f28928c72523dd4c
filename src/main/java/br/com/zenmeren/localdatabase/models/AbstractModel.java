package br.com.zenmeren.localdatabase.models;

import br.com.zenmeren.localdatabase.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Base of the models kept by the repositories: a row keyed by a String id. Subclasses read their
 * own columns from the row map after this constructor has read the id.
 */
public abstract class AbstractModel {

    /** Id of the row. */
    @Column(name = AbstractModelProperties.ID)
    private String id;

    protected AbstractModel() {
    }

    /**
     * Class constructor that receives a map to be mounted.
     *
     * @param values A map with the data that form the instance, keyed by column name.
     */
    protected AbstractModel(Map<String, Object> values) {
        setIfExists(this::setId, cast(values.get(AbstractModelProperties.ID), String.class));
    }

    /**
     * Calls the setter only when the value is not null, so a missing column keeps the default.
     */
    protected <T> void setIfExists(Consumer<T> setter, T value) {
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * Returns the row value as the given type. SQLite hands back Integer or Double for a numeric
     * column, which becomes a BigDecimal when one is asked for.
     */
    protected <T> T cast(Object value, Class<T> type) {
        if (value != null && BigDecimal.class.equals(type) && !(value instanceof BigDecimal)) {
            return type.cast(new BigDecimal(value.toString()));
        }
        return type.cast(value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((AbstractModel) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), id);
    }

    /**
     * Set of properties that represent fields of {@link AbstractModel} entity.
     */
    public static class AbstractModelProperties {

        /** Id of the row. */
        public static final String ID = "id";

        /** Holder of constants only; not meant to be instantiated. */
        private AbstractModelProperties() { /* do nothing */ }

        /**
         * Returns a new, mutable list with the base column names, to which subclasses add theirs.
         */
        public static List<String> getAllAtributes() {
            return getAllAtributes(AbstractModelProperties.class);
        }

        /**
         * Returns the values of the String constants that the given properties class declares.
         */
        public static List<String> getAllAtributes(Class<?> propertiesClass) {
            List<String> fields = new ArrayList<>();
            for (Field field : propertiesClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && String.class.equals(field.getType())) {
                    fields.add(valueOf(field));
                }
            }
            return fields;
        }

        private static String valueOf(Field field) {
            try {
                return (String) field.get(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Falha ao ler a propriedade " + field.getName(), e);
            }
        }
    }
}
