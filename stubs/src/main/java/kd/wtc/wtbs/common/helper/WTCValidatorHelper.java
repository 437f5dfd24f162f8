// Stand-in for the wtbs app's bean validation: every @NotNull field must hold a value.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Field;

import javax.validation.constraints.NotNull;

import kd.bos.exception.KDBizException;

public class WTCValidatorHelper {

    public static void verify(Object bean) {
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(NotNull.class)) {
                    field.setAccessible(true);
                    try {
                        if (field.get(bean) == null) {
                            throw new KDBizException(field.getName() + " must not be null");
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
