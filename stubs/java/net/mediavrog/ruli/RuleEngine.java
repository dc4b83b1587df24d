// Stand-in for mediavrog ruli (net.mediavrog:ruli, not served): decides whether all its rules hold.
package net.mediavrog.ruli;

import java.util.ArrayList;
import java.util.List;

public class RuleEngine {

    private final List<Rule> rules;

    public RuleEngine(List<Rule> rules) {
        this.rules = new ArrayList<>(rules);
    }

    public boolean evaluate() {
        for (Rule rule : rules) {
            if (!rule.evaluate()) {
                return false;
            }
        }
        return true;
    }
}
