/*
 * Builds one Level per name, in order, when the singleton is first requested, and keeps a
 * current-level number that callers set and read.
 */
package unnamed;

/**
 * The 20 levels and the one being played: 0 while the level picker shows, 1 to 20 in a level.
 */
public final class LevelManager {

    private static final String[] NAMES = {
        "green hills", "old well", "windmill", "orchard", "river bank",
        "dark wood", "mossy rocks", "hollow oak", "fern valley", "wolf den",
        "stone gate", "guard walls", "armoury", "great hall", "dungeon",
        "north tower", "bell tower", "battlements", "king's road", "the keep"
    };
    private static LevelManager instance;
    /**
     * Sized from NAMES, so the number of levels always equals the number of names.
     */
    private final Level[] levels = new Level[NAMES.length];
    private int currentLevel;

    private LevelManager() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new Level(NAMES[i]);
        }
    }

    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    /**
     * Level number 1 to 20.
     */
    public Level getLevel(int number) {
        // Numbers are one-based: number 1 gives index 0. A number of 0, or one above 20, throws
        // ArrayIndexOutOfBoundsException.
        return levels[number - 1];
    }

    /**
     * Per-level record: a fixed name, plus a score and a completion flag that can be set here but
     * are not read back by any method shown.
     */
    public static final class Level {

        private final String name;
        private int score;
        private boolean completed;

        Level(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setScore(int score) {
            this.score = score;
        }

        /**
         * Once set, completed stays true; nothing here clears it.
         */
        public void complete() {
            completed = true;
        }
    }
}
