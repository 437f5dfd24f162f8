// Stand-in for the wtbs app's shift version: its id and its card taking rule.
package kd.wtc.wtbs.common.model.evaluation;

public class Shift {

    private final long id;
    private final TakeCardRule takeCardRule;

    public Shift(long id, long takeCardRuleId) {
        this.id = id;
        this.takeCardRule = new TakeCardRule(takeCardRuleId);
    }

    public long getId() {
        return id;
    }

    public TakeCardRule getTakeCardRule() {
        return takeCardRule;
    }

    public static class TakeCardRule {

        private final long id;

        TakeCardRule(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }
}
