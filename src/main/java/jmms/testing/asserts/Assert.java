/*
 * Provides the checks that test scripts call through the Assert variable: equality, numeric
 * comparisons, non-emptiness and a subset match of nested maps. A failed check throws
 * AssertException with a message naming the expected and actual values, and a passing check
 * returns nothing. All equality goes through doEquals, which also matches Date values by
 * millisecond and compares a string with another type after converting the string to that type.
 * include walks the expected map and hands each value to includeEquals, which recurses into maps,
 * lists and object arrays and builds a path such as "a.b[0].c" for messages.
 */
package jmms.testing.asserts;

import java.util.Date;
import java.util.List;
import java.util.Map;

import leap.lang.Objects2;
import leap.lang.Strings;
import leap.lang.convert.Converts;

final class Assert {

    public void equal(Object actual, Object expected) {
        equals(actual, expected);
    }

    public void equals(Object actual, Object expected) {
        if (!doEquals(actual, expected)) {
            throw new AssertException("Expected [" + expected + "], Actual [" + actual + "]");
        }
    }

    /**
     * Both numbers are compared as doubles, so mixed types work: lt(3, 3.5) passes and lt(4L, 4.0)
     * fails. A null argument throws NullPointerException.
     */
    public void lt(Number toCheck, Number toBeBelow) {
        if (toCheck.doubleValue() >= toBeBelow.doubleValue()) {
            throw new AssertException("Number " + toCheck + " should < " + toBeBelow);
        }
    }

    public void le(Number toCheck, Number toBeAtMost) {
        if (toCheck.doubleValue() > toBeAtMost.doubleValue()) {
            throw new AssertException("Number " + toCheck + " should <= " + toBeAtMost);
        }
    }

    public void gt(Number toCheck, Number toBeAbove) {
        if (toCheck.doubleValue() <= toBeAbove.doubleValue()) {
            throw new AssertException("Number " + toCheck + " should > " + toBeAbove);
        }
    }

    public void ge(Number toCheck, Number toBeAtLeast) {
        if (toCheck.doubleValue() < toBeAtLeast.doubleValue()) {
            throw new AssertException("Number " + toCheck + " should >= " + toBeAtLeast);
        }
    }

    public void isBelow(Number toCheck, Number toBeBelow) {
        lt(toCheck, toBeBelow);
    }

    public void isAtMost(Number toCheck, Number toBeAtMost) {
        le(toCheck, toBeAtMost);
    }

    public void isAbove(Number toCheck, Number toBeAbove) {
        gt(toCheck, toBeAbove);
    }

    public void isAtLeast(Number toCheck, Number toBeAtLeast) {
        ge(toCheck, toBeAtLeast);
    }

    /**
     * An empty or null info falls back to "Value", giving the message "Value should not be empty".
     */
    public void isNotEmpty(Object value, String info){
        if(Strings.isEmpty(info)){
            info = "Value";
        }
        if(Objects2.isEmpty(value)){
            throw new AssertException(info + " should not be empty");
        }
    }

    public void include(Map haystack, Map needle) {
        include("", haystack, needle);
    }

    /**
     * Only keys present in needle are checked, so extra keys in haystack are ignored. A needle
     * entry whose value is null is skipped entirely, while a non-null one requires the key to
     * exist even if its haystack value is null.
     */
    private void include(String prefix, Map haystack, Map needle) {
        needle.forEach((name, expected) -> {
            String fullName = prefix + name;
            if(null == expected){
                return;
            }
            if(!haystack.containsKey(name)){
                throw new AssertException("Expected include property '" + fullName + "', Expected [" + expected + "], Actual not exists");
            }
            Object actual = haystack.get(name);
            includeEquals(fullName, expected, actual);
        });
    }

    private void includeEquals(String fullName, Object expected, Object actual) {
        // Maps nest as subset checks, but lists and arrays must match in length and position:
        // expected [1] against actual [1, 2] fails on size. Unlike map entries, a null list
        // element is not skipped and must match a null actual element.
        if((actual instanceof Map) && (expected instanceof Map)){
            include(fullName + ".", (Map)actual, (Map)expected);
            return;
        }
        if(actual instanceof List && expected instanceof List){
            List expectedList = (List)expected;
            List actualList = (List)actual;
            if(expectedList.size() !=actualList.size()){
                throw new AssertException("List '" + fullName + "' not equals, Expected size " + expectedList.size() + ", Actual " + actualList.size());
            }else {
                for (int i = 0; i < expectedList.size(); i++) {
                    Object expectedItem = expectedList.get(i);
                    Object actualItem = actualList.get(i);
                    includeEquals(fullName + "[" + i + "]", expectedItem, actualItem);
                }
                return;
            }
        }
        // A List paired with an Object[], or any other mix of types, falls through to doEquals.
        if(actual instanceof Object[] && expected instanceof Object[]){
            Object[] expectedArray = (Object[])expected;
            Object[] actualArray = (Object[])actual;
            if(expectedArray.length != actualArray.length){
                throw new AssertException("Array '" + fullName + "' not equals, Expected size " + expectedArray.length + ", Actual " + actualArray.length);
            }else {
                for (int i = 0; i < expectedArray.length; i++) {
                    Object expectedItem = expectedArray[i];
                    Object actualItem = actualArray[i];
                    includeEquals(fullName + "[" + i + "]", expectedItem, actualItem);
                }
                return;
            }
        }
        if(!doEquals(actual, expected)){
            throw new AssertException("Property '" + fullName + "' not equals, Expected [" + expected + "], Actual [" + actual + "]");
        }
    }

    /**
     * Same-class values that are not equal return false, because conversion is tried only across
     * classes and only when one side is a String. For actual Integer 5 and expected "5", o2 is the
     * String, so "5" is converted to Integer through Converts and the result is compared with 5.
     */
    private boolean doEquals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (null == o1 || null == o2) {
            return false;
        }
        if (o1.equals(o2)) {
            return true;
        }
        if (o1.getClass() != o2.getClass()) {
            // Two Date subclasses, such as java.util.Date and java.sql.Timestamp, are equal when
            // their getTime values match.
            if (o1 instanceof Date && o2 instanceof Date) {
                return ((Date) o1).getTime() == ((Date) o2).getTime();
            } else {
                Class c1 = o1.getClass();
                Class c2 = o2.getClass();
                if (o1 instanceof String) {
                    return Converts.convert(o1, c2).equals(o2);
                } else if (o2 instanceof String) {
                    return Converts.convert(o2, c1).equals(o1);
                }
            }
        }
        return false;
    }
}
