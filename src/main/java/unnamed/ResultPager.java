package unnamed;

import java.util.Vector;

/**
 * Splits a result list into pages of a fixed size. Page numbers start at 0; a null list counts as
 * empty.
 */
public final class ResultPager {

    private final Object[] items;
    private final int pageSize;
    private int page;

    public ResultPager(Object[] items, int pageSize) {
        // The array is kept, not copied, so later changes to it show in the pages.
        this.items = items == null ? new Object[0] : items;
        // pageSize must be positive for the page arithmetic to hold.
        this.pageSize = pageSize;
    }

    public final int getItemCount() {
        return items.length;
    }

    public final int getPageIndex() {
        return page;
    }

    public final void setPageIndex(int page) {
        // Not checked: a page past the end gives an empty page.
        this.page = page;
    }

    public final boolean hasNext() {
        // 25 items in pages of 10 give pages 0-2; at page 2, 30 < 25 fails.
        return (page + 1) * pageSize < items.length;
    }

    public final boolean hasPrevious() {
        return page > 0;
    }

    /**
     * The items of the current page; the last page may hold fewer than the page size.
     */
    public final Vector getCurrentPage() {
        Vector v = new Vector(pageSize);
        // Page 2 of 25 items at 10 a page holds items 20 to 24.
        for (int i = page * pageSize; i < items.length && i < (page + 1) * pageSize; i++) {
            v.addElement(items[i]);
        }
        return v;
    }

    /**
     * Moves one page on, unless this is the last page, and returns the page then shown.
     */
    public final Vector nextPage() {
        if (hasNext()) {
            page++;
        }
        return getCurrentPage();
    }

    /**
     * Moves one page back, unless this is the first page, and returns the page then shown.
     */
    public final Vector previousPage() {
        if (hasPrevious()) {
            page--;
        }
        return getCurrentPage();
    }
}
