/*
 * Binds a list owned by the caller to a RecyclerView. Subclasses supply each item's title and
 * subtitle, may fill more of the row in bind, and may remap the position a tap reports in tapped.
 * Which items show depends on filtered, which the filter sets; null means the whole list. The
 * loading row is one extra position just past the shown items and appears only while loading is
 * true and no filter is active; stopLoading removes it.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.ItemClickListener;

/**
 * Shows a list the screen owns and keeps growing: each item as a title and a line under it, and
 * while more pages may come, a loading row at the end. The filter narrows the rows to the items
 * whose title holds the text; an empty text shows them all again.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * ITEM rows use the subclass's layout and LOADING rows the shared loading layout.
     */
    static final int ITEM = 0, LOADING = 1;
    /**
     * Held by reference, so a screen that appends to its list and calls notifyDataSetChanged sees
     * the new rows.
     */
    protected final ArrayList<T> items;
    private final int layout;
    protected final ItemClickListener listener;
    private List<T> filtered;
    private boolean loading;

    protected ItemAdapter(ArrayList<T> items, int layout, boolean loading, ItemClickListener listener) {
        this.items = items;
        this.layout = layout;
        this.loading = loading;
        this.listener = listener;
    }

    protected abstract String title(T item);

    protected abstract String subtitle(T item);

    /** Fills the parts of a row beyond its two lines. */
    protected void bind(View row, T item) {
    }

    public T getItem(int position) {
        return shown().get(position);
    }

    private List<T> shown() {
        return filtered != null ? filtered : items;
    }

    /** The position a tap reports: the row's, among the rows the filter shows. */
    protected int tapped(int position) {
        return position;
    }

    protected boolean isLoadingRow(int position) {
        // The loading row is the position one past the shown items: with 10 items it is position
        // 10.
        return position == shown().size();
    }

    protected void stopLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 10 items and loading on, the count is 11. While a filter is active no loading row
        // is counted, so no valid position reaches the loading check.
        return shown().size() + (loading && filtered == null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? LOADING : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the view type, so rows of the two kinds are recycled separately.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == LOADING ? R.layout.item_loading : layout, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The loading row has no title or subtitle to fill.
        if (isLoadingRow(position)) {
            return;
        }
        T item = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).setText(title(item));
        ((TextView) holder.itemView.findViewById(R.id.tv_item_subtitle)).setText(subtitle(item));
        bind(holder.itemView, item);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so it stays right after
                    // rows move.
                    listener.onItemClick(tapped(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Null or empty text leaves values null, which publishResults turns into showing
                // every item; text that matches nothing gives an empty list instead.
                if (text != null && text.length() > 0) {
                    ArrayList<T> found = new ArrayList<>();
                    // Filtering runs on a worker thread, so it reads a copy rather than the list
                    // the screen may be adding to.
                    for (T item : new ArrayList<>(items)) {
                        // Matching ignores case: "ro" matches "Rock".
                        if (title(item).toLowerCase().contains(text.toString().toLowerCase())) {
                            found.add(item);
                        }
                    }
                    results.values = found;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the main thread; a null value clears the filter and brings the loading
                // row back if loading is still on.
                filtered = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
