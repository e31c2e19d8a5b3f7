/*
 * Holds the two static rules for event names bound outward and keeps no state. isForwardable runs
 * the cheap null, length and first-letter tests before the per-character scan and the prefix
 * match. mapEventName derives the outside name by skipping leading underscores.
 */
package app.analytics;

/**
 * Which logged events may leave the measurement service, and under which name.
 */
final class EventNameRules {

    /**
     * Prefixes kept for the services' own events; names starting with them are never forwarded.
     */
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    private static final int MAX_NAME_LENGTH = 40;

    private EventNameRules() {
    }

    /**
     * A public event name: 1 to 40 letters, digits or underscores, starting with a letter and not
     * with a reserved prefix. Internal names start with an underscore, so they fail the letter
     * check and stay inside.
     */
    static boolean isForwardable(String name) {
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
            return false;
        }
        if (!Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        // Only names made of letters, digits and underscores get this far; for example
        // "ga_session" passes every earlier test and is stopped here.
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name the event is known by outside: an internal name loses its leading underscores,
     * a public name is returned as is.
     */
    static String mapEventName(String name) {
        if (name == null) {
            return null;
        }
        // start counts the leading underscores: "__sync" gives 2 and returns "sync", a name made
        // only of underscores returns the empty string, and a name without any comes back whole.
        int start = 0;
        while (start < name.length() && name.charAt(start) == '_') {
            start++;
        }
        return name.substring(start);
    }
}
