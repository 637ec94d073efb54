public final class Settings {
    /**
     * Defaults to 1, and no range is enforced here.
     */
    public int level = 1;
    /** The last search text, the start value of the archive search field. */
    public String searchText = "";
}
