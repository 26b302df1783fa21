package app.ui.adapter;

import android.content.Context;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Category;

/**
 * Categories in a grid, with the loading row until the last page has come.
 */
public class CategoryAdapter extends ItemAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.item_grid, true, null);
    }

    @Override
    protected String title(Category category) {
        return category.getName();
    }

    @Override
    protected String subtitle(Category category) {
        return "";
    }

    /** The loading row spans the whole width of the grid. */
    public boolean isHeader(int position) {
        return isLoadingRow(position);
    }

    public void hideLoading() {
        stopLoading();
    }
}
