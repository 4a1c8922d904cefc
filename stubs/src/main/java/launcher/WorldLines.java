// Stand-in for the host's player input (part of the launcher, the program start): written from this mod's calls, not the real host.
package launcher;

final class WorldLines {
    static final String HELP = "";

    private WorldLines() {
    }

    // Runs a line whose first word is this part's; null when the word is not.
    static String run(Launcher launcher, String word, String[] args, String line) {
        return null;
    }
}
