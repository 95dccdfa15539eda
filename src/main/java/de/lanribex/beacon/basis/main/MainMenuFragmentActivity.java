/*
 * Hosts the main screen, where a side menu of modules drives changeFragmentTo. That method shows a
 * one-time tooltip, opens ChallengeFragmentActivity for modules with submodules, or swaps the
 * module's fragment into content_frame. Config load and update results arrive through callbacks
 * that ask the user in tagged dialogs, whose answers return through dialogOk; the showing flags
 * survive recreation. Lifecycle callbacks start the monitoring service and beacon scan through the
 * permissions dispatcher. On pause or stop, scanning stops unless this instance's hash code is in
 * the application's restart list.
 */
package de.lanribex.beacon.basis.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.special.residemenu.ResideMenu;
import com.special.residemenu.ResideMenuItem;

import de.lanribex.beacon.basis.AbstractBeaconActivity;
import de.lanribex.beacon.basis.BMWrapper;
import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.ConfigStateCallback;
import de.lanribex.beacon.basis.LocaleHelper;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.BeaconPermissionManager;
import de.lanribex.beacon.basis.main.interfaces.IModulData;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleReadyStateListener;
import de.lanribex.beacon.basis.modul.app.AppFactory;
import de.lanribex.beacon.basis.modul.challenge.ChallengeFragmentActivity;
import de.lanribex.beacon.basis.modul.startseite.SharedPreferencesManagerLanguage;
import de.lanribex.beacon.basis.modul.tooltip.ToolTipDialogFragment;
import de.lanribex.beacon.basis.modul.tooltip.ToolTipResultHandler;
import de.lanribex.beacon.basis.service.BeaconsMonitoringService;
import de.lanribex.beacon.basis.utils.AppDialogCallback;
import de.lanribex.beacon.basis.utils.BitmapUtils;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import permissions.dispatcher.PermissionRequest;

/**
 * The same instance is handed as the callback to modules (ready state), to info dialogs (answers)
 * and to BeaconCMSApp config calls (load and update results).
 */
public class MainMenuFragmentActivity extends AbstractBeaconActivity implements ModuleReadyStateListener, AppDialogCallback, ConfigStateCallback
{
    /**
     * Request code for ChallengeFragmentActivity; onActivityResult reacts only to OK results
     * carrying this code.
     */
    private static final int REQUEST_CODE_STARTPAGE = 5;
    /**
     * Dialog tag given to buildAppInfoDialog and matched ignoring case in dialogOk, so the answer
     * reaches the update branch.
     */
    private static final String DIALOG_UPDATE_CONFIG = "UPDATED_CONFIG_AVAILABLE";
    /**
     * Dialog tag for the first-load question; dialogOk routes answers with this tag to loadConfig
     * or to a warning.
     */
    private static final String DIALOG_LOAD_CONFIG = "DOWNLOAD_FIRST_CONFIG";
    /**
     * Window in milliseconds for the double back press on the start page; a second press less than
     * 2000 ms after the previous one exits.
     */
    private static final int WAIT_TIME = 2000;
    /**
     * Static, so the last start-page press time is shared by every instance; it starts at 0, so
     * the first press only shows the toast.
     */
    private static long backPressed;
    /**
     * Place-action popup built by initPop; null when none is pending, and set back to null when OK
     * is pressed.
     */
    PopupWindow popupMessage;
    private SharedPreferences prefs = null;
    private ResideMenu resideMenu;
    private ActionBar abMain;
    /**
     * Id of the module whose content is shown, used as the key into BeaconCMSApp modules for
     * deactivation, back handling and swipe rules.
     */
    private String currentModul;
    private ShareActionProvider mShareActionProvider;
    private Intent mShareIntent;
    /**
     * True while the first-load question is on screen; it blocks a second copy until dialogOk
     * clears it.
     */
    private boolean showingLoadDialog = false;
    /**
     * True while the update question is on screen; it is cleared in dialogOk and saved in
     * onSaveInstanceState.
     */
    private boolean showingUpdateDialog = false;
    /**
     * Created at the end of onCreate; handleBackPressedWithListener asks the listeners in
     * insertion order.
     */
    private List<IBackPressedListener> backPressedListener;

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context through LocaleHelper so resources resolve in the stored language
        // from the start.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private void switchLanguage()
    {
        Locale locale = new Locale("DE");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
    }

    @Override
    protected void initUI()
    {

    }

    @Override
    protected void initClickListener()
    {

    }

