// Stand-in for DataFixerUpper (not the real library): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> err;

    private DataResult(R value, Supplier<String> err) {
        this.value = value;
        this.err = err;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return err == null ? Optional.ofNullable(value) : Optional.empty(); }
    /**
     * Unlike DataFixerUpper, whose error() gives an error object carrying the message supplier and
     * any partial result, this stub gives only the message text.
     */
    public Optional<String> error() { return err == null ? Optional.empty() : Optional.of(err.get()); }
    public boolean isSuccess() { return err == null; }

    public R getOrThrow() {
        if (err != null) throw new IllegalStateException(err.get());
        return value;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return err == null ? success(f.apply(value)) : error(err);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
        return err == null ? f.apply(value) : error(err);
    }
}
