// Stand-in for mediavrog ruli (net.mediavrog:ruli, not served): a value read when a rule is evaluated.
package net.mediavrog.ruli;

public interface Value<T> {
    T get();
}
