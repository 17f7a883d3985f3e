/*
 * Holds one country row, binding its flag image and name text views and then filling them from a
 * Country item.
 */
package group.bost.dietogether.country.rv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import group.bost.dietogether.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    public static final int layout = R.layout.item_country;

    @BindView(R.id.flag)
    ImageView flag;
    @BindView(R.id.country)
    TextView country;

    CountryViewHolder(@NonNull View itemView) {
        super(itemView);
        // Fills flag and country through CountryViewHolder_ViewBinding; both ids must exist in
        // itemView or binding throws.
        ButterKnife.bind(this, itemView);
    }

    void onBind(Country item) {
        country.setText(item.getName());
        // Glide loads whatever getFlag returns into the flag view, tied to the row's context.
        Glide
                .with(itemView.getContext())
                .load(item.getFlag())
                .into(flag);

    }
}
