/*
 * Holds optional settings for faker methods: locale, length and numeric bounds, flags, and repeat
 * and join for groups. The fields are boxed so that an unset value stays null, and the JSON
 * setting leaves nulls out when encoding. This lets FakeMethod convert options between classes
 * without carrying unset fields. len and repeat resolve either a fixed value or a min/max range
 * into one number through num.
 */
package jmms.testing.fake;

import leap.lang.Randoms;
import leap.lang.enums.Bool;
import leap.lang.json.JsonSetting;

@JsonSetting(ignoreNull = Bool.TRUE)
public class FakeOptions {

    /**
     * Shared by every no-options overload and by FakeMethod defaults, so calling a setter on it
     * affects all of them.
     */
    public static final FakeOptions NO_OPTS = new FakeOptions();

    public static FakeOptions locale(String name) {
        FakeOptions opts = new FakeOptions();
        opts.setLocale(name);
        return opts;
    }

    protected String  locale;
    protected Integer len;
    protected Integer minLen;
    protected Integer maxLen;
    protected Number  min;
    protected Number  max;
    protected Boolean unique;
    protected Boolean lower;
    protected Boolean upper;
    protected Integer repeat;
    protected Integer minRepeat;
    protected Integer maxRepeat;
    protected String  join;
    protected Boolean optional;

    public FakeOptions() {
    }

    /**
     * With int arguments Java picks this constructor over the Number one, because Integer is more
     * specific; other Number types are needed to reach min/max.
     */
    public FakeOptions(Integer minLen, Integer maxLen) {
        this.minLen = minLen;
        this.maxLen = maxLen;
    }

    public FakeOptions(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Integer getLen() {
        return len;
    }

    public void setLen(Integer len) {
        this.len = len;
    }

    public Integer getMinLen() {
        return minLen;
    }

    public void setMinLen(Integer minLen) {
        this.minLen = minLen;
    }

    public Integer getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(Integer maxLen) {
        this.maxLen = maxLen;
    }

    public Number getMin() {
        return min;
    }

    public Number getMin(Number def) {
        return null != min ? min : def;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public Number getMax() {
        return max;
    }

    public Number getMax(Number def) {
        return null != max ? max : def;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    /**
     * The isX forms treat an unset flag as false.
     */
    public boolean isUnique() {
        return null != unique && unique;
    }

    public Boolean getUnique() {
        return unique;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    public boolean isLower() {
        return null != lower && lower;
    }

    public Boolean getLower() {
        return lower;
    }

    public void setLower(Boolean lower) {
        this.lower = lower;
    }

    public boolean isUpper() {
        return null != upper && upper;
    }

    public Boolean getUpper() {
        return upper;
    }

    public void setUpper(Boolean upper) {
        this.upper = upper;
    }

    public Integer getRepeat() {
        return repeat;
    }

    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    public Integer getMinRepeat() {
        return minRepeat;
    }

    public void setMinRepeat(Integer minRepeat) {
        this.minRepeat = minRepeat;
    }

    public Integer getMaxRepeat() {
        return maxRepeat;
    }

    public void setMaxRepeat(Integer maxRepeat) {
        this.maxRepeat = maxRepeat;
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public boolean isOptional() {
        return null != optional && optional;
    }

    public Boolean getOptional() {
        return optional;
    }

    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    /**
     * false stores null rather than false, so the flag is left out when the options are encoded.
     */
    public FakeOptions withOptional(boolean optional) {
        if (optional) {
            this.optional = true;
        } else {
            this.optional = null;
        }
        return this;
    }

    public int len(int def) {
        // Falls back to def, fills a missing bound from the range 1 to 20, and never returns less
        // than 1.
        return num(len, minLen, maxLen, def, 1, 20);
    }

    public int repeat(int def) {
        // Repeat uses 0 as both the fill-in bound and the floor.
        return num(repeat, minRepeat, maxRepeat, def, 0, 0);
    }

    /**
     * A fixed value wins; no bounds gives defaults; otherwise the missing bound is derived and a
     * random value is drawn between the two bounds, then the result is raised to at least
     * minDefaults. For len(10): maxLen 5 alone gives minNum min(5, max(1,10)) = 5, so the result
     * is 5; minLen 3 alone gives maxNum max(3, min(20,10)) = 10; len 0 returns max(0,1) = 1.
     */
    private int num(Integer fix, Integer min, Integer max, int defaults, int minDefaults, int maxDefaults) {

        int num;
        if (null != fix) {
            num = fix;
        } else if (null == min && null == max) {
            num = defaults;
        } else {
            int minNum = null != min ? min : Math.min(max, Math.max(minDefaults, defaults));
            int maxNum = null != max ? max : Math.max(minNum, Math.min(maxDefaults, defaults));
            num = Randoms.nextInt(minNum, maxNum);
        }

        return Math.max(num, minDefaults);
    }
}
