// Stand-in for mediavrog ruli (net.mediavrog:ruli, not served): rules that hold together (all of them).
package net.mediavrog.ruli;

import java.util.ArrayList;
import java.util.List;

public class RuleSet implements Rule {

    private final List<Rule> rules;

    private RuleSet(List<Rule> rules) {
        this.rules = rules;
    }

    @Override
    public boolean evaluate() {
        for (Rule rule : rules) {
            if (!rule.evaluate()) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Rule> rules = new ArrayList<>();

        public Builder addRule(Rule rule) {
            rules.add(rule);
            return this;
        }

        public RuleSet build() {
            return new RuleSet(new ArrayList<>(rules));
        }
    }
}
