/*
 * Checks whether a substring is present. A null stored text always gives false.
 */
package app.aftercall;

public final class TextMatcher {
    private String text = "";

    public TextMatcher(String str) {
        text = str;
    }

    public boolean containsText(String str) {
        if (text == null) return false;
        return text.contains(str);
    }
}
