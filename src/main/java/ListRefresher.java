/**
 * Rebuilds app.memberList from app.classFile's names with icon 5. When app.filtered is set, row i
 * takes its descriptor from app.searchTask.getMatch(i); otherwise it uses i.
 */
final class ListRefresher implements Runnable {
    private final Main app;

    ListRefresher(Main app) {
        this.app = app;
    }

    @Override
    public final void run() {
        app.memberList.setTitle(app.classFile.getTitle());
        app.memberList.deleteAll();
        String[] names = app.classFile.getNames();
        for (int i = 0; i < names.length; i++) {
            app.memberList.append(names[i]
                    + app.classFile.getDescriptor(app.filtered ? app.searchTask
                            .getMatch(i) : i), app.icons[5]);
        }
    }
}
