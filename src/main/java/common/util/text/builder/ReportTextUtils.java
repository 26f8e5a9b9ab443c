/*
 * Non-instantiable holder for one static helper; each call returns a new builder of its own.
 */
package common.util.text.builder;

/**
 * Text helpers for building report and label strings.
 */
public final class ReportTextUtils {

    private ReportTextUtils() {
    }

    // A new builder that already holds the given text. For example, startBuilder("\n") starts with
    // a line break.
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }
}
