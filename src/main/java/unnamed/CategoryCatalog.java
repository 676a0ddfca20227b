package unnamed;

import java.util.Hashtable;

/**
 * The category list of the category reply (URL "category?format=application/x-json"): category
 * names in menu order, and for each name its sub-categories as PlaceEntry (name, and the poiType
 * of the POI search in address). The reply, with Kn = AppResources.getKey(n):
 *
 * {K27:200, K26:{K4:n, K21:[{K22:"category", K4:m, K18:[{K22:"sub-category", K10:"poiType"} x m]} x n]}}
 * The counts drive the loops, so each array must hold at least that many entries.
 */
public final class CategoryCatalog {

    private String[] categoryNames = new String[0];
    private Hashtable subCategoryMap = new Hashtable();

    /**
     * Replaces the catalogue with the one in the reply. A failure is only printed and leaves the
     * catalogue empty.
     */
    public final void parse(byte[] json) {
        // Cleared before parsing, so a failed reply leaves an empty catalogue rather than the
        // previous one.
        categoryNames = new String[0];
        subCategoryMap = new Hashtable();
        try {
            JsonObject root = new JsonObject(new String(json)).getObject(AppResources.getKey(26));
            JsonArray categories = root.getArray(AppResources.getKey(21));
            // The loop count comes from K4, not the array's length; a shorter array throws and the
            // whole parse fails.
            int count = root.getInt(AppResources.getKey(4));
            String[] names = new String[count];
            Hashtable map = new Hashtable();
            for (int i = 0; i < count; i++) {
                JsonObject category = categories.get(i);
                String name = category.getString(AppResources.getKey(22));
                JsonArray subs = category.getArray(AppResources.getKey(18));
                PlaceEntry[] entries = new PlaceEntry[category.getInt(AppResources.getKey(4))];
                for (int j = 0; j < entries.length; j++) {
                    JsonObject sub = subs.get(j);
                    // Each entry holds the sub-category name, its category's name and the poiType.
                    entries[j] = new PlaceEntry(sub.getString(AppResources.getKey(22)), name, sub.getString(AppResources.getKey(10)));
                }
                names[i] = name;
                // A repeated category name replaces the earlier entries in the map but appears
                // twice in the names.
                map.put(name, entries);
            }
            // Published only after every category has parsed, so a failure midway never leaves
            // half a catalogue.
            categoryNames = names;
            subCategoryMap = map;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String[] getCategoryNames() {
        return categoryNames;
    }

    /**
     * Category name to its PlaceEntry[] sub-categories.
     */
    public final Hashtable getSubCategoryMap() {
        return subCategoryMap;
    }
}
