/*
 * Shows the country list and saves the user's pick. onCreateView binds the RecyclerView and
 * progress bar. onStart builds a fresh list and adapter, wires the item click and starts a
 * CountriesRequest whose results fill the list. onStop cancels that request, and onDestroyView
 * releases the bindings. A click stores the country code and flag in DataBaseSaves before telling
 * the CountryListener, so the selection is saved even when no listener is set.
 */
package group.bost.dietogether.country;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import group.bost.dietogether.R;
import group.bost.dietogether.api.countries.CountriesRequest;
import group.bost.dietogether.api.countries.CountriesRequestListener;
import group.bost.dietogether.country.rv.Country;
import group.bost.dietogether.country.rv.CountryAdapter;
import group.bost.dietogether.database.DataBaseSaves;

import java.util.ArrayList;
import java.util.List;

public class CountryFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.recyclerView)    RecyclerView recyclerView;
    @BindView(R.id.loading)         ProgressBar  loading;

    /**
     * Set by the host through setListener. It may stay null, in which case selections are only
     * saved.
     */
    private CountryListener  listener;

    private List<Country> countries;
    private CountryAdapter countryAdapter;

    private CountriesRequest countriesRequest;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    public void setListener(CountryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on every start so that a restart does not append a second copy of the fetched
        // countries to an old list.
        countries = new ArrayList<>();
        countryAdapter = new CountryAdapter(countries);
        recyclerView.setAdapter(countryAdapter);

        countryAdapter.setListener(
                (view, position) -> {

                    DataBaseSaves dataBaseSaves = new DataBaseSaves(getContext());
                    // The flag is stored under KEY_COUNTRY_LINK. The position indexes the
                    // fragment's own list, which the adapter was built from.
                    dataBaseSaves.setKey(DataBaseSaves.KEY_COUNTRY_CODE, countries.get(position).getCode());
                    dataBaseSaves.setKey(DataBaseSaves.KEY_COUNTRY_LINK, countries.get(position).getFlag());
                    dataBaseSaves.close();

                    if (listener != null) {
                        listener.onSelectCountry(countries.get(position));
                    }
                }
        );

        getCountries();
    }

    /**
     * Shows the spinner, then starts the request. Each of the three callbacks hides it again,
     * whatever the outcome.
     */
    private void getCountries() {
        showLoading(true);
        countriesRequest = new CountriesRequest();
        countriesRequest.setListener(new CountriesRequestListener() {
            @Override
            public void onSuccess(List<Country> countries) {
                showLoading(false);
                // Appends into the list the adapter was created with, then refreshes the whole
                // adapter.
                CountryFragment.this.countries.addAll(countries);
                countryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String error) {
                showMessage(error);
                showLoading(false);
            }

            @Override
            public void onFailed(int error) {
                showMessage(error);
                showLoading(false);
            }
        });
        countriesRequest.run();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout.
     */
    private void showLoading(boolean show) {
        if (show) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    private void showMessage(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    private void showMessage(int error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling also drops the request's listener, so a response arriving after the fragment
        // stops does not reach its views or toasts.
        if (countriesRequest != null) {
            countriesRequest.cancel();
        }
    }

    /**
     * Releases the views bound in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
