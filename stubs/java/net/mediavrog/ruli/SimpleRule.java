// Stand-in for mediavrog ruli (net.mediavrog:ruli, not served): compares a value with a constant or with another value.
package net.mediavrog.ruli;

public class SimpleRule<T extends Comparable<T>> implements Rule {

    public enum Comparator {
        EQ, LT, LT_EQ, GT_EQ
    }

    private final Value<T> left;
    private final Comparator comparator;
    private final Value<T> right;

    public SimpleRule(Value<T> left, Comparator comparator, final T right) {
        this(left, comparator, new Value<T>() {
            @Override
            public T get() {
                return right;
            }
        });
    }

    public SimpleRule(Value<T> left, Comparator comparator, Value<T> right) {
        this.left = left;
        this.comparator = comparator;
        this.right = right;
    }

    @Override
    public boolean evaluate() {
        T l = left.get();
        T r = right.get();
        if (l == null || r == null) {
            return comparator == Comparator.EQ && l == r;
        }
        int order = l.compareTo(r);
        switch (comparator) {
            case EQ:
                return order == 0;
            case LT:
                return order < 0;
            case LT_EQ:
                return order <= 0;
            default:
                return order >= 0;
        }
    }
}
