/*
 * Invokes a named one-parameter method on an object through reflection, private ones included, and
 * discards its return value; lookup and invocation failures are logged, not thrown.
 */
package com.huawei.controlcenter.settings.utils;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection util
 */
public final class ReflectionUtil {
    private static final String TAG = "ST:ReflectionUtil";

    private ReflectionUtil() {
    }

    /**
     * 通过反射调用方法
     *
     * @param classValue        反射类对象
     * @param methodName        反射方法名
     * @param parameterTypes    反射方法形参
     * @param parameterValue    方法实参
     */
    public static void reflectMethod(
            Object classValue, String methodName, Class<?> parameterTypes, Object... parameterValue) {
        if (classValue == null || TextUtils.isEmpty(methodName) || parameterTypes == null) {
            HwLog.warn(TAG, "reflectMethod params are null");
            return;
        }
        try {
            final Class clazz = classValue.getClass();
            // getDeclaredMethod searches only the object's runtime class, not its superclasses,
            // and the single parameterTypes value limits the match to methods taking exactly one
            // argument of that type.
            final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                method.setAccessible(true);
                // Exceptions thrown by the target method arrive wrapped in
                // InvocationTargetException and end in the catch below.
                method.invoke(classValue, parameterValue);
            }
        } catch (NoSuchMethodException e) {
            HwLog.error(TAG, "reflectMethod no such method!");
        } catch (IllegalAccessException | InvocationTargetException e) {
            // 方法无法访问,抛出非法权限异常或调用失败异常
            HwLog.error(TAG, "reflectMethod method not accessible , invoke error!");
        }
    }
}
