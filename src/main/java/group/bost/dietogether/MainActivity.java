/*
 * Hosts one fragment at a time in the content container and switches between a login screen, a
 * country picker and a messenger. The switches respond to callbacks from those fragments, to the
 * back key and to battery broadcasts. On start, background settings are read from a Firestore
 * document. When they mark the background visible, an image is loaded with Glide and handed to the
 * snowing view and the login fragment. The user, the entry battery level and the fetched params
 * live in fields and are copied into each new fragment.
 */
package group.bost.dietogether;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.firestore.FirebaseFirestore;
import com.shashank.sony.fancydialoglib.Animation;
import com.shashank.sony.fancydialoglib.FancyAlertDialog;
import com.shashank.sony.fancydialoglib.Icon;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.twitter.TwitterEmojiProvider;

import group.bost.dietogether.country.CountryFragment;
import group.bost.dietogether.country.CountryListener;
import group.bost.dietogether.country.rv.Country;
import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.login.LoginFragment;
import group.bost.dietogether.login.LoginListener;
import group.bost.dietogether.messager.MessagerFragment;
import group.bost.dietogether.models.Params;
import group.bost.dietogether.models.User;
import group.bost.dietogether.services.PowerConnectionReceiver;
import group.bost.dietogether.utils.Constants;

import info.hellovass.snowingview.widgets.SnowingView;

public class MainActivity extends AppCompatActivity implements LoginListener, CountryListener {

    @BindView(R.id.snowing)
    SnowingView snowing;
    @BindView(R.id.tvDebugVersion)
    TextView tvDebugVersion;
    private final String TAG = "MainActivity_tag";

    LoginFragment loginFragment;
    private CountryFragment countryFragment;
    private MessagerFragment messagerFragment;
    /**
     * Holds the loaded background. While it stays null, every onStart fetches the params again;
     * once it is set, the fetch is skipped.
     */
    Bitmap bg = null;
    private RequestManager requestManager;
    private SimpleTarget<Bitmap> simpleTarget;
    private User me;
    /**
     * Starts as a default instance so that login fragments built before the fetch completes still
     * receive params; the fetched document replaces it.
     */
    private Params params = new Params();
    /**
     * Threshold compared against broadcast battery levels and passed to each messenger fragment;
     * onBatteryLevel overwrites it.
     */
    private int enterBatteryLevel = Constants.ENTER_BATTERY_LEVEL;
    /**
     * True from OnSelectCountry until the next country pick or key press, so a pick made in that
     * window leads back to login instead of into the messenger.
     */
    private boolean selectCountryInLogin = false;
    private PowerConnectionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated so that emoji views created later have a
        // provider.
        EmojiManager.install(new TwitterEmojiProvider());
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        tvDebugVersion.setVisibility(View.GONE);

