/*
 * Shows a list of Country items in a RecyclerView, inflating an item_country row for each, filling
 * it through CountryViewHolder and passing row taps to an optional ItemClickListener.
 */
package group.bost.dietogether.country.rv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import group.bost.dietogether.R;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private List<Country> countries;
    private ItemClickListener listener;

    public CountryAdapter(List<Country> countries) {
        this.countries = countries;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        holder.onBind(countries.get(position));
        // Each bind sets a new click listener on the row. The position passed on is the adapter
        // position at bind time, and taps do nothing while no listener is set.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClickListener(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }
}
