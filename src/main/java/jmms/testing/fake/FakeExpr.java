/*
 * Compiles a template string into a list of nodes, then renders it by appending each node's output
 * to a StringBuilder. parse splits the input into literal text, {{...}} expressions handled by
 * parseExpr, and [[...]] groups parsed recursively into a child FakeExpr that shares the same
 * faker; a ({...}) JSON block right after an expression or group attaches options to it. parseExpr
 * chooses a regex, sample, sample-list, faker-key or character-pattern node. parseChars and
 * parseLength turn #, ? and * runs into random character nodes. parse appends to the nodes list,
 * so calling it again on the same instance extends the earlier result.
 */
package jmms.testing.fake;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import leap.lang.Randoms;
import leap.lang.Strings;
import leap.lang.json.JSON;
import leap.lang.reflect.Reflection;

public class FakeExpr {

    /**
     * True when the string contains both a {{ and a }} anywhere, in any order; parse still keeps
     * an unmatched opening as plain text.
     */
    public static boolean isExpr(String s) {
        return null != s && s.length() > 0 && s.indexOf("{{") >= 0 && s.indexOf("}}") >= 0;
    }

    private final DefaultFaker faker;

    /**
     * parse fills this in source order and eval replays it in that order.
     */
    private final List<Node> nodes = new ArrayList<>();

    public FakeExpr(DefaultFaker faker) {
        this.faker = faker;
    }

    /**
     * Returns this so construction and parsing can be chained. Example: Hi {{name}}! yields
     * Text("Hi "), a Fake node for name, then Text("!").
     */
    FakeExpr parse(String s) {
        try {
            int end = s.length() - 1;
            StringBuilder t = new StringBuilder();
            boolean lastNode = false;
            for (int pos = 0; pos < s.length(); pos++) {
                char c = s.charAt(pos);
                // A {{ opens an expression only when a later }} exists; otherwise the brace falls
                // through and is kept as text. Pending text is flushed first so node order matches
                // the input.
                if (c == '{' && pos < end && s.charAt(pos + 1) == '{') {
                    int close = s.indexOf("}}", pos + 1);
                    if (close > 0) {
                        if (t.length() > 0) {
                            nodes.add(new Text(t.toString()));
                            t.delete(0, t.length());
                        }
                        String expr = s.substring(pos + 2, close);
                        parseExpr(expr);
                        // pos lands on the second '}', and the loop increment moves past it.
                        pos = close + 1;
                        lastNode = true;
                        continue;
                    }
                } else if (c == '[' && pos < end && s.charAt(pos + 1) == '[') {
                    // The first ]] after the opening closes the group, so a [[ inside a group does
                    // not start a nested group.
                    int close = s.indexOf("]]", pos + 1);
                    if (close > 0) {
                        if (t.length() > 0) {
                            nodes.add(new Text(t.toString()));
                            t.delete(0, t.length());
                        }
                        String expr = s.substring(pos + 2, close);
                        // The group body is a full template, parsed by a new FakeExpr with the
                        // same faker.
                        nodes.add(new Group(new FakeExpr(faker).parse(expr)));
                        pos = close + 1;
                        lastNode = true;
                        continue;
                    }
                }
                // An options block is recognised only directly after a node, with no text between.
                // t is always empty here because it was flushed before the node. Only Group
                // overrides withOptions, so on any other node the JSON is decoded and then
                // ignored.
                if (lastNode && t.length() == 0 && c == '(' && pos < end && s.charAt(pos + 1) == '{') {
                    int close = s.indexOf("})", pos + 1);
                    if (close > 0) {
                        // The substring keeps the braces: for ({"repeat":2}) it yields
                        // {"repeat":2}.
                        String expr = s.substring(pos + 1, close + 1);
                        nodes.get(nodes.size() - 1).withOptions(JSON.decode(expr, FakeOptions.class));
                        pos = close + 1;
                        // Clearing lastNode means a second ( block that follows straight after is
                        // read as plain text.
                        lastNode = false;
                        continue;
                    }
                }

                // Any literal character breaks the node adjacency that an options block needs.
                lastNode = false;
                t.append(c);
            }
            if (t.length() > 0) {
                nodes.add(new Text(t.toString()));
            }
            return this;
        } catch (RuntimeException e) {
            throw new IllegalStateException("<- " + s + " -> , " + e.getMessage(), e);
        }
    }

    /**
     * sample is passed to every node, and Group passes it down to its children, but only Sample
     * nodes use it.
     */
    void eval(Object sample, StringBuilder s) {
        for (Node node : nodes) {
            node.eval(sample, s);
        }
    }

