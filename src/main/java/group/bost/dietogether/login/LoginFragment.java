/*
 * Runs the login screen. It shows the battery level from battery-change broadcasts, switches
 * between two ViewFlipper children by comparing that level with a threshold, and sends the typed
 * name to a LoginRequest. Views are bound in onCreateView. onStart wires the form, opens
 * DataBaseSaves, applies the Params arguments and restores a saved user and country. onResume
 * registers the battery receiver, onPause removes it, and onStop cancels the request and closes
 * the database. A successful login goes to LoginListener, and the user's id, name, token and ip
 * are saved. The FCM token is fetched asynchronously and sent with each request.
 */
package group.bost.dietogether.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import group.bost.dietogether.R;
import group.bost.dietogether.api.login.LoginRequest;
import group.bost.dietogether.api.login.LoginRequestListener;
import group.bost.dietogether.database.DataBaseSaves;
import group.bost.dietogether.models.Params;
import group.bost.dietogether.models.User;
import group.bost.dietogether.services.PowerConnectionReceiver;
import group.bost.dietogether.utils.Constants;

import kotlin.text.StringsKt;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the serialized Params read in onStart.
     */
    private static final String ARG_PARAMS = "ARG_PARAMS";
    private final String TAG = "LoginFragment_tag";
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.enter)
    Button enter;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.batteryLevel)
    TextView batteryLevel;
    @BindView(R.id.batteryLevelLogin)
    TextView batteryLevelLogin;
    @BindView(R.id.progressBarMain)
    ProgressBar progressBarMain;
    @BindView(R.id.progressBarLogin)
    ProgressBar progressBarLogin;
    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.country)
    CircleImageView country;
    @BindView(R.id.showBG)
    LabeledSwitch showBG;
    @BindView(R.id.showBGPanel)
    LinearLayout showBGPanel;
    @BindView(R.id.tvBatteryLevelHint)
    TextView tvBatteryLevelHint;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.message)
    TextView message;
    /**
     * Receives login, background, country and battery events; the host sets it through
     * setListener.
     */
    private LoginListener listener;
    private LoginRequest loginRequest;

    /**
     * Returned by ButterKnife.bind and used in onDestroyView to null the view fields.
     */
    private Unbinder unbinder;
    /**
     * Saved user restored in onStart; when present, its token goes into the login request. Cleared
     * in onStop.
     */
    private User me;
    /**
     * Opened in onStart and closed in onStop; setBackgroundAnimate and the user restore read
     * through it.
     */
    private DataBaseSaves dbs;
    /**
     * Threshold compared with the battery level: above it child 0 is shown, at or below it child
     * 1.
     */
    private int enterBatteryLevel = Constants.ENTER_BATTERY_LEVEL;

    /**
     * Receiver registered while the fragment is resumed; null after onPause.
     */
    private PowerConnectionReceiver powerConnectionReceiver;

    /**
     * FCM registration token; null until the task in loadDevicePushId succeeds.
     */
    private String pushId;

    /**
     * Params must be Serializable, since it is stored with putSerializable and read back in
     * onStart.
     */
    public static LoginFragment newInstance(Params params) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PARAMS, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows or hides the background switch panel. visible is unboxed, so it must not be null, and
     * nothing happens once the views are unbound.
     */
    public void setBackgroundAnimate(Boolean visible) {
        if (showBGPanel != null) {
            if (visible) {
                showBGPanel.setVisibility(View.VISIBLE);
                showBGPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.login_in));
                // The setting is stored as "true" or "false" text; with nothing saved, the switch
                // starts on.
                if (dbs.getKey(DataBaseSaves.KEY_SHOW_BG) != null) {
                    showBG.setOn(
                            Boolean.parseBoolean(
                                    dbs.getKey(DataBaseSaves.KEY_SHOW_BG)
                            )
                    );
                } else {
                    showBG.setOn(true);
                }
                // The listener hears the current state at once and then each toggle, and each
                // toggle is also saved.
                if (listener != null)
                    listener.OnShowBackground(showBG.isOn());
                showBG.setOnToggledListener((toggleableView, isOn) -> {
                    dbs.setKey(DataBaseSaves.KEY_SHOW_BG, String.valueOf(isOn));
                    if (listener != null)
                        listener.OnShowBackground(isOn);
                });
            } else
                showBGPanel.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The listener must already be set, because it is called without a null check. Calling
     * onResume registers a fresh receiver in place of the last one, and its first battery update
     * checks the level against the new threshold.
     */
    public void setBatteryLevel(int batteryLevel) {
        // Does nothing while detached, which leaves the old threshold in place.
        if (getContext() != null) {
            this.enterBatteryLevel = batteryLevel;
            tvBatteryLevelHint.setText(getString(R.string.the_application_can_be_used_if_the_charge_is_below, this.enterBatteryLevel));
            listener.onBatteryLevel(this.enterBatteryLevel);
            onResume();
        }
    }

    /**
     * A blank title, empty or only whitespace, leaves the current text.
     */
    public void setTitle(String title) {
        try {
            if (!StringsKt.isBlank(title)) {
                tvTitle.setText(title);
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from an unbound tvTitle, is printed and ignored.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Fills the @BindView fields, which stay non-null until onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The "enter" key submits the form once, on key-down
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        enter.performClick();
                    // Consuming the key-up as well keeps the EditText from also acting on Enter.
                    return true;
                }
                return false;
            }
        });
        // Each start resets the form: loading off, message empty.
        setLoading(false);
        showMessage("");
        enter.setOnClickListener(this);
        // Must come before the arguments block, because setBackgroundAnimate reads settings
        // through dbs.
        dbs = new DataBaseSaves(getContext());

        if (getArguments() != null) {
            // Params supplies the panel visibility, title and battery threshold; setBatteryLevel
            // here also re-registers the battery receiver.
            Params params = (Params) getArguments().getSerializable(ARG_PARAMS);
            if (params != null) {
                setBackgroundAnimate(params.getVisible());
                setTitle(params.getTitle());
                setBatteryLevel(params.getBatteryPercent());
            }
        }

        // A saved id restores the user from the four stored keys. The id text must parse as an
        // int, such as "42", or parseInt throws NumberFormatException.
        if (dbs.getKey(DataBaseSaves.KEY_ID) != null) {
            me = new User(Integer.parseInt(dbs.getKey(DataBaseSaves.KEY_ID)),
                    dbs.getKey(DataBaseSaves.KEY_TOKEN),
                    dbs.getKey(DataBaseSaves.KEY_LOGIN),
                    dbs.getKey(DataBaseSaves.KEY_IP));
            name.setText(me.getName());
        }

        // The country code only decides visibility. The image comes from the saved link, and
        // ic_question is shown if it fails to load.
        if (dbs.getKey(DataBaseSaves.KEY_COUNTRY_CODE) != null) {
            country.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(dbs.getKey(DataBaseSaves.KEY_COUNTRY_LINK))
                    .apply(new RequestOptions().error(R.drawable.ic_question))
                    .into(country);
            Log.d(TAG, "onStart: KEY_COUNTRY_LINK = " + dbs.getKey(DataBaseSaves.KEY_COUNTRY_LINK));
            // Tapping the flag asks the listener to pick a country.
            country.setOnClickListener(view -> {
                if (listener != null) {
                    listener.OnSelectCountry();
                }
            });
        } else {
            country.setVisibility(View.GONE);
        }


        // Started on each start; the result arrives later and fills pushId.
        loadDevicePushId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached, since both receiver calls need a context.
        if (getContext() != null) {
            // A new receiver is made on each resume, in place of one still registered. Both bars
            // are green at 60 and above, yellow from 11 to 59, and red at 10 and below.
            if (powerConnectionReceiver != null)
                getContext().unregisterReceiver(powerConnectionReceiver);
            powerConnectionReceiver = new PowerConnectionReceiver();
            powerConnectionReceiver.setListener((level, isCharging) -> {
                // Views may be null after unbinding, hence each check; level 57, for example,
                // shows "57%".
                if (batteryLevel != null)
                    batteryLevel.setText(String.format("%s%%", level));

                if (progressBarMain != null) {
                    if (level >= 60) {
                        progressBarMain.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_green));
                    } else if (level > 10) {
                        progressBarMain.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_yellow));
                    } else {
                        progressBarMain.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_red));
                    }
                    progressBarMain.setProgress(level);
                }

                if (progressBarLogin != null) {
                    if (level >= 60) {
                        progressBarLogin.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_green));
                    } else if (level > 10) {
                        progressBarLogin.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_yellow));
                    } else {
                        progressBarLogin.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progress_red));
                    }
                    progressBarLogin.setProgress(level);
                }

                if (batteryLevelLogin != null)
                    batteryLevelLogin.setText(String.format("%s%%", level));

                // With threshold 20, level 21 shows child 0, while level 20 or 5 shows child 1.
                // The switch happens only when another child is showing.
                if (level > enterBatteryLevel) {
                    if (viewFlipper != null && viewFlipper.getDisplayedChild() != 0)
                        viewFlipper.setDisplayedChild(0);
                } else {
                    if (viewFlipper != null && viewFlipper.getDisplayedChild() != 1)
                        viewFlipper.setDisplayedChild(1);
                }
            });


            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state to the receiver at once.
            getContext().registerReceiver(powerConnectionReceiver, ifilter);
        }
    }

    private void loadDevicePushId() {
        // Runs asynchronously; a failure is logged and leaves pushId unchanged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        pushId = task.getResult();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener stops view updates while the fragment is paused, and onResume
        // registers a new receiver.
        if (powerConnectionReceiver != null) {
            powerConnectionReceiver.setListener(null);
            // requireContext throws if the fragment is already detached.
            requireContext().unregisterReceiver(powerConnectionReceiver);
            powerConnectionReceiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Clears the last message and locks the form until a callback arrives.
        showMessage("");
        setLoading(true);
        // With a restored user, its saved token is sent too. pushId may still be null if the token
        // fetch has not finished.
        if (me != null) {
            loginRequest = new LoginRequest(name.getText().toString(), me.getToken(), pushId);
        } else {
            loginRequest = new LoginRequest(name.getText().toString(), pushId);
        }
        loginRequest.setListener(new LoginRequestListener() {
            @Override
            public void onSuccess(User user) {
                enterUser(user);
            }

            @Override
            public void onFailed(String message) {
                // Failures unlock the form and show the given text or string resource.
                setLoading(false);
                showMessage(message);
            }

            @Override
            public void onFailed(int resID) {
                setLoading(false);
                showMessage(resID);
            }
        });

        // The request object is kept so that onStop can cancel it.
        loginRequest.run();
    }

    /**
     * The listener is told before the user is saved. The loading state stays on, because only the
     * failure paths call setLoading(false).
     */
    private void enterUser(User user) {
        showMessage(getString(R.string.sending_data));
        if (listener != null)
            listener.OnEnter(user);
        // A separate helper is opened and closed here, leaving dbs open.
        DataBaseSaves dataBaseSaves = new DataBaseSaves(getContext());
        // Overwrites or adds each key, so the next onStart restores this user.
        dataBaseSaves.setKey(DataBaseSaves.KEY_ID, user.getId());
        dataBaseSaves.setKey(DataBaseSaves.KEY_LOGIN, user.getName());
        dataBaseSaves.setKey(DataBaseSaves.KEY_TOKEN, user.getToken());
        dataBaseSaves.setKey(DataBaseSaves.KEY_IP, user.getIp());
        dataBaseSaves.close();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loginRequest != null)
            loginRequest.cancel();

        // me is cleared so the next onStart reads the user again from the database, where dbs is
        // also reopened.
        me = null;
        dbs.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, which the null checks in the receiver callback and
        // setBackgroundAnimate allow for.
        unbinder.unbind();
    }

    /**
     * While loading, the button and the flag are hidden and the name field is locked. When loading
     * ends, all of them come back; a flag that is gone, with no country saved, stays gone.
     */
    private void setLoading(Boolean visible) {
        if (visible) {
            loading.setVisibility(View.VISIBLE);
            enter.setVisibility(View.INVISIBLE);
            if (country.getVisibility() == View.VISIBLE)
                country.setVisibility(View.INVISIBLE);
            name.setEnabled(false);
        } else {
            loading.setVisibility(View.INVISIBLE);
            enter.setVisibility(View.VISIBLE);
            if (country.getVisibility() == View.INVISIBLE)
                country.setVisibility(View.VISIBLE);
            name.setEnabled(true);
        }

    }

    /**
     * Shows plain text; an empty string clears the message.
     */
    private void showMessage(String message) {
        this.message.setText(message);
    }

    /**
     * resId is a string resource id.
     */
    private void showMessage(int resId) {
        this.message.setText(resId);
    }
}
