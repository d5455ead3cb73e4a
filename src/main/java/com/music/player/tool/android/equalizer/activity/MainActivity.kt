/*
 * Runs the equalizer's home screen: it builds the toolbar, the global EQ switch and the navigation
 * drawer, adds the effect fragment on first creation, and passes drawer taps and ad actions to
 * helper objects. onCreate sets the layout, registers the headphone receiver and creates the view
 * model before initView wires the views, so listeners that call the view model find it ready. The
 * global switch and the view model's toggle LiveData drive each other: the observer sets the
 * switch, and the switch listener applies the EQ state and updates the notification. Flags such as
 * isToggleFromOpenMusicBtn and needFinishRequestVideoRewardAds carry state from a click handler to
 * a later callback or lifecycle step, and onDestroy releases the drawer callback, listener,
 * animation, ad requests and receiver.
 */
package com.music.player.tool.android.equalizer.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.cootek.business.base.BBaseMainBaseActivity
import com.cootek.business.bbase
import com.cootek.business.func.hades.BBaseTemplate
import com.cootek.business.utils.EmailChooser
import com.cootek.privacywrapper.GdprWrapper
import com.music.player.tool.android.equalizer.R
import com.music.player.tool.android.equalizer.data.EqParamCache
import com.music.player.tool.android.equalizer.fragment.EffectFragment
import com.music.player.tool.android.equalizer.fragment.LoadingDialogFragment
import com.music.player.tool.android.equalizer.fragment.WatchVideoAdsDialogFragment
import com.music.player.tool.android.equalizer.receiver.HeadphoneReceiver
import com.music.player.tool.android.equalizer.utils.InjectorUtils
import com.music.player.tool.android.equalizer.utils.NotiHelper
import com.music.player.tool.android.equalizer.utils.SharePfsHelper
import com.music.player.tool.android.equalizer.utils.VibrateUtils
import com.music.player.tool.android.equalizer.viewmodel.EQViewModel
import com.evrelia.common.AnalyticsEvents
import com.evrelia.common.ads.AdsHelper
import com.evrelia.common.launch.FirstLaunchHelper
import com.evrelia.common.action.ActionHelper
import com.evrelia.common.utils.addFragment
import com.evrelia.common.utils.hideStatusNavigationBar
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BBaseMainBaseActivity() {

    companion object {
        private val TAG = MainActivity::class.java.simpleName

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity, such as an
         * application or service context, because Android refuses to start an activity from such a
         * context without it.
         */
        fun start(context: Context) {
            Intent(context, MainActivity::class.java)
                .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                .let { context.startActivity(it) }
        }
    }

    // Turns the view one full circle around its own centre (0.5 of its width and height) at
    // constant speed, once every 2500 ms, without end. It starts in initToolbarMenu and is
    // cancelled in onDestroy.
    private val windmillAnimation = RotateAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        interpolator = LinearInterpolator()
        duration = 2500
        repeatCount = Animation.INFINITE
    }

    // Counts taps on the debug button. It is reset when the drawer opens, in onResume through
    // refreshDrawerDebugBtn, and when it reaches 5, so all five taps must fall within one drawer
    // session.
    private var debugEnterBtnClickCount = 0

    private var drawerListener: EQActionBarDrawerToggle? = null

    // Set just before the open-music button checks the switch, so the switch listener skips its
    // on/off analytics event for that one change. The listener clears it afterwards.
    private var isToggleFromOpenMusicBtn = false

    // True only when the reward ad for slot 2 had no cached copy and had to be requested. onStop
    // then finishes that request and dismisses the loading dialog.
    private var needFinishRequestVideoRewardAds = false
    private var loadingDialog: LoadingDialogFragment? = null

    // Assigned in onCreate before initView runs. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var viewModel: EQViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStatusNavigationBar()
        setContentView(R.layout.activity_main)

        // Register the headphone receiver
        HeadphoneReceiver.instance.register(this)

        // Initialize EQViewModel
        val factory = InjectorUtils.provideEQViewModelFactory(this)
        // The model is scoped to this activity, so the same instance survives configuration
        // changes such as rotation.
        viewModel = ViewModelProviders.of(this, factory).get(EQViewModel::class.java)

        // The flag is cleared as soon as it is seen, and only then is the first-launch log
        // written.
        if (FirstLaunchHelper.isFirstLaunch()) {
            FirstLaunchHelper.setFirstLaunch(false)
            bbase.log(TAG, "onCreate first launch")
        }

        GdprWrapper.getInstance(this).onEnterMainActivity()

        initView()

        // On recreation the fragment manager restores the existing fragment. Adding one only when
        // savedInstanceState is null keeps a second EffectFragment from stacking in the container.
        savedInstanceState ?: addFragment(R.id.fragment_container, EffectFragment.newInstance(), EffectFragment.TAG)
    }

    private fun initView() {
        initToolbar()

        initDrawer()

        refreshRemovableAdsUi()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        initToolbarMenu()
    }

    private fun initToolbarMenu() {
        luckwindAnimateView.startAnimation(windmillAnimation)
        luckwindAdsBtn.setOnClickListener {
            AdsHelper.toggleLuckyWindAds(this)
            VibrateUtils.vibrate(this)
            AnalyticsEvents.recordEvent("home_windmillad")
        }

        openMusicAppBtn.setOnClickListener {
            ActionHelper.openMusicApp(this)
            // Checking an unchecked switch fires its listener, which already vibrates. Vibrating
            // here only when the switch is already on gives exactly one vibration on either path.
            if (!eqGlobalSwitch.isChecked) {
                isToggleFromOpenMusicBtn = true
                eqGlobalSwitch.isChecked = true
            } else {
                VibrateUtils.vibrate(this)
            }
            AnalyticsEvents.recordEvent("home_player")
        }

        // Fires on user taps and also on programmatic changes from the open-music button and the
        // LiveData observer. Every path therefore applies the cached EQ parameters and refreshes
        // the notification.
        eqGlobalSwitch.setOnCheckedChangeListener { _, isChecked ->
            VibrateUtils.vibrate(this)
            viewModel.setEQEnableAndApply(isChecked, EqParamCache.INSTANCE.cache)
            NotiHelper.showOrUpdateEQGlobalControlNotification(this, isChecked, EqParamCache.INSTANCE.cache)
            if (!isToggleFromOpenMusicBtn) {
                AnalyticsEvents.recordEvent(if (isChecked) "home_equalizer_on" else "home_equalizer_off")
            }
            // Cleared after the analytics check, so only the single change caused by the
            // open-music button goes unrecorded.
            if (isToggleFromOpenMusicBtn) isToggleFromOpenMusicBtn = false
        }
        // A null value from the LiveData unchecks the switch.
        viewModel.toggleEQEnable.observe(this, Observer { eqGlobalSwitch.isChecked = it ?: false })
    }

    private fun initDrawer() {
        // Opening the drawer resets the debug counter, requests the close-drawer popup and ad slot
        // 2. Closing the drawer shows the popup requested while it was open.
        drawerListener = EQActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close,
            onDrawerOpened = {
                debugEnterBtnClickCount = 0
                AdsHelper.requestCloseDrawerPopupAds()
                AdsHelper.tryRequestAds(2)
            },
            onDrawerClosed = { AdsHelper.showCloseDrawerPopupAds() }
        )
        // Goes through toggleDrawer, which respects the drawer lock modes, and then vibrates.
        toolbar.setNavigationOnClickListener {
            toggleDrawer()
            VibrateUtils.vibrate(this)
        }

        // Registering the toggle as a listener lets it receive open and close events. syncState
        // matches the navigation icon to the drawer's current state.
        drawerListener?.apply {
            drawerLayout.addDrawerListener(this)
            syncState()
        }

        // init item
        val enableVibrate = SharePfsHelper.getInstance(this).isEnableVibrate()
        VibrateUtils.setEnableVibrate(enableVibrate)
        vibrationBtn.setSwitch(true, enableVibrate)
        vibrationBtn.setIconAndTitle(R.drawable.ic_drawer_item_enable_vibration, R.string.drawer_item_enable_vibration)
        rateBtn.setIconAndTitle(R.drawable.ic_drawer_item_rate_for_us, R.string.drawer_item_rate_for_us)
        feedbackBtn.setIconAndTitle(R.drawable.ic_drawer_item_feedback, R.string.drawer_item_feedback)
        policyBtn.setIconAndTitle(R.drawable.ic_drawer_item_privacy_policy, R.string.drawer_item_privacy_policy)
        removeAdsBtn.setIconAndTitle(R.drawable.ic_drawer_item_remove_ads, R.string.drawer_item_remove_ads)
        // All five items share one callback, which dispatches on the view id.
        vibrationBtn.onItemClick = onDrawerItemClick
        rateBtn.onItemClick = onDrawerItemClick
        feedbackBtn.onItemClick = onDrawerItemClick
        policyBtn.onItemClick = onDrawerItemClick
        removeAdsBtn.onItemClick = onDrawerItemClick

        debugBtn.setOnClickListener {
            debugEnterBtnClickCount += 1
            if (debugEnterBtnClickCount >= 5) {
                debugEnterBtnClickCount = 0
                ActionHelper.toggleDebugMode(this)
            }
        }
    }

    // Closes the drawer when it is visible and not locked open, and otherwise opens it unless it
    // is locked closed. For example, a hidden drawer with LOCK_MODE_LOCKED_CLOSED takes neither
    // branch, so the tap does nothing.
    private fun toggleDrawer() {
        val lockMode = drawerLayout.getDrawerLockMode(GravityCompat.START)
        if (drawerLayout.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(GravityCompat.START)
            AnalyticsEvents.recordEventWithValue("menu_homeback", "toolbar")
        } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.openDrawer(GravityCompat.START)
            AnalyticsEvents.recordEvent("home_menu")
        }
    }

    // Once any ads have been removed, hides both the banner container and the remove-ads drawer
    // item. It runs at startup and again after a successful removal.
    private fun refreshRemovableAdsUi() {
        val isSomeAdsRemoved = AdsHelper.isSomeAdsRemoved(this)
        ad_view.visibility = if (isSomeAdsRemoved) View.GONE else View.VISIBLE
        removeAdsBtn.visibility = if (isSomeAdsRemoved) View.GONE else View.VISIBLE
    }

    // The button shows a label only when the debug_mode preference is true. Otherwise its text is
    // empty.
    private fun refreshDrawerDebugBtn() {
        debugEnterBtnClickCount = 0
        debugBtn.apply {
            text = if (SharePfsHelper.getInstance(this@MainActivity).getBoolean("debug_mode", false))
                "DEBUG(click 5 times)" else ""
        }
    }

    override fun onResume() {
        super.onResume()

        refreshDrawerDebugBtn()
        // Hides the open-music button while music is playing. A null audio manager counts as not
        // playing, so the button stays visible.
        openMusicAppBtn.visibility = if (InjectorUtils.getAudioManager(this)?.isMusicActive == true)
            View.GONE else View.VISIBLE

        AdsHelper.showBannerAds(1, ad_view, BBaseTemplate.full_v7_with_large_icon)
    }

    // Runs before super.onStop. dismissAllowingStateLoss is used because the activity state may
    // already be saved at this point.
    override fun onStop() {
        if (needFinishRequestVideoRewardAds) {
            AdsHelper.finishRequestAds(2)
            loadingDialog?.dismissAllowingStateLoss()
            needFinishRequestVideoRewardAds = false
        }
        super.onStop()
    }

    // Undoes the setup from onCreate and initDrawer: it drops the item callback and drawer
    // listener, stops the windmill animation, finishes ad slots 0 and 2, and unregisters the
    // receiver before calling super.
    override fun onDestroy() {
        onDrawerItemClick = null
        drawerListener?.apply { drawerLayout.removeDrawerListener(this) }
        loadingDialog?.dismissAllowingStateLoss()
        drawerListener = null
        windmillAnimation.cancel()
        luckwindAnimateView.clearAnimation()
        AdsHelper.finishRequestAds(0)
        AdsHelper.finishRequestAds(2)
        HeadphoneReceiver.instance.unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            AnalyticsEvents.recordEventWithValue("menu_homeback", "hardware_back")
        } else {
            super.onBackPressed()
        }
    }

    override fun isEnterMaterialEnable(): Boolean = true

    override fun isExitMaterialEnable(): Boolean = true

    override fun exitMaterialDelayLoadtime(): Int = 2000

    // Property initializers run in the constructor before onCreate, so this is non-null when
    // initDrawer hands it to the items. Inside the anonymous function, this refers to the
    // activity. Every item ends with one vibration.
    private var onDrawerItemClick: ((view: View, enable: Boolean) -> Unit)? = fun(view: View, enable: Boolean) {
        when (view.id) {
            R.id.vibrationBtn -> {
                SharePfsHelper.getInstance(this).setEnableVibrate(enable)
                VibrateUtils.setEnableVibrate(enable)
                AnalyticsEvents.recordEvent(if (enable) "menu_vibration_on" else "menu_vibration_off")
            }

            R.id.rateBtn -> {
                bbase.rate().shortTitle = getString(R.string.app_name)
                bbase.rate().showRateDialog(this, "contact@mail.example")
                AnalyticsEvents.recordEvent("menu_rateforus")
            }

            R.id.feedbackBtn -> {
                EmailChooser(this, "contact@mail.example").show()
                AnalyticsEvents.recordEvent("menu_feedback")
            }

            R.id.policyBtn -> {
                bbase.gdprV2().startToSettingPage(this)
                AnalyticsEvents.recordEvent("menu_privacypolicy")
            }

            // The first callback removes ads only when AdsHelper reports support and then
            // refreshes the ad UI. The second callback plays the slot 2 reward ad.
            R.id.removeAdsBtn -> {
                supportFragmentManager?.let {
                    WatchVideoAdsDialogFragment.newInstance(
                        { if (AdsHelper.checkSupportRemoveAds(this)) { AdsHelper.removeAds(this); refreshRemovableAdsUi() } },
                        {
                            // Records whether the ad had to be fetched. The first showRewardAds
                            // callback swaps any open loading dialog for a new one, and the second
                            // dismisses it.
                            needFinishRequestVideoRewardAds = !AdsHelper.hasAdsCache(2)
                            AdsHelper.showRewardAds(this, 2,
                                { loadingDialog?.dismissAllowingStateLoss()
                                    loadingDialog = null
                                    loadingDialog = supportFragmentManager?.let { manager ->
                                        LoadingDialogFragment.newInstance().apply { show(manager, LoadingDialogFragment.TAG) } } },
                                { loadingDialog?.dismissAllowingStateLoss() })
                        }
                    ).show(it, WatchVideoAdsDialogFragment.TAG)
                    // Starts loading slot 2 while the dialog is on screen.
                    AdsHelper.tryRequestAds(2)
                }
                AnalyticsEvents.recordEvent("menu_removead")
            }
        }
        VibrateUtils.vibrate(this)
    }

    // Calls super first so the toggle updates its icon and state, then forwards drawer open and
    // close events to the lambdas supplied by the activity.
    class EQActionBarDrawerToggle(activity: Activity,
                                  drawerLayout: DrawerLayout,
                                  toolbar: Toolbar,
                                  @StringRes openDrawerContentDescRes: Int,
                                  @StringRes closeDrawerContentDescRes: Int,
                                  private val onDrawerOpened: () -> Unit,
                                  private val onDrawerClosed: () -> Unit)
        : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {

        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            onDrawerOpened.invoke()
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            onDrawerClosed.invoke()
        }
    }
}
