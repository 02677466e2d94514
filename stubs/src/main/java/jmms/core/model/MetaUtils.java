// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import leap.lang.Strings;

public class MetaUtils {

    /**
     * Returns the words of the name as a title, such as 'First Name' of 'firstName' or 'first_name'.
     */
    public static String nameToTitle(String name) {
        String[] words = Strings.split(Strings.lowerUnderscore(name), '_');
        for (int i = 0; i < words.length; i++) {
            words[i] = Strings.upperFirst(words[i]);
        }
        return Strings.join(words, ' ');
    }

    /**
     * Copies the title of the first object to the second, if it has one.
     */
    public static void copyTitled(MetaTitled from, MetaTitled to) {
        if (!Strings.isEmpty(from.getTitle())) {
            to.setTitle(from.getTitle());
        }
    }
}
