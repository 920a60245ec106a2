package com.jallenix.java.util;

import java.util.Optional;

/**
 * Holds a value that is never null: Optional.of rejects null when constructed, so get never finds
 * it empty.
 */
public class NotOptional<T> {

    private final Optional<T> optional;

    /**
     * Private; instances come only from of.
     */
    private NotOptional(T object) {
        this.optional = Optional.of(object);
    }

    /**
     * Get the wrapped T
     * @return {@link T}
     */
    public T get() {
        return this.optional.get();
    }

    /**
     * Get an NotOptional of T; throws a {@link java.lang.NullPointerException} when
     * T is null
     * @param object {@link Object}
     * @param <T> {@link Object}
     * @return {@link NotOptional}
     */
    public static <T> NotOptional<T> of(T object) {
        return new NotOptional<T>(object);
    }
}
