// Stand-in for the host platform (kd.bos): the form rules of a view, run when raised.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class RuleContainer<T> {
    private final List<BiConsumer<RaiseEventSource, T>> rules = new ArrayList<>();

    public List<BiConsumer<RaiseEventSource, T>> getRules() {
        return rules;
    }

    public void raise(RaiseEventSource source, T context) {
        rules.forEach(rule -> rule.accept(source, context));
    }
}
