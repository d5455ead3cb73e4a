/*
 * Shows the splash screen and waits for two independent signals, the GDPR flow and the
 * launch-material step, before asking once for phone state permission and opening the main screen.
 * Each signal sets its own flag and calls tryNavigate, which acts only when both flags are set and
 * the activity is resumed and not being destroyed. Either permission outcome leads to
 * navigateToMain, which opens the main screen and finishes the splash.
 */
package com.music.player.tool.android.equalizer.activity;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.cootek.business.base.BBaseLaunchActivity;
import com.cootek.privacywrapper.GdprWrapper;
import com.gz.gb.gbpermisson.PermissionRequester;
import com.music.player.tool.android.equalizer.R;
import com.evrelia.common.AnalyticsEvents;
import com.evrelia.common.navigation.Navigator;
import com.evrelia.common.utils.ActivityExtensionsKt;
import com.evrelia.common.utils.LaunchHelper;

public class SplashActivity extends BBaseLaunchActivity {
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        return intent;
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final String[] PERMISSIONS =
            {Manifest.permission.READ_PHONE_STATE};

    private boolean finishRequested = false;
    private boolean gdprDone = false;
    private boolean enterMaterialDone = false;
    private boolean permissionRequested = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Background and title are changed before super.onCreate, because a window feature has to
        // be requested before any content is added.
        getWindow().setBackgroundDrawable(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The flag is read after super.onCreate, so a shouldFinish call made up to that point ends
        // the activity before the layout is set or the show event is recorded.
        if (finishRequested) {
            finishRequested = false;
            ActivityExtensionsKt.safelyFinish(this);
            return;
        }
        setContentView(R.layout.activity_splash);
        AnalyticsEvents.recordEvent("/PAGE_SPLASH_SHOW");

        // onGdprProcessed marks GDPR as done whatever value it reports, while onCancel finishes
        // the splash without ever opening the main screen.
        GdprWrapper.Companion.getInstance(this).tryShowingGdpr(this, this, new GdprWrapper.OnDefaultGdprListener() {
            @Override
            public void onClickLink() {

            }

            @Override
            public void onGdprProcessed(int value) {
                gdprDone = true;
                tryNavigate();
            }

            @Override
            public void onCancel() {
                ActivityExtensionsKt.safelyFinish(SplashActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onLaunchDestory in onDestroy, so the GDPR wrapper sees when the launch
        // screen starts and ends.
        GdprWrapper.Companion.getInstance(this).onLaunchStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The lifecycle reaches RESUMED after onResume, so callbacks that came earlier go on here.
        tryNavigate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LaunchHelper.INSTANCE.release();
        GdprWrapper.Companion.getInstance(this).onLaunchDestory();
    }

    @Override
    public boolean isEnterMaterialMaterialEnable() {
        // Returning true turns on the launch-material step, so tryNavigate waits until one of the
        // three callbacks below sets enterMaterialDone.
        return true;
    }

    @Override
    public void enterMaterialRequestSuccess() {
        super.enterMaterialRequestSuccess();
        enterMaterialDone = true;
        tryNavigate();
    }

    @Override
    public void enterMaterialRequestFail() {
        // Failure and the minimum-timeout case count as done as well, so a failed or slow request
        // still lets navigation go on.
        super.enterMaterialRequestFail();
        enterMaterialDone = true;
        tryNavigate();
    }

    @Override
    public void enterMaterialDisableMinTimeOut() {
        super.enterMaterialDisableMinTimeOut();
        enterMaterialDone = true;
        tryNavigate();
    }

    // Asks for the phone state permission once, after both GDPR and the launch material are done.
    private void tryNavigate() {
        // Calls made before the RESUMED state wait for onPostResume to try again. permissionRequested
        // ensures the dialog is shown at most once, even if callbacks repeat.
        if (!ActivityExtensionsKt.isDestroying(this)
                && (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                && gdprDone
                && enterMaterialDone
                && !permissionRequested) {
            permissionRequested = true;
            // Granted and denied both record the outcome as 1 or 0 under one event name and then
            // open the main screen, so the answer does not change the flow.
            PermissionRequester.with(this).permission(PERMISSIONS)
                    .onGranted(result -> {
                        AnalyticsEvents.recordEventWithValue("/APP/READ_PHONE_STATE", "1");
                        navigateToMain();
                    })
                    .onDenied(result -> {
                        AnalyticsEvents.recordEventWithValue("/APP/READ_PHONE_STATE", "0");
                        navigateToMain();
                    })
                    .start();
        }
    }

    private void navigateToMain() {
        // Skipped once the activity is being destroyed, for example after a GDPR cancel, so the
        // main screen is not opened from a closing splash.
        if (!ActivityExtensionsKt.isDestroying(this)) {
            Navigator.openMain(this);
            ActivityExtensionsKt.safelyFinish(this);
        }
    }

    @Override
    public void shouldFinish() {
        // Only sets the flag, which is read in onCreate alone.
        this.finishRequested = true;
    }
}
