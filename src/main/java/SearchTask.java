/** 搜索类 */
public final class SearchTask implements Runnable {

    private Main app;
    /**
     * Slot 0 is a -1 placeholder, so getMatch(i) reads slot i + 1, the member index of the i-th
     * hit.
     */
    private int[] matches = { -1 };
    private String query;

    public SearchTask(Main app, String query) {
        this.app = app;
        // The query is lowercased here and each disassembly below, so matching ignores case; the
        // search thread starts at once.
        this.query = query.toLowerCase();
        new Thread(this).start();
    }

    public final int getMatch(int index) {
        return matches[index + 1];
    }

    public final void run() {
        String names[] = app.classFile.getNames();
        CodeDisassembler dis = new CodeDisassembler(app.classFile);
        for (int i = 0; i < names.length; i++) {
            // The title shows each name as it is scanned and becomes the query when the search is
            // done.
            app.memberList.setTitle(names[i]);
            int code[] = app.classFile.getCodeBytes(i);
            if (code != null
                    && dis.disassemble(code).toLowerCase().indexOf(query) != -1) {
                int curMatch = i;
                int old[] = matches;
                // Grows the array by one slot per hit and appends the member's index.
                matches = new int[old.length + 1];
                System.arraycopy(old, 0, matches, 0, old.length);
                matches[old.length] = curMatch;
                app.memberList.append(names[i], app.icons[5]);
            }
        }
        app.memberList.setTitle(query);
    }

}
