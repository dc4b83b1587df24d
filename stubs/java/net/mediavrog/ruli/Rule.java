// Stand-in for mediavrog ruli (net.mediavrog:ruli, not served): a condition.
package net.mediavrog.ruli;

public interface Rule {
    boolean evaluate();
}