    /**
     * The checks run in a fixed order, so {{^...$}} is always a regex and {{sample}}, in any case,
     * is never looked up as a faker key.
     */
    private void parseExpr(String expr) {
        if (expr.startsWith("^") && expr.endsWith("$")) {
            nodes.add(new Regex(expr));
            return;
        }
        if (expr.equalsIgnoreCase("sample")) {
            nodes.add(new Sample());
            return;
        }
        if (expr.startsWith("[") && expr.endsWith("]")) {
            // A JSON array such as ["a","b"] becomes a node that picks one element at random on
            // each eval.
            List list = JSON.decode(expr);
            nodes.add(new Samples(list));
            return;
        }

        //no pattern
        if (expr.indexOf('#') < 0 && expr.indexOf('?') < 0 && expr.indexOf('*') < 0) {
            String key = expr;
            String locale = null;
            FakeOptions opts = null;

            //key::locale
            String[] parts = Strings.split(expr, "::");
            // The locale is split off only when the text splits into exactly two parts; otherwise
            // the whole text stays the key.
            if (2 == parts.length) {
                key = parts[0];
                locale = parts[1];
            }

            //key(args)
            int left = key.indexOf('(');
            // Assumes the argument list runs to the last character: for name(3,8) the key is name
            // and json is 3,8. A ( at index 0 is not treated as an argument list.
            if (left > 0) {
                String json = key.substring(left + 1, key.length() - 1).trim();
                key = key.substring(0, left);

                // A plain number sets len, two comma-separated numbers set minLen and maxLen, and
                // anything else is read as JSON object members, wrapped in braces if needed (for
                // example "lower":true). In every case the options class comes from the faker
                // method registered under the key, falling back to FakeOptions.
                if (Strings.isDigits(json)) {
                    FakeMethods.FakeMethod fm = faker.methods.get(key);
                    Class<?> type = FakeOptions.class;
                    if(null != fm){
                        type = fm.getOptionsType();
                    }
                    opts = (FakeOptions) Reflection.newInstance(type);
                    opts.setLen(Integer.parseInt(json));
                } else {
                    String[] nums = Strings.split(json, ',');
                    if (nums.length == 2 && Strings.isDigits(nums[0]) && Strings.isDigits(nums[1])) {
                        FakeMethods.FakeMethod fm = faker.methods.get(key);
                        Class<?> type = FakeOptions.class;
                        if(null != fm){
                            type = fm.getOptionsType();
                        }
                        opts = (FakeOptions) Reflection.newInstance(type);
                        opts.setMinLen(Integer.parseInt(nums[0]));
                        opts.setMaxLen(Integer.parseInt(nums[1]));
                    } else {
                        if (!json.startsWith("{")) {
                            json = "{" + json + "}";
                        }
                        FakeMethods.FakeMethod fm = faker.methods.get(key);
                        Class<?> type = FakeOptions.class;
                        if(null != fm){
                            type = fm.getOptionsType();
                        }
                        opts = (FakeOptions) JSON.decode(json, type);
                    }
                }
            }

            // The ::locale value replaces any locale given in the JSON, even when it is null.
            if (null != opts) {
                opts.setLocale(locale);
            }
            // Without arguments opts stays null, and Fake builds locale-only options itself.
            nodes.add(new Fake(key, locale, opts));
            return;
        }

        parseChars(expr);
    }

