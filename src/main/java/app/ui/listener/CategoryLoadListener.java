package app.ui.listener;

import app.ui.model.Category;

/**
 * Told when a request for categories starts and what it returned.
 */
public interface CategoryLoadListener extends LoadListener<Category> {
}
