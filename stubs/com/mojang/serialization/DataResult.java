// Stand-in for the host's com.mojang.serialization.DataResult, written from this project's calls.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * The result of an encode or decode: a value, or an error message with an optional partial
 * value.
 */
public final class DataResult<R> {
    private final R value;
    private final boolean hasValue;
    private final Supplier<String> message;

    private DataResult(R value, boolean hasValue, Supplier<String> message) {
        this.value = value;
        this.hasValue = hasValue;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, true, null);
    }

    /**
     * The lifecycle argument is ignored in this stub, unlike the library, where the result keeps
     * the given lifecycle and later results combine it.
     */
    public static <R> DataResult<R> success(R value, Lifecycle lifecycle) {
        return success(value);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, false, Objects.requireNonNull(message));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, true, Objects.requireNonNull(message));
    }

    /**
     * The lifecycle argument is dropped here as well, so an error built this way reports the same
     * lifecycle as any other.
     */
    public static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) {
        return error(message, partial);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    /** The value when there is no error. */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error with its message and partial value, when there is one. */
    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message, hasValue ? Optional.ofNullable(value) : Optional.empty()))
                : Optional.empty();
    }

    public boolean hasResultOrPartial() {
        return hasValue;
    }

    /** The value, or the partial value of an error (after reporting the message). */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) {
            onError.accept(message.get());
        }
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<R> resultOrPartial() {
        return hasValue ? Optional.ofNullable(value) : Optional.empty();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) {
            throw exception.apply(message.get());
        }
        return value;
    }

    public R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        if (!hasValue) {
            throw exception.apply(message.get());
        }
        return value;
    }

    public R orElse(R other) {
        return isSuccess() ? value : other;
    }

    public R orElseGet(Supplier<? extends R> other) {
        return isSuccess() ? value : other.get();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (!hasValue) {
            return new DataResult<>(null, false, message);
        }
        return new DataResult<>(f.apply(value), true, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!hasValue) {
            return new DataResult<>(null, false, message);
        }
        DataResult<T> next = f.apply(value);
        if (message == null) {
            return next;
        }
        Supplier<String> combined = next.message == null ? message : join(message, next.message);
        return new DataResult<>(next.value, next.hasValue, combined);
    }

    public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> second) {
        if (hasValue && second.hasValue) {
            Supplier<String> msg = message == null ? second.message
                    : second.message == null ? message : join(message, second.message);
            return new DataResult<>(f.apply(value, second.value), true, msg);
        }
        Supplier<String> msg = message == null ? second.message
                : second.message == null ? message : join(message, second.message);
        return new DataResult<>(null, false, msg == null ? () -> "missing value" : msg);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        if (message == null) {
            return this;
        }
        Supplier<String> old = message;
        return new DataResult<>(value, hasValue, () -> f.apply(old.get()));
    }

    public DataResult<R> setPartial(R partial) {
        return message == null ? this : new DataResult<>(partial, true, message);
    }

    public DataResult<R> setPartial(Supplier<R> partial) {
        return setPartial(partial.get());
    }

    /**
     * Returns this same result and ignores the argument. In the library, the result carries the
     * new lifecycle.
     */
    public DataResult<R> setLifecycle(Lifecycle lifecycle) {
        return this;
    }

    /**
     * Always reports a stable lifecycle in this stub, whatever the value was built with, unlike
     * the library, which returns the lifecycle stored on the result.
     */
    public Lifecycle lifecycle() {
        return Lifecycle.stable();
    }

    static Supplier<String> join(Supplier<String> a, Supplier<String> b) {
        return () -> a.get() + "; " + b.get();
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]"
                : "DataResult.Error['" + message.get() + "'" + (hasValue ? ": " + value : "") + "]";
    }

    /** An error: its message and the partial value, if any. */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }
}