    /**
     * Example: ###-#4 yields three single-digit nodes, a literal '-', and then a four-digit node.
     */
    private void parseChars(String chars) {
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if (c == '#') {
                // first is true only when no node precedes this one in the same expression, so
                // only a leading # avoids a zero first digit.
                Digits node = new Digits(nodes.isEmpty());
                // parseLength returns the index of the last consumed character, so the loop's i++
                // resumes right after it.
                i = parseLength(chars, node, i);
                nodes.add(node);
            } else if (c == '?') {
                StringChars node = new StringChars();
                i = parseLength(chars, node, i);
                nodes.add(node);
            } else if (c == '*') {
                AnyChars node = new AnyChars();
                i = parseLength(chars, node, i);
                nodes.add(node);
            } else {
                nodes.add(new FixedChar(c));
            }
        }
    }

    /**
     * Reads an optional N or N-M length after a pattern character; without a following digit the
     * node keeps its default of exactly one character. Trace #3-5: reads to the end and sets min
     * 3, max 5. Trace #3-x: stops at x, drops the trailing dash and steps i back, so the dash is
     * later emitted as a literal.
     */
    private int parseLength(String chars, Chars node, int pos) {
        int max = chars.length() - 1;
        int start = pos + 1;
        if (start > max || !Character.isDigit(chars.charAt(start))) {
            return pos;
        }

        StringBuilder sb = new StringBuilder();
        boolean dash = false;
        int i;
        for (i = start; i <= max; i++) {
            char c = chars.charAt(i);
            if (c == '-') {
                // A second dash ends the number, so #3-5-6 leaves -6 as following literal
                // characters.
                if (dash) {
                    break;
                } else {
                    dash = true;
                    sb.append(c);
                    continue;
                }
            }

            if (!Character.isDigit(c)) {
                break;
            }
            sb.append(c);
        }
        String s = sb.toString();
        if (s.endsWith("-")) {
            s = s.substring(0, s.length() - 1);
            i--;
        }

        String[] parts = Strings.split(s, '-');
        if (parts.length == 1) {
            node.minLen = Integer.parseInt(parts[0]);
            node.maxLen = node.minLen;
        } else {
            node.minLen = Integer.parseInt(parts[0]);
            node.maxLen = Integer.parseInt(parts[1]);
        }
        return i - 1;
    }

    /**
     * Base of every compiled piece; withOptions does nothing unless a subclass overrides it.
     */
    private static abstract class Node {

        abstract void eval(Object sample, StringBuilder s);

        void withOptions(FakeOptions opts) {
        }
    }

    /**
     * Renders its child template once, or repeat+1 times when the options give a positive repeat,
     * with join between copies. Example: repeat 2 and join "," produce three copies separated by
     * two commas.
     */
    private static class Group extends Node {

        private final FakeExpr expr;
        private FakeOptions opts;

        public Group(FakeExpr expr) {
            this.expr = expr;
        }

        @Override
        void withOptions(FakeOptions opts) {
            this.opts = opts;
        }

        @Override
        void eval(Object sample, StringBuilder s) {
            // repeat(0) is computed again on each eval, so a minRepeat/maxRepeat range can give a
            // different count on every call.
            int repeat = null == opts ? 0 : opts.repeat(0);
            String join = null == opts ? null : opts.getJoin();
            if (repeat == 0) {
                expr.eval(sample, s);
            } else {
                for (int i = 0; i <= repeat; i++) {
                    if (null != join && i > 0) {
                        s.append(join);
                    }
                    expr.eval(sample, s);
                }
            }
        }
    }

    private static class Text extends Node {
        private final String str;

        public Text(String str) {
            this.str = str;
        }

        void eval(Object sample, StringBuilder s) {
            s.append(str);
        }
    }

    /**
     * Writes the caller's sample value, or nothing when it is null.
     */
    private static class Sample extends Node {
        void eval(Object sample, StringBuilder s) {
            if (null != sample) {
                s.append(sample.toString());
            }
        }
    }

    /**
     * list comes straight from the JSON array; an empty list or a null element produces no output.
     */
    private static class Samples extends Node {
        private final List list;
        private final Random random = new Random();

        public Samples(List list) {
            this.list = list;
        }

        void eval(Object sample, StringBuilder s) {
            if (list.isEmpty()) {
                return;
            }
            Object item = list.get(random.nextInt(list.size()));
            if (null != item) {
                s.append(item.toString());
            }
        }
    }

    /**
     * An inner class, so it can reach the enclosing faker.
     */
    private class Fake extends Node {
        private final String key;
        private final String locale;
        private final FakeOptions opts;

        public Fake(String key, String locale, FakeOptions opts) {
            this.key = key;
            this.locale = locale;
            // Without parsed options it still passes locale-only options, so tryFake never
            // receives null from here.
            this.opts = null == opts ? FakeOptions.locale(locale) : opts;
        }

        /**
         * When tryFake returns null, the placeholder is written back as {{key}} or
         * {{key::locale}}, without any argument list, so unresolved keys stay visible in the
         * output.
         */
        void eval(Object sample, StringBuilder s) {
            Object v = faker.tryFake(key, opts);
            if (null != v) {
                s.append(v.toString());
            } else {
                s.append("{{").append(key);

                if (null != locale) {
                    s.append("::").append(locale);
                }

                s.append("}}");
            }
        }
    }

    private static class FixedChar extends Node {
        private final char c;

        public FixedChar(char c) {
            this.c = c;
        }

        void eval(Object sample, StringBuilder s) {
            s.append(c);
        }
    }

    /**
     * Shared by #, ? and * nodes; parseLength overwrites the default bounds of one character.
     */
    private static abstract class Chars extends Node {

        protected int minLen = 1;
        protected int maxLen = 1;

        @Override
        void eval(Object sample, StringBuilder s) {
            // Equal bounds skip the random draw; otherwise Randoms.nextInt picks the length.
            int len = minLen == maxLen ? minLen : Randoms.nextInt(minLen, maxLen);
            for (int i = 0; i < len; i++) {
                s.append(nextChar(i));
            }
        }

        protected abstract char nextChar(int index);
    }

    private static class Digits extends Chars {

        private final boolean first;

        public Digits(boolean first) {
            this.first = first;
        }

        protected char nextChar(int index) {
            // Only the first character of a leading # node uses a lower bound of 1, so a leading
            // #3 never starts with 0.
            int i = first && index == 0 ? Randoms.nextInt(1, 9) : Randoms.nextInt(0, 9);
            return String.valueOf(i).charAt(0);
        }
    }

    private static class StringChars extends Chars {
        protected char nextChar(int index) {
            return Basic.stringChar();
        }
    }

    private static class AnyChars extends Chars {
        protected char nextChar(int index) {
            // Character codes between 33 and 126, the printable ASCII range without space.
            return (char) Randoms.nextInt(33, 126);
        }
    }

    /**
     * pattern keeps its ^ and $ anchors and is passed to faker.regex on every eval.
     */
    private class Regex extends Node {

        private final String pattern;

        public Regex(String pattern) {
            this.pattern = pattern;
        }

        @Override
        void eval(Object sample, StringBuilder s) {
            s.append(faker.regex(pattern));
        }
    }
}
