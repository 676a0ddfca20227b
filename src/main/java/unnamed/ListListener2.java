package unnamed;

/**
 * Told when an item of a list, menu or map balloon is chosen; source is the chosen widget.
 */
interface ListListener2 {

    /**
     * The same method serves lists, menus and balloons, so an implementer tells them apart by
     * source.
     */
    void onSelect(Component source);
}