    @Override
    public final void changeFragmentTo(final String moduleName)
    {
        // The previous module is deactivated only when one is set, its id is longer than one
        // character, and the new id differs ignoring case, so reselecting the same module leaves
        // it active.
        if (currentModul != null && currentModul.length() > 1 && !currentModul.equalsIgnoreCase(moduleName))
        {
            BeaconCMSApp.getInstance().getModule(currentModul).activated(false);
        }
        // Set before the lookup, so isModuleActive and switchIsMenuSwipeEnabled see the new id
        // even when a tooltip or the challenge activity opens instead of a fragment.
        currentModul = moduleName;
        Fragment fragment = null;
        try
        {
            ModuleInterface mi = BeaconCMSApp.getInstance().getModule(moduleName);

            mi.activated(true);
            int index = 0;
            boolean toolTipVisible = false;
            // Finds the first tooltip whose module reference matches this module's id; break keeps
            // index pointing at it for the dialog below.
            for (index = 0; index < ToolTipResultHandler.tList.size(); index++)
            {
                if (mi.getId().equalsIgnoreCase(ToolTipResultHandler.tList.get(index).getModulRef()))
                {
                    toolTipVisible = true;
                    break;
                }
            }

            // The started flag is stored before the dialog shows, so this call swaps in no
            // fragment; the next selection of the module takes the else branch and opens it.
            if (toolTipVisible && !Helper.getInstance(this).isToolTipStarted(moduleName))
            {
                Helper.getInstance(this).setToolTipStarted(moduleName, true);
                ToolTipDialogFragment dialog = new ToolTipDialogFragment(ToolTipResultHandler.tList.get(index), mi);
                dialog.show(getSupportFragmentManager(), "t_dialog");
                Helper.getInstance(this).message("Dialog für: " + moduleName + " erstes mal angezeigt", Toast.LENGTH_SHORT);
            }
            else
            {
                // Modules with submodules open in ChallengeFragmentActivity; its result comes back
                // in onActivityResult, which may return to the start page.
                if (mi.hasSubmodule())
                {
                    Log.i(MainMenuFragmentActivity.class.getSimpleName(), mi.getId() + "Submodule vorhanden");
                    Intent intent = new Intent(this, ChallengeFragmentActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_STARTPAGE);
                }
                else
                {
                    // Each selection creates a new instance from the module's fragment class; if
                    // creation fails, the catches below leave the current content in place.
                    fragment = BeaconCMSApp.getInstance().getModule(mi.getId()).getFragment().newInstance();
                    if (fragment instanceof IModulData)
                    {
                        ((IModulData) fragment).addModuleInterface(mi);
                    }
                    // Replaces whatever content_frame holds, tags the fragment with the module id,
                    // and slides it in.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.anim_left_to_right, R.animator.anim_right_to_left).replace(R.id.content_frame, fragment, mi.getId()).commit();
                    abMain.setTitle(mi.getTitle());
                    getActionBar().show();
                }
                // Focus and the announcement go to the menu, so accessibility services read out
                // the opened module's title.
                resideMenu.requestFocus();
                resideMenu.announceForAccessibility("Öffne " + mi.getTitle());
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // Runs on every path, even after a caught exception, so the swipe rule always follows
        // currentModul.
        switchIsMenuSwipeEnabled();
    }

    @Override
    public void configLoaded(boolean successfull)
    {
        // After a failed load, the user is asked whether to load more data, but only if that
        // question is not already showing.
        if (!successfull)
        {
            if (!showingLoadDialog)
            {
                showingLoadDialog = true;
                Helper.getInstance().buildAppInfoDialog("", "Weitere Daten müssen geladen werden", true, this, DIALOG_LOAD_CONFIG).show(getSupportFragmentManager(), "bl");
            }
        }
        else
        {
            // After a successful load, an update check starts; its answer arrives in
            // updatedConfigAvailableForDownload.
            BeaconCMSApp.getInstance().checkForConfigUpdate(this);
        }
    }

    @Override
    public void dialogOk(boolean alert, String tag)
    {
        //updated info dialog
        if (tag.equalsIgnoreCase(DIALOG_UPDATE_CONFIG))
        {
            // Each branch clears its flag first, so a later failure or update can ask again; alert
            // is true for the positive answer.
            showingUpdateDialog = false;
            //download updates
            if (true == alert)
            {
                BeaconCMSApp.getInstance().updateConfig(this);
            }
            return;
        }

        if (tag.equalsIgnoreCase(DIALOG_LOAD_CONFIG))
        {
            showingLoadDialog = false;
            if (true == alert)
            {
                BeaconCMSApp.getInstance().loadConfig(this);
            }
            else
            {
                // Declining the first load only shows a warning; no retry is scheduled here.
                Helper.getInstance().buildAppInfoDialog("Info", "Einige Module werden nicht funktionieren").show(getSupportFragmentManager(), "bl");
            }
        }
    }

    public void disableResideMenu(boolean disable)
    {
        if (resideMenu != null)
        {
            if (disable)
            {
                // Adding drawer_layout as an ignored view stops the side menu from reacting to
                // swipes over it; switchIsMenuSwipeEnabled uses the same pair of calls.
                resideMenu.addIgnoredView(findViewById(R.id.drawer_layout));
            }
            else
            {
                resideMenu.removeIgnoredView(findViewById(R.id.drawer_layout));
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch goes through the side menu, which either swipes the menu or passes the event
        // on.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * The popup is only built here, after a popup still shown is dismissed. The caller shows it,
     * and OK dismisses it and drops the reference.
     */
    public void initPop(String id)
    {
        TextView textView = new TextView(this);
        final Button okBtn = new Button(this);
        final LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.light_bg));
        okBtn.setText("OK");
        textView.setText("Popup. ID=" + id);
        textView.setPadding(0, 0, 0, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);
        layout.addView(okBtn);
        if (popupMessage != null)
        {
            popupMessage.dismiss();
        }
        popupMessage = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupMessage.dismiss();
                popupMessage = null;
            }
        });

        popupMessage.setContentView(layout);
    }

