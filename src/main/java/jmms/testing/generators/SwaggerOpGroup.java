/*
 * Holds the operations that share a first tag, in the order they were added. The group name
 * becomes both the child suite's title and, lowercased with underscores, its name.
 */
package jmms.testing.generators;

import java.util.ArrayList;
import java.util.List;

final class SwaggerOpGroup {

    final String           name;
    /**
     * The list is returned directly by getTests, and addTest appends duplicates without checking.
     */
    final List<SwaggerOp>  tests = new ArrayList<>();

    public SwaggerOpGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SwaggerOp> getTests() {
        return tests;
    }

    public void addTest(SwaggerOp test) {
        tests.add(test);
    }
}
