/*
 * Generates random primitive values, strings and dates for the faker's built-in methods. The
 * character pools are built once in a static block. One shared Random serves the string and digit
 * methods, while numbers, booleans and dates come from Randoms. Each method takes FakeOptions and
 * reads only the length, minimum or maximum it needs.
 */
package jmms.testing.fake;

import java.sql.Time;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import leap.lang.Randoms;

class Basic {

    private static final Random RANDOM = new Random();

    /**
     * 52 characters: a to z, then A to Z.
     */
    static final char[] LETTERS;
    /**
     * LETTERS plus the ten digits, underscore and hyphen, 64 characters in all.
     */
    static final char[] STRINGS;
    /**
     * Both bounds are fixed when the class loads, so every generated date, time or datetime falls
     * within the 730 days after that moment.
     */
    static final long   MIN_DATE_TIME = Instant.now().toEpochMilli();
    static final long   MAX_DATE_TIME = Instant.now().plus(730, ChronoUnit.DAYS).toEpochMilli();

    static {
        List<Character> letters = new ArrayList<>();

        for (int i = 'a'; i <= 'z'; i++) {
            letters.add((char) i);
        }

        for (int i = 'A'; i <= 'Z'; i++) {
            letters.add((char)i);
        }

        LETTERS = new char[letters.size()];
        for (int i = 0; i < letters.size(); i++) {
            LETTERS[i] = letters.get(i);
        }

        List<Character> strings = new ArrayList<>();
        strings.addAll(letters);

        for (char c : "0123456789_-".toCharArray()) {
            strings.add(c);
        }

        STRINGS = new char[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            STRINGS[i] = strings.get(i);
        }
    }

    private final Faker faker;

    Basic(Faker faker) {
        this.faker = faker;
    }

    public String digits(FakeOptions opts) {
        int len = opts.len(10);
        StringBuilder s = new StringBuilder();
        // The first digit is drawn from 1 to 9, so the result never starts with zero. The loop
        // starts at 1, so a length of 0 or less still yields one digit.
        s.append(RANDOM.nextInt(9) + 1);
        for (int i = 1; i < len; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    public String letters(FakeOptions opts) {
        int len = opts.len(10);
        return nextString(LETTERS, len);
    }

    public String string(FakeOptions opts) {
        int len = opts.len(10);
        return nextString(STRINGS, len);
    }

    public boolean _boolean(FakeOptions opts) {
        return Randoms.nextBoolean();
    }

    public short _short(FakeOptions opts) {
        // Only a maximum is used here, unlike _integer and _long, which also take a minimum that
        // defaults to 0.
        return Randoms.nextShort(opts.getMax(Short.MAX_VALUE).shortValue());
    }

    public int _integer(FakeOptions opts) {
        return Randoms.nextInt(opts.getMin(0).intValue(), opts.getMax(Integer.MAX_VALUE).intValue());
    }

    public long _long(FakeOptions opts) {
        return Randoms.nextLong(opts.getMin(0).longValue(), opts.getMax(Long.MAX_VALUE).longValue());
    }

    public float _float(FakeOptions opts) {
        return Randoms.nextFloat(opts.getMax(Float.MAX_VALUE).floatValue());
    }

    public double _double(FakeOptions opts) {
        return Randoms.nextDouble(opts.getMax(Double.MAX_VALUE).doubleValue());
    }

    public Date datetime(FakeOptions opts) {
        return new Date(Randoms.nextLong(MIN_DATE_TIME, MAX_DATE_TIME));
    }

    public java.sql.Date date(FakeOptions opts) {
        return new java.sql.Date(Randoms.nextLong(MIN_DATE_TIME, MAX_DATE_TIME));
    }

    public Time time(FakeOptions opts) {
        return new Time(Randoms.nextLong(MIN_DATE_TIME, MAX_DATE_TIME));
    }

    /**
     * Static, so callers can draw one character from the 64-character STRINGS pool without a Basic
     * instance.
     */
    public static char stringChar(){
        return STRINGS[RANDOM.nextInt(STRINGS.length)];
    }

    private String nextString(char[] chars, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len; i++) {
            s.append(chars[RANDOM.nextInt(chars.length)]);
        }
        return s.toString();
    }
}
