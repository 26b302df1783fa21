/*
 * Builds a Category from each non-status entry and hands the page to a CategoryLoadListener
 * through ListTask.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.listener.CategoryLoadListener;
import app.ui.model.Category;

import okhttp3.RequestBody;

/**
 * Loads one page of categories.
 */
public class CategoryLoadTask extends ListTask<Category> {

    public CategoryLoadTask(CategoryLoadListener listener, RequestBody request) {
        super(listener, request);
    }

    @Override
    Category item(JSONObject entry) throws JSONException {
        // getString throws when id or name is missing, and ApiTask then ends the page with result
        // "0".
        return new Category(entry.getString("id"), entry.getString("name"));
    }
}
