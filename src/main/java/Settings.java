public final class Settings {
    /**
     * Defaults to 1, and no range is enforced here.
     */
    public int level = 1;
}
