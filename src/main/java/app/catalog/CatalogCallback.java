/*
 * Receives each catalog item as a map from field names to string values.
 */
package app.catalog;

import java.util.HashMap;

public interface CatalogCallback {
    void onItem(HashMap hashMap);
}
