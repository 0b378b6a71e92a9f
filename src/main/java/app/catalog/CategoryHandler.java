/*
 * Fills the shared categories map from a streamed catalog, storing each item's category id against
 * its name.
 */
package app.catalog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class CategoryHandler implements CatalogCallback, StreamParser {
    public final HashMap categories;

    public CategoryHandler(HashMap categories) {
        this.categories = categories;
    }

    @Override
    public Object parse(InputStream stream, String name) throws IOException {
        // The new handler wraps the same map, so entries reach the caller's map; a repeated id
        // overwrites the earlier name.
        CatalogParser.parseCatalog(stream, new CategoryHandler(categories));
        return null;
    }

    @Override
    public void onItem(HashMap item) {
        String id = CatalogParser.getString(item, "category_id", "");
        String name = CatalogParser.getString(item, "category_name", "Ungrouped");
        categories.put(id, name);
    }
}
