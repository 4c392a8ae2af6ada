package com.dranetor.reports.common.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps the stored integer codes of {@link EnumValueProvider} enums back to their constants.
 */
public final class EnumHelper
{
    private static final Map<Class<?>, Map<Integer, Enum<?>>> BY_CLASS =
        new ConcurrentHashMap<Class<?>, Map<Integer, Enum<?>>>();

    private EnumHelper()
    {
    }

    /**
     * @return the constant of enumClass whose intValue() is value
     * @throws IllegalArgumentException when no constant has that value
     */
    public static <E extends Enum<E> & EnumValueProvider> E getValue(Class<E> enumClass, int value)
    {
        Enum<?> result = valuesOf(enumClass).get(Integer.valueOf(value));
        if (result == null)
            throw new IllegalArgumentException(value + " is no value of " + enumClass.getName());
        return enumClass.cast(result);
    }

    /**
     * @return whether a constant of enumClass has the given intValue()
     */
    public static <E extends Enum<E> & EnumValueProvider> boolean isValidValue(Class<E> enumClass, int value)
    {
        return valuesOf(enumClass).containsKey(Integer.valueOf(value));
    }

    private static Map<Integer, Enum<?>> valuesOf(Class<?> enumClass)
    {
        Map<Integer, Enum<?>> values = BY_CLASS.get(enumClass);
        if (values == null)
        {
            values = new HashMap<Integer, Enum<?>>();
            for (Object constant : enumClass.getEnumConstants())
            {
                Integer key = Integer.valueOf(((EnumValueProvider) constant).intValue());
                // the first constant declared with a value wins
                if (!values.containsKey(key))
                    values.put(key, (Enum<?>) constant);
            }
            BY_CLASS.put(enumClass, values);
        }
        return values;
    }
}