        // Login is the first screen; its params are still the default ones unless a fetch has
        // already finished.
        loginFragment = LoginFragment.newInstance(params);
        showFragment(loginFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and matched by the unregister in onPause, so
        // battery updates arrive only between those two calls.
        receiver = new PowerConnectionReceiver();
        receiver.setListener((level, isCharging) -> {
            // Example: with a threshold of 15, a level of 20 while the messenger is visible
            // replaces it with a new login fragment; a level of 15 or less changes nothing.
            if (level > enterBatteryLevel) {
                if (messagerFragment != null && messagerFragment.isVisible()) {
                    loginFragment = LoginFragment.newInstance(params);
                    showFragment(loginFragment);
                }
            }
        });
        // This broadcast is sticky, so the listener also runs straight away with the last known
        // battery state.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers a new receiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bg == null) {
            // Snow stays stopped until OnShowBackground from the login fragment starts it again.
            snowing.stopFall();
            FirebaseFirestore.getInstance().collection("background").document("params").get().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    Params result = task.getResult().toObject(Params.class);
                    if (result != null) {
                        // The fetch finishes asynchronously and may complete after the activity is
                        // gone; in that case it skips touching fragments and starting a Glide
                        // load.
                        if (!isDestroyed()) {
                            params = result;
                            // This updates the login fragment held at callback time, which may be
                            // newer than the one created in onCreate.
                            loginFragment.setTitle(params.getTitle());
                            loginFragment.setBatteryLevel(params.getBatteryPercent());

                            if (params.getVisible()) {
                                requestManager = Glide.with(this);
                                // Kept in a field so that onStop can cancel this exact load.
                                simpleTarget = new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        bg = resource;
                                        snowing.setBitmap(bg);
                                        loginFragment.setBackgroundAnimate(true);
                                    }
                                };
                                requestManager.asBitmap()
                                        .load(params.getImg())
                                        .into(simpleTarget);
                            } else {
                                // With the background hidden, the login fragment is told not to
                                // animate, and no image is requested.
                                loginFragment.setBackgroundAnimate(false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the target cancels a load still in flight, so onResourceReady does not run on a
        // stopped activity.
        if (requestManager != null && simpleTarget != null)
            requestManager.clear(simpleTarget);
    }

    private void showFragment(Fragment fragment) {
        // Only login and country fragments get this activity as their listener; a messenger
        // fragment is shown without one.
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setListener(this);
        } else if (fragment instanceof CountryFragment) {
            ((CountryFragment) fragment).setListener(this);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.contentFragment, fragment);
        // Allows commits after the state is saved, which can happen because this is also reached
        // from async fetch and broadcast callbacks; such a change may be lost if the state is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSelectCountry(Country country) {
        // Opened from login: the picked country is not used here, and the user just returns to a
        // new login screen.
        if (selectCountryInLogin) {
            loginFragment = LoginFragment.newInstance(params);
            showFragment(loginFragment);
        } else {
            messagerFragment = new MessagerFragment();
            Bundle bundle = new Bundle();
            // me comes from OnEnter, the only path that opens the picker with the flag false.
            bundle.putSerializable(MessagerFragment.ARG_USER, me);
            bundle.putString(MessagerFragment.ARG_COUNTRY, country.getCode());
            bundle.putInt(MessagerFragment.ARG_ENTER_BATTERY_LEVEL, enterBatteryLevel);
            messagerFragment.setArguments(bundle);
            showFragment(messagerFragment);
        }
        // Reset on both branches so that a later picker opened from OnEnter leads to the
        // messenger.
        selectCountryInLogin = false;
    }

    @Override
    public void onBatteryLevel(int enterBatteryLevel) {
        // Read only when a later messenger fragment is built or a later broadcast arrives;
        // fragments already showing keep their old value.
        this.enterBatteryLevel = enterBatteryLevel;
    }

    @Override
    public void OnEnter(User user) {
        me = user;
        DataBaseSaves dataBaseSaves = new DataBaseSaves(this);

        // A stored country code skips the picker; without one the picker opens with the flag
        // false, so the pick leads to the messenger.
        if (dataBaseSaves.getKey(DataBaseSaves.KEY_COUNTRY_CODE) != null) {
            messagerFragment = new MessagerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(MessagerFragment.ARG_USER, me);
            bundle.putString(MessagerFragment.ARG_COUNTRY, dataBaseSaves.getKey(DataBaseSaves.KEY_COUNTRY_CODE));
            bundle.putInt(MessagerFragment.ARG_ENTER_BATTERY_LEVEL, enterBatteryLevel);
            messagerFragment.setArguments(bundle);
            showFragment(messagerFragment);

            // The dialog chain starts only on the saved-country path, not after the picker.
            if (user.getShowRateMe())
                showLikeDialog();
        } else {
            countryFragment = new CountryFragment();
            showFragment(countryFragment);
        }
        // Closed only after both reads of the country code.
        dataBaseSaves.close();
    }

    @Override
    public void OnSelectCountry() {
        // Set before the picker is shown so that onSelectCountry sends the user back to login.
        selectCountryInLogin = true;
        countryFragment = new CountryFragment();
        showFragment(countryFragment);
    }

    @Override
    public void OnShowBackground(Boolean show) {
        if (show)
            snowing.startFall();
        else
            snowing.stopFall();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press cancels a pending return from the picker to login.
        selectCountryInLogin = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from any screen other than a visible login opens a new login and consumes the
            // key; on the login screen the default handling runs.
            if (loginFragment == null || !loginFragment.isVisible()) {
                loginFragment = LoginFragment.newInstance(params);
                showFragment(loginFragment);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Last step after the user answers yes to the like question; yes opens the store page for this
     * package.
     */
    private void showRateDialog() {
        new FancyAlertDialog.Builder(this)
                .setTitle(getString(R.string.rate_me_dialog_question))
                .setBackgroundColor(Color.parseColor("#000000"))
                .setMessage(getString(R.string.rate_me_dialog_message))
                .setNegativeBtnText(getString(R.string.no))
                .setPositiveBtnBackground(Color.parseColor("#000000"))
                .setPositiveBtnText(getString(R.string.yes))
                .setNegativeBtnBackground(Color.parseColor("#303030"))
                .setAnimation(Animation.SLIDE)
                .isCancellable(true)
                .setIcon(R.drawable.ic_rate, Icon.Visible)
                .OnPositiveClicked(() -> {
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        // With no app for the market scheme, the store page opens in a browser
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                })
                .OnNegativeClicked(() -> {
                })
                .build();
    }

    /**
     * First dialog of the chain: yes leads to the rate dialog and no leads to the opinion dialog.
     */
    private void showLikeDialog() {
        new FancyAlertDialog.Builder(this)
                .setTitle(getString(R.string.like_dialog_question))
                .setBackgroundColor(Color.parseColor("#000000"))
                .setMessage(getString(R.string.like_dialog_message))
                .setNegativeBtnText(getString(R.string.no))
                .setPositiveBtnBackground(Color.parseColor("#000000"))
                .setPositiveBtnText(getString(R.string.yes))
                .setNegativeBtnBackground(Color.parseColor("#303030"))
                .setAnimation(Animation.SLIDE)
                .isCancellable(true)
                .setIcon(R.drawable.ic_smile, Icon.Visible)
                .OnPositiveClicked(this::showRateDialog)
                .OnNegativeClicked(this::showOpinionDialog)
                .build();
    }

    /**
     * Reached when the user declines the like question; yes opens an email draft.
     */
    private void showOpinionDialog() {
        new FancyAlertDialog.Builder(this)
                .setTitle(getString(R.string.opinion_dialog_question))
                .setBackgroundColor(Color.parseColor("#000000"))
                .setMessage(getString(R.string.opinion_dialog_message))
                .setNegativeBtnText(getString(R.string.no))
                .setPositiveBtnBackground(Color.parseColor("#000000"))
                .setPositiveBtnText(getString(R.string.yes))
                .setNegativeBtnBackground(Color.parseColor("#303030"))
                .setAnimation(Animation.SLIDE)
                .isCancellable(true)
                .setIcon(R.drawable.ic_question, Icon.Visible)
                .OnPositiveClicked(this::sendToEmail)
                .OnNegativeClicked(() -> {
                })
                .build();
    }

    private void sendToEmail() {
        String email = "feedback@mail.example";
        String subject = "#OpinionForDev";

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto URI with SENDTO limits the choice to email apps; the recipient and subject
        // travel as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // When no email app can handle the intent, nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
