// Part of the host stand-in: the one place where the host prints what a player would see (chat,
// system messages, command replies). The launcher and tests read back what a command printed.
package standin;

public final class Out {
    private static final StringBuilder CAPTURE = new StringBuilder();

    private Out() {
    }

    /** Prints one line the player would see, e.g. "[chat] hello" or "[reply] done". */
    public static synchronized void line(String text) {
        System.out.println(text);
        CAPTURE.append(text).append('\n');
    }

    /** Returns what was printed since the last call, and forgets it. */
    public static synchronized String take() {
        String s = CAPTURE.toString();
        CAPTURE.setLength(0);
        return s;
    }
}
