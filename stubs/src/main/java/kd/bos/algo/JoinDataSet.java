// Stand-in for the host platform's DataSet join in progress: on(...) pairs, select(...) fields, finish().
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String> leftKeys = new ArrayList<>();
    private final List<String> rightKeys = new ArrayList<>();
    private List<Expr.Item> leftItems;
    private List<Expr.Item> rightItems;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKeys.add(leftField);
        rightKeys.add(rightField);
        return this;
    }

    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    /** Fields (or "field as alias") taken from the left rows and from the right rows. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        leftItems = items(leftFields);
        rightItems = items(rightFields);
        return this;
    }

    /** Pairs each left row with every right row whose on-fields match (nulls never match); LEFT keeps the unmatched. */
    public DataSet finish() {
        if (leftItems == null) {
            leftItems = items(left.getRowMeta().getFieldNames());
            List<String> rest = new ArrayList<>();
            for (String name : right.getRowMeta().getFieldNames()) {
                if (left.getRowMeta().find(name) < 0) {
                    rest.add(name);
                }
            }
            rightItems = items(rest.toArray(new String[0]));
        }
        int[] leftIndexes = left.indexes(leftKeys.toArray(new String[0]));
        int[] rightIndexes = right.indexes(rightKeys.toArray(new String[0]));
        Map<List<String>, List<Object[]>> byKey = new HashMap<>();
        for (Object[] values : right.rows()) {
            List<String> key = DataSet.key(values, rightIndexes);
            if (!key.contains(null)) {
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(values);
            }
        }
        Field[] fields = new Field[leftItems.size() + rightItems.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(i < leftItems.size() ? leftItems.get(i).name : rightItems.get(i - leftItems.size()).name);
        }
        Object[] noMatch = new Object[right.getRowMeta().getFields().length];
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : left.rows()) {
            List<Object[]> matches = byKey.get(DataSet.key(values, leftIndexes));
            if (matches == null && type == JoinType.LEFT) {
                matches = Collections.singletonList(noMatch);
            }
            for (Object[] match : matches == null ? Collections.<Object[]>emptyList() : matches) {
                Row l = new Row(left.getRowMeta(), values);
                Row r = new Row(right.getRowMeta(), match);
                Object[] joined = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    joined[i] = i < leftItems.size() ? leftItems.get(i).node.eval(l)
                            : rightItems.get(i - leftItems.size()).node.eval(r);
                }
                out.add(joined);
            }
        }
        return new DataSet(new RowMeta(fields), out);
    }

    private static List<Expr.Item> items(String[] texts) {
        List<Expr.Item> items = new ArrayList<>();
        for (String text : texts) {
            if (text != null && !text.trim().isEmpty()) {
                items.add(Expr.item(text));
            }
        }
        return items;
    }
}
