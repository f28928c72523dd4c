/*
 * Reads named property values from lists of objects through their public no-argument getters, and
 * also finds annotated fields across a class hierarchy. For values, the getters of the first
 * object's class are gathered once into a map keyed by lowercased method name. Each requested
 * field name is normalized and resolved to a getter, and that getter list is applied to every
 * object, giving one row per object in the order of the requested names. Unmatched names or
 * failing getters yield null in their slot.
 */
package br.com.zenmeren.localdatabase.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

import static org.reflections.ReflectionUtils.getAllMethods;
import static org.reflections.ReflectionUtils.withModifier;
import static org.reflections.ReflectionUtils.withPrefix;

public class ReflectionUtils {

    /**
     * Walks from the given class up through each superclass, so inherited annotated fields are
     * included; the set holds each field once.
     */
    public Set<Field> getAllFiedsWithAnnotation(Class<?> clazz, Class<? extends Annotation> annotation) {
        Set<Field> set = new HashSet<>();
        Class<?> currentClass = clazz;

        while (currentClass != null) {
            Arrays.stream(currentClass.getDeclaredFields())
                  .filter(field -> field.isAnnotationPresent(annotation))
                  .forEach(match -> set.add(match));
            currentClass = currentClass.getSuperclass();
        }

        return set;
    }

    public List<List<Object>> getAllGetterValuesFromClass(List<String> fields, List<?> objects) {

        if (CollectionUtils.isEmpty(objects) || CollectionUtils.isEmpty(fields)) return Collections.emptyList();

        // Getters are resolved from the first element's class only, so every element is expected
        // to share that class.
        var clazzOfObject = objects.get(0).getClass();

        // overridden getters show up once per class in the hierarchy, so keep only one per name
        var gettersByName = getAllGettersMethods(clazzOfObject)
                .stream()
                .filter(this::isValidGetter)
                .collect(Collectors.toMap(method -> method.getName().toLowerCase(), method -> method, (first, second) -> first));

        // Position i here matches position i of fields and is null when nothing matches, e.g.
        // "first_name" becomes "firstname" and looks up "getfirstname" or "isfirstname".
        var getters = fields.stream().map(fieldName -> getGetterMethod(fieldName, gettersByName)).collect(Collectors.toList());

        return objects.stream().map(object -> getAllValuesFromGetters(getters, object)).collect(Collectors.toList());

    }

    private List<Object> getAllValuesFromGetters(List<Method> getters, Object object) {
        return getters.stream().map(method -> invokeOrNull(method, object)).collect(Collectors.toList());
    }

    private Object invokeOrNull(Method method, Object instance) {
        // A null method marks an unmatched name and keeps that column as null.
        if (method == null) return null;

        try {
            return method.invoke(instance);
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    private Method getGetterMethod(String fieldName, Map<String, Method> gettersMethods) {

        return Stream.of("get", "is")
                     .map(prefix -> prefix + handleFieldName(fieldName))
                     .map(getterName -> gettersMethods.get(getterName))
                     .filter(Objects::nonNull)
                     .findAny().orElse(null);

    }

    private boolean isValidGetter(Method method) {
        // Keeps zero-parameter methods only, dropping names like getX(int) that share a getter
        // prefix.
        if(method.getParameters().length == 0) return true;

        return false;
    }

    private Set<Method> getAllGettersMethods(Class<?> clazz) {

        Set<Method> getterList = new HashSet<>();

        for(String prefix: Arrays.asList("get", "is")) {
            getterList.addAll(getAllMethods(clazz, withModifier(Modifier.PUBLIC), withPrefix(prefix)));
        }

        return getterList;
    }

    // strips separators and lowercases so the name matches the lowercased getter names
    private String handleFieldName(String fieldName) {
        return fieldName.replaceAll("_", "").replaceAll("-", "").toLowerCase();
    }
}
