package io.jalvato.internal.tasks;

/**
 * A value handed from one thread to another: complete(value) on one side, get(timeout, unit) on
 * the other, which throws TimeoutException when nothing came in time.
 */
public class CompletableFuture<T> extends java.util.concurrent.CompletableFuture<T> {
}
