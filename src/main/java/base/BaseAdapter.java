/*
 * Keeps its own list of items and pairs each change with the narrowest RecyclerView notification:
 * inserts and removals by position, and a full refresh for clear and replace. Binding hands the
 * item at a position to the holder's own onBindViewHolder.
 */
package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of items and hands each one to its holder. Every list change notifies the
 * RecyclerView.
 */
public abstract class BaseAdapter<VH extends BaseAdapter.BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    /**
     * The row is inflated without attaching it; the RecyclerView adds it itself.
     */
    protected View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // VH's bound leaves BaseViewHolder raw, so the item is passed unchecked; a holder whose T
        // differs from the adapter's T fails with ClassCastException when it is bound.
        holder.onBindViewHolder(getItem(position), position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        // The new item's index is the old size: with 3 items it lands at position 3.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends after the items already shown, as the next page of a list.
     */
    public void addAll(List<T> newItems) {
        // start is read before the add, so 20 shown plus 20 new notifies positions 20 to 39.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * Replaces the whole list.
     */
    public void setItems(List<T> newItems) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not seen.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position throws before any notification is sent.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The binding class generated for the holder (its name plus _ViewBinding) fills its @BindView
     * fields when the holder is created.
     */
    public abstract static class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public abstract void onBindViewHolder(T item, int position);
    }
}