    /**
     * Acts only when this activity is the root of its task, and otherwise drops the place action.
     * The work is posted to the content view's queue, so showAtLocation runs once the view can
     * anchor a popup.
     */
    private void handlePlaceActionIntent(final int PlaceActionID, final String DeviceID, final String RegionID, final String TitleNotification)
    {
        final View contentView = findViewById(R.id.content_frame);
        if (isTaskRoot())
        {
            contentView.post(new Runnable()
            {
                public void run()
                {
                    // For example, PlaceActionID 42 gives "place-42", used both as the tracking id
                    // and as the popup text.
                    String placeID = "place-" + PlaceActionID;

                    // The tracking path is "de", "app" and then the notification title.
                    Vector<String> path = new Vector<>(Arrays.asList("de", "app", TitleNotification));
                    mMyApp.getTrackingManager().trackNotificationEvent(DeviceID, RegionID, placeID, path);
                    initPop(placeID);
                    // Show the popup window
                    popupMessage.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    @Override
    public boolean isModuleActive(String modulID)
    {
        // Compares ignoring case; modulID must be non-null, while a null currentModul just gives
        // false.
        return modulID.equalsIgnoreCase(this.currentModul);
    }

    @Override
    public void isReady(ModuleInterface m, boolean visible)
    {
        // Only m.isReady() decides the styling here; the visible argument is not read.
        ResideMenuItem mi = resideMenu.getMenuItemByMId(0, m.getId());
        // Ready modules get white text and a click listener. Modules that are not ready get grey
        // text with a red shadow and no listener, so the menu cannot open them.
        if (m.isReady())
        {
            mi.setTitleTextColor(Color.WHITE);
            mi.setShadowLayer(3, 2, 2, Color.BLACK);
            mi.setOnClickListener(new ResideMenuOnClickListener(m, resideMenu, m.getId(), this));
        }
        else
        {
            mi.setTitleTextColor(Color.rgb(182, 182, 182));
            mi.setShadowLayer(3, 2, 2, Color.RED);
            mi.setOnClickListener(null);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super receives the result only when data is present; results without data are ignored
        // entirely.
        if (data != null)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (data != null)
        {
            // Only an OK result from the challenge activity with a true startPage extra returns to
            // the start page.
            if ((resultCode == RESULT_OK) && requestCode == REQUEST_CODE_STARTPAGE)
            {
                // Startseite neu anzeigen, wenn die Unteransicht das verlangt
                if (data.hasExtra("startPage") && data.getExtras().getBoolean("startPage"))
                {
                    changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
                }
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back is handled in this order: listeners, the open menu, the active module, the start
        // page, and finally the double-press exit.
        if (handleBackPressedWithListener()) return;


        if (resideMenu.isOpened())
        {
            resideMenu.closeMenu();
        }
        else
        {//Modul handeled BackPress
            if (BeaconCMSApp.getInstance().getModule(currentModul) != null)
            {
                // A module consumes the press by returning true from handleOnBackPressed.
                if (BeaconCMSApp.getInstance().getModule(currentModul).handleOnBackPressed(this))
                {
                    return;
                }
            }
            // standard Verhalten
            if (!"de.lanribex.beacon.basis.modul.startseite.StartseiteFactory".equals(currentModul))
            {
                changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
            }
            else
            {
                // For example, a press at 10000 ms stores backPressed. A second press at 11500 ms
                // passes 12000 > 11500, so scanning stops and the activity finishes. A press at
                // 12500 ms would only show the toast.
                if (backPressed + WAIT_TIME > System.currentTimeMillis())
                {
                    BMWrapper.instance().stopScanning();
                    super.onBackPressed();
                }
                else
                {
                    Helper.getInstance().message(R.string.toast_double_back_pressed, Toast.LENGTH_SHORT);
                }
                // Updated after both branches, so every press restarts the window.
                backPressed = System.currentTimeMillis();
            }
        }
    }

    /**
     * Stops at the first listener that returns true; an empty list gives false.
     */
    private Boolean handleBackPressedWithListener() {
        Boolean handeled = false;
        for (IBackPressedListener listener : backPressedListener) {
            handeled = listener.handleBackPressed();
            if(handeled)
                break;
        }
        return handeled;
    }

    public void addBackPressListener(IBackPressedListener listener){
        // Duplicates are ignored, so each listener is asked at most once per back press.
        if(!backPressedListener.contains(listener)){
            this.backPressedListener.add(listener);
        }
    }

    public void removeBackPressedListener(IBackPressedListener listener){
        this.backPressedListener.remove(listener);
    }


    @Override
    public final void onConfigurationChanged(android.content.res.Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        // Must come before super.onCreate and setContentView, because window features are fixed
        // once content is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // A load or update question restored with the activity is still shown, so it is not asked twice.
        if (savedInstanceState != null)
        {
            // Restoring the flags keeps a question that is still shown from being asked again by a
            // config callback.
            showingLoadDialog = savedInstanceState.getBoolean("showingLoadDialog");
            showingUpdateDialog = savedInstanceState.getBoolean("showingUpdateDialog");
        }
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(getString(R.string.pref_beacon_app), MODE_PRIVATE);

        // App Center starts only when an AppFactory module is registered.
        AppFactory af = ((BeaconCMSApp) getApplication()).getFactory(AppFactory.class);
        if (af != null)
        {
            af.startAppCenter(getApplication());
        }
        // The share intent is built before the options menu is inflated, so onCreateOptionsMenu
        // can give it to the menu's provider.
        prepareShareIntent(getString(R.string.facebook_share_url));
        this.abMain = getActionBar();
        abMain.setDisplayHomeAsUpEnabled(true);
        abMain.setBackgroundDrawable(null);
        // Any failure while building the icon is swallowed, and the action bar keeps its default
        // icon.
        try
        {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_menu);
            BitmapDrawable icon = new BitmapDrawable(getResources(), BitmapUtils.createRounded(this, bmp, Color.DKGRAY, 50, 0, 0, Color.LTGRAY, 2));
            abMain.setIcon(icon);
        }
        catch (Exception e)
        {
        }

        // The menu must exist before changeFragmentTo runs, because that method uses resideMenu.
        setUpMenu();
        // Only a fresh start opens the start page; after recreation the restored fragments stay as
        // they are.
        if (savedInstanceState == null)
        {
            // Set before the call, so changeFragmentTo sees the same id and deactivates nothing.
            currentModul = "de.lanribex.beacon.basis.modul.startseite.StartseiteFactory";
            changeFragmentTo("de.lanribex.beacon.basis.modul.startseite.StartseiteFactory");
        }

        // The permissions dispatcher checks beacon permissions before calling
        // activateBeaconManager, and may show showRationaleForBeacons first.
        MainMenuFragmentActivityPermissionsDispatcher.activateBeaconManagerWithPermissionCheck(this);

        //Überprüfe Intent auf Place-Action aus einer Benachrichtigung
        Intent i = getIntent();
        // A notification can start the activity with a place action. All four extras must be
        // present, and the ID must be non-zero with device and region non-null; the title may be
        // null.
        if (i != null && i.hasExtra("PlaceActionID") && i.hasExtra("DeviceID") && i.hasExtra("RegionID") && i.hasExtra("TitleNotification"))
        {
            int PlaceActionID = i.getIntExtra("PlaceActionID", 0);
            String DeviceID = i.getStringExtra("DeviceID");
            String RegionID = i.getStringExtra("RegionID");
            String TitleNotification = i.getStringExtra("TitleNotification");
            if (PlaceActionID != 0 && DeviceID != null && RegionID != null)
            {
                handlePlaceActionIntent(PlaceActionID, DeviceID, RegionID, TitleNotification);
            }
        }
        backPressedListener = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // Replaces the provider made in prepareShareIntent with the menu's own provider, which
        // gets the same share intent.
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        provider.setShareIntent(mShareIntent);
        mShareActionProvider = provider;
        return true;
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onDestroy: activity hashCode: " + this.hashCode());
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Same check as in onCreate, for notifications that arrive while the activity already
        // exists.
        if (intent.hasExtra("PlaceActionID") && intent.hasExtra("DeviceID") && intent.hasExtra("RegionID") && intent.hasExtra("TitleNotification"))
        {
            int PlaceActionID = intent.getIntExtra("PlaceActionID", 0);
            String DeviceID = intent.getStringExtra("DeviceID");
            String RegionID = intent.getStringExtra("RegionID");
            String TitleNotification = intent.getStringExtra("TitleNotification");
            if (PlaceActionID != 0 && DeviceID != null && RegionID != null)
            {
                handlePlaceActionIntent(PlaceActionID, DeviceID, RegionID, TitleNotification);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home button toggles the side menu, and the item still goes on to super
                // afterwards.
                if (resideMenu.isOpened())
                {
                    resideMenu.closeMenu();
                }
                else
                {
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore them and avoid asking again a question that is still
        // showing.
        outState.putBoolean("showingLoadDialog", showingLoadDialog);
        outState.putBoolean("showingUpdateDialog", showingUpdateDialog);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onPause: activity hashCode: " + this.hashCode());
        // The stop setting comes from a string resource; anything other than "true", ignoring
        // case, gives false.
        String sBackground = getString(R.string.beacon_stop_backgroundscanning);
        boolean stopBackgroundScanning = false;
        try
        {
            stopBackgroundScanning = Boolean.parseBoolean(sBackground);
        }
        catch (Exception e)
        {
            stopBackgroundScanning = false;
        }

        // If this instance's hash code is in the application's list, the activity is restarting,
        // and scanning keeps running.
        if (IsActivityHashCodeEqual()){
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onPause: activity restart");
            return;
        }

        if (stopBackgroundScanning)
        {
            BMWrapper manager = BMWrapper.instance();
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onPause: stopScanning ");
            manager.stopScanning();

            manager.disconnect();

        }
    }

    /**
     * Each Integer is unboxed by == against the int hash code, so values are compared, not
     * references.
     */
    private Boolean IsActivityHashCodeEqual()
    {
        List<Integer> list = BeaconCMSApp.getInstance().getActivityHashList();
        Boolean equal= false;
        for (Integer i : list){
            if(i == this.hashCode()){
                equal = true;
                break;
            }
        }
        return  equal;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onStop: activity hashCode: " + this.hashCode());
        if (IsActivityHashCodeEqual()){
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onStop: activity restart");
        }
        else
        {
            BMWrapper manager = BMWrapper.instance();
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onStop: stopScanning ");
            manager.stopScanning();

            manager.disconnect();
        }
        // The list is cleared on every stop, so an entry protects only the next pause and stop.
        BeaconCMSApp.getInstance().clearActivityHashList();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registers this instance's hash code with the application at each start.
        BeaconCMSApp.getInstance().setCurrentActivityHashCode(this.hashCode());
        Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onStart: activity hashCode: " + this.hashCode());
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        // Reapplies the language stored in preferences on every resume.
        BeaconCMSApp.getInstance().setLocale(SharedPreferencesManagerLanguage.getInstance(this).getCurLangTitle());
        Log.i("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + " onResume: activity hashCode: " + this.hashCode());

    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + ": onResumeFragments(callback) activity hashCode: " + this.hashCode());
        // Config loading runs each time fragments resume; the result comes back through
        // configLoaded.
        BeaconCMSApp.getInstance().loadCurrentConfig(this);

        // The beacon scan starts through the permission check on each resume, ending in
        // startBeaconScan.
        MainMenuFragmentActivityPermissionsDispatcher.startBeaconScanWithPermissionCheck(this);

        Helper.getInstance(this).getBluetoothAdressFromPrefs();
    }

    private void prepareShareIntent(String text)
    {
        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, text);
        mShareActionProvider = new ShareActionProvider(getApplicationContext());
        mShareActionProvider.setShareIntent(mShareIntent);
    }

    private void setUpMenu()
    {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.app_background);
        resideMenu.attachToActivity(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setScaleValue(0.6f);

        // Every module is registered for ready-state changes, even if hidden; only modules with
        // showInMenu() == 1 get a menu entry.
        for (ModuleInterface mi : BeaconCMSApp.getInstance().getModules().values())
        {
            if (mi.showInMenu() == 1)
            {
                ResideMenuItem item = new ResideMenuItem(getApplicationContext(), 0, mi.getTitle(), mi.getId());
                // Entries for modules that are not ready start red with no click listener; isReady
                // restyles them later.
                if (!mi.isReady())
                {
                    item.setTitleTextColor(Color.RED);
                }
                else
                {
                    item.setOnClickListener(new ResideMenuOnClickListener(mi, resideMenu, mi.getId(), this));
                }
                item.setBackgroundColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setAlpha(0.7f);
                resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
            }
            mi.register(MainMenuFragmentActivity.this);
        }
    }

    @Override
    protected void switchIsMenuSwipeEnabled()
    {
        // currentModul must name a registered module; its rule decides whether swipes over
        // drawer_layout open the menu.
        ModuleInterface active_module = mMyApp.getModule(currentModul);
        if (active_module.isMenuSwipeAllowed())
        {
            resideMenu.removeIgnoredView(findViewById(R.id.drawer_layout));
        }
        else
        {
            resideMenu.addIgnoredView(findViewById(R.id.drawer_layout));
        }
    }

    @Override
    public void updatedConfigAvailableForDownload(boolean updateAvailable)
    {
        // The update question shows once, until dialogOk clears the flag.
        if (updateAvailable && !showingUpdateDialog)
        {
            showingUpdateDialog = true;
            Helper.getInstance().buildAppInfoDialog("Info", "Update vorhanden. Laden?", true, this, DIALOG_UPDATE_CONFIG).show(getSupportFragmentManager(), "bl");
        }
    }

    public final void updateFirstStartPref()
    {
        // commit() writes the flag synchronously before returning.
        prefs.edit().putBoolean("firstrun", false).commit();
    }

    @Override
    public void updatingConfigFailed()
    {
        Helper.getInstance().buildAppInfoDialog("Fehler", "Update failed.").show(getSupportFragmentManager(), "bl");
    }

    /**
     * Methode für Beaconsteuerung
     */
    public void activateBeaconManager()
    {
        startService(new Intent(this, BeaconsMonitoringService.class));
    }

    public void startBeaconScan()
    {
        BMWrapper manager = BMWrapper.instance();
        // Marks the permission as granted, since this method is reached only after the permission
        // check.
        BeaconPermissionManager.getInstance().setHasBeaconPermission(true);
        // If not connected, it only connects. If connected and idle, it starts scanning. If
        // already scanning, it does nothing.
        if (!manager.isConnected())
        {
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + ": startBeaconScan: connect activity hashCode: " + this.hashCode());
            manager.connect();

        }
        else
        {
            Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + ": startBeaconScan: is connected, activity hashCode: " + this.hashCode());
            if (manager.isScanning())
            {
                Log.d("BeaconStart", MainMenuFragmentActivity.class.getSimpleName() + ": startBeaconScan: is scanning, activity hashCode: " + this.hashCode());

            }
            else
            {
                Log.d("ENBeacon", MainMenuFragmentActivity.class.getSimpleName() + ": startBeaconScan: is not scanning, activity hashCode: " + this.hashCode());
                manager.startScanning();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher routes the result to the matching permission callbacks in this class.
        MainMenuFragmentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //Callbackmethoden für Permissionbehandlung

    void showRationaleForBeacons(final PermissionRequest request){
    // proceed requests the permission again and cancel takes the denied path; the dialog cannot be
    // dismissed any other way.
    new AlertDialog.Builder(this)
            .setMessage(R.string.beacon_permission_reason)
            .setPositiveButton(R.string.beacon_permission_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.proceed();
                }
            })
            .setNegativeButton(R.string.beacon_permission_deny, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.cancel();

                }
            })
            .setCancelable(false)
            .show();
}

    /**
     * The denied case and the never-ask case show the same toast.
     */
    void showDeniedForBeacons(){
        Toast.makeText(this, R.string.beacon_permission_deactivate, Toast.LENGTH_SHORT).show();
    }

    void showNeverAskForBeacons(){
        Toast.makeText(this, R.string.beacon_permission_deactivate, Toast.LENGTH_SHORT).show();

    }
}
