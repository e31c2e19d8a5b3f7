/*
 * Gives every screen the same plumbing. onCreate subscribes to the local foreground broadcast, and
 * onDestroy unsubscribes and disposes pending requests. setContentView binds views as soon as a
 * layout is set, and a spinner built on first use sits on the content frame. Subclasses call
 * setupToolbar after setting a layout that holds the toolbar, add their subscriptions to
 * getDisposables, and override onReturnFromBackground to react to the app coming back.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.valtevel.lupe.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Common base of every screen: toolbar with a back arrow, a loading indicator, one
 * CompositeDisposable for the screen's requests and the return-from-background hook.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Disposed in onDestroy, so requests still running when the screen closes never call back.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created on the first showLoading and kept for the life of the activity.
     */
    private ProgressBar loadingView;

    /**
     * LupeApplication sends BROADCAST_FOREGROUND when the whole app comes back to the foreground.
     */
    private final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReturnFromBackground();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity; the action string must equal the one the application sends, or
        // onReturnFromBackground never runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(foregroundReceiver, new IntentFilter("BROADCAST_FOREGROUND"));
    }

    /**
     * The @BindView fields are filled right after the layout is set, so subclasses can use them
     * from the next line of onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload binds, so a subclass that sets its layout from a View gets no
        // @BindView fields filled.
        ButterKnife.bind(this);
    }

    /**
     * The layout's component_toolbar_toolbar becomes the action bar, with the back arrow shown.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.component_toolbar_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    protected void setToolbarTitle(String title) {
        // Before setupToolbar has run there may be no action bar, and the title is then dropped
        // without error.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The back arrow closes the screen; every other item is left to the subclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives the up arrow that setupToolbar turns
        // on; returning true marks the click as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A centered spinner over the content. Calling it again while shown changes nothing.
     */
    public void showLoading() {
        // android.R.id.content is the FrameLayout that holds the layout, hence FrameLayout params
        // with CENTER gravity. The spinner is added once and only toggled afterwards, so repeated
        // show and hide calls never stack spinners.
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            loadingView.setIndeterminate(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView, params);
        }
        loadingView.setVisibility(View.VISIBLE);
        // bringToFront makes the spinner the frame's last child, so it draws over views added to
        // the content after it was created.
        loadingView.bringToFront();
    }

    /**
     * Safe to call when nothing is showing.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses add each subscription here. The container is disposed once in onDestroy, and
     * anything added after that is disposed at once by CompositeDisposable.
     */
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Called each time the app returns to the foreground while this activity exists. Does nothing
     * here.
     */
    protected void onReturnFromBackground() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps a late foreground broadcast from reaching a closing screen;
        // disposing then cuts off pending requests.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundReceiver);
        disposables.dispose();
        super.onDestroy();
    }
}
