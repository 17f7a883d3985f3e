/*
 * Callback for a tapped row, with its view and adapter position.
 */
package group.bost.dietogether.country.rv;

import android.view.View;

public interface ItemClickListener {
    void onClickListener(View view, int position);
}
