// Stand-in for the host platform's DataSet expressions: fields, literals, comparisons, and/or/not, in, case, to_char.
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.Filters;

final class Expr {

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("and", "or", "not", "in", "is", "null",
            "case", "when", "then", "else", "end", "as", "true", "false"));
    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList("=", "==", "!=", "<>", "<", "<=", ">", ">="));

    interface Node {
        Object eval(Row row);
    }

    /** A select item: its expression and the name it gets (the alias, else the field, else its text). */
    static final class Item {
        final Node node;
        final String name;

        Item(Node node, String name) {
            this.node = node;
            this.name = name;
        }
    }

    private final List<String> tokens;
    private int pos;

    private Expr(String text) {
        this.tokens = tokenize(text);
    }

    /** Splits a list of items on the commas outside brackets and quotes. */
    static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        parts.removeIf(p -> p.trim().isEmpty());
        return parts;
    }

    static Item item(String text) {
        Expr p = new Expr(text);
        int first = p.pos;
        Node node = p.or();
        boolean field = p.pos == first + 1 && isName(p.tokens.get(first));
        String name = field ? unquote(p.tokens.get(first)) : text.trim();
        if (p.peek("as")) {
            p.pos++;
        }
        if (p.pos < p.tokens.size() && (isName(p.tokens.get(p.pos)) || isAlias(p.tokens.get(p.pos)))) {
            name = unquote(p.tokens.get(p.pos++));
        }
        p.end(text);
        return new Item(node, name);
    }

    static Node parse(String text) {
        Expr p = new Expr(text);
        Node node = p.or();
        p.end(text);
        return node;
    }

    // ---------------------------------------------------------------- tokens

    private static List<String> tokenize(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'' || c == '"') {
                while (j < text.length() && (text.charAt(j) != c || j + 1 < text.length() && text.charAt(j + 1) == c)) {
                    j += text.charAt(j) == c ? 2 : 1;
                }
                j++;
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || "_.".indexOf(text.charAt(j)) >= 0)) {
                    j++;
                }
            } else if ("<>!=".indexOf(c) >= 0 && j < text.length() && "=>".indexOf(text.charAt(j)) >= 0) {
                j++;
            }
            out.add(text.substring(i, Math.min(j, text.length())));
            i = j;
        }
        return out;
    }

    private static boolean isName(String token) {
        char c = token.charAt(0);
        return c == '"' || (Character.isLetter(c) || c == '_') && !KEYWORDS.contains(token.toLowerCase(Locale.ROOT));
    }

    /** A field name or alias may also begin with a digit when it is no number (e.g. 1001_). */
    private static boolean isAlias(String token) {
        return token.matches("[0-9][A-Za-z0-9_]*[A-Za-z_][A-Za-z0-9_]*");
    }

    private static String unquote(String token) {
        return token.startsWith("\"") ? token.substring(1, token.length() - 1) : token;
    }

    private boolean peek(String word) {
        return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (peek(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new IllegalArgumentException("expected '" + word + "' at " + tokens.subList(Math.min(pos, tokens.size()), tokens.size()));
        }
    }

    private void end(String text) {
        if (pos < tokens.size()) {
            throw new IllegalArgumentException("cannot read expression: " + text);
        }
    }

    // ---------------------------------------------------------------- grammar

    private Node or() {
        Node left = and();
        while (accept("or")) {
            Node a = left;
            Node b = and();
            left = row -> truth(a.eval(row)) || truth(b.eval(row));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (accept("and")) {
            Node a = left;
            Node b = not();
            left = row -> truth(a.eval(row)) && truth(b.eval(row));
        }
        return left;
    }

    private Node not() {
        if (accept("not")) {
            Node a = not();
            return row -> !truth(a.eval(row));
        }
        return compare();
    }

    private Node compare() {
        Node left = primary();
        if (accept("is")) {
            boolean negate = accept("not");
            expect("null");
            return row -> (left.eval(row) == null) != negate;
        }
        boolean negate = accept("not");
        if (accept("in")) {
            expect("(");
            List<Node> list = new ArrayList<>();
            do {
                list.add(primary());
            } while (accept(","));
            expect(")");
            return row -> {
                Object v = left.eval(row);
                boolean found = false;
                for (Node n : list) {
                    found |= v != null && Filters.same(v, n.eval(row));
                }
                return v != null && found != negate;
            };
        }
        if (negate) {
            throw new IllegalArgumentException("expected 'in' after 'not'");
        }
        if (pos < tokens.size() && OPERATORS.contains(tokens.get(pos))) {
            String op = tokens.get(pos++);
            Node right = primary();
            return row -> compare(op, left.eval(row), right.eval(row));
        }
        return left;
    }

    private static boolean compare(String op, Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        switch (op) {
            case "=":
            case "==":
                return Filters.same(a, b);
            case "!=":
            case "<>":
                return !Filters.same(a, b);
            case "<":
                return Filters.order(a, b) < 0;
            case "<=":
                return Filters.order(a, b) <= 0;
            case ">":
                return Filters.order(a, b) > 0;
            default:
                return Filters.order(a, b) >= 0;
        }
    }

    private Node primary() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("expression ends too early");
        }
        String token = tokens.get(pos++);
        char c = token.charAt(0);
        if (token.equals("(")) {
            Node inner = or();
            expect(")");
            return inner;
        }
        if (c == '\'') {
            String text = token.substring(1, token.length() - 1).replace("''", "'");
            return row -> text;
        }
        if (isAlias(token)) {
            return row -> row.get(token);
        }
        if (Character.isDigit(c) || c == '-' && pos < tokens.size() && Character.isDigit(tokens.get(pos).charAt(0))) {
            String digits = c == '-' ? "-" + tokens.get(pos++) : token;
            Object number = digits.contains(".") ? new BigDecimal(digits) : (Object) Long.valueOf(digits);
            return row -> number;
        }
        String word = token.toLowerCase(Locale.ROOT);
        if (word.equals("null") || word.equals("true") || word.equals("false")) {
            Object value = word.equals("null") ? null : Boolean.valueOf(word);
            return row -> value;
        }
        if (word.equals("case")) {
            return caseWhen();
        }
        if (accept("(")) {
            List<Node> args = new ArrayList<>();
            if (!accept(")")) {
                do {
                    args.add(or());
                } while (accept(","));
                expect(")");
            }
            return function(word, args);
        }
        if (!isName(token)) {
            throw new IllegalArgumentException("unexpected '" + token + "' in expression");
        }
        String field = unquote(token);
        return row -> row.get(field);
    }

    private Node caseWhen() {
        List<Node[]> branches = new ArrayList<>();
        while (accept("when")) {
            Node condition = or();
            expect("then");
            branches.add(new Node[]{condition, or()});
        }
        Node otherwise = accept("else") ? or() : row -> null;
        expect("end");
        return row -> {
            for (Node[] branch : branches) {
                if (truth(branch[0].eval(row))) {
                    return branch[1].eval(row);
                }
            }
            return otherwise.eval(row);
        };
    }

    private static Node function(String name, List<Node> args) {
        if (name.equals("to_char") && args.size() == 2) {
            return row -> {
                Object value = args.get(0).eval(row);
                if (!(value instanceof Date)) {
                    return value == null ? null : value.toString();
                }
                String format = String.valueOf(args.get(1).eval(row)).replace("YYYY", "yyyy").replace("DD", "dd")
                        .replace("HH24", "HH").replace("MI", "mm").replace("SS", "ss");
                return new SimpleDateFormat(format).format((Date) value);
            };
        }
        throw new IllegalArgumentException("unsupported function in expression: " + name);
    }

    static boolean truth(Object value) {
        if (value instanceof Boolean || value == null) {
            return Boolean.TRUE.equals(value);
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }
}
