/*
 * Selection listener tied to a LocationScreen; its onSelect ignores the source.
 */
package unnamed;

public final class ListListener implements ListListener2 {

    private final LocationScreen instance;

    public ListListener(LocationScreen instance) {

        this.instance = instance;
    }

    public final void onSelect(Component source) {
    }
}
