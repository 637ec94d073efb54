/**
 * Refills app.methodList from app.classFile with one row per method: the name, then its descriptor
 * in parentheses, with icon 4. The list is cleared first so rows don't pile up.
 */
final class ListPopulator implements Runnable {
    private final Main app;

    ListPopulator(Main app) {
        this.app = app;
    }

    @Override
    public final void run() {
        app.methodList.deleteAll();
        String[] methods = app.classFile.getMethodNames();
        for (int i = 0; i < methods.length; i++) {
            app.methodList.append(methods[i] + "("
                    + app.classFile.getMethodDescriptor(i) + ")", app.icons[4]);
        }
    }
}
