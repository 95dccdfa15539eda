package de.lanribex.beacon.basis.modul;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.BeaconCMSInterface;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;

/**
 * Field initializers below run inside this base constructor, before subclass fields are set, so
 * overrides of getFragment, getPackegeTyoe and getLayout must return constants. Where not
 * overridden, getFragment and getPackegeTyoe read their own still-unset fields, so those stay
 * null.
 */
public abstract class AbstractModule implements ModuleInterface {

    /**
     * is class for this module activated or not
     */
    protected boolean activated;
    /**
     * is module from cms installed
     */
    protected boolean installed;

    /**
     * current used fragment class
     */
    private final Class<? extends Fragment> fragmentClass = getFragment();
    /**
     * package name for layout
     */
    private final String pType = getPackegeTyoe();
    /**
     * Layout id for the matching layout file
     */
    private final int layoutResId = getLayout();

    String factoryClass;

    /**
     * Same ordering: getTitle here returns the still-null field and showInStartPage() returns 0.
     * The four-argument constructor overwrites both afterwards.
     */
    private String title = getTitle();
    private int showInStartPage = showInStartPage();
    private String icon;
    private int showInMenu;

    /**
     * @param showInMenu    show in menu
     * @param showInStartPage show in start page
     */
    protected AbstractModule(final int showInMenu, final int showInStartPage) {
        super();
    }

    /**
     * @param icon          icon
     * @param title         title
     * @param showInMenu    show in menu
     * @param showInStartPage show in start page
     */
    public AbstractModule(final String icon, final String title, final int showInMenu,
                          final int showInStartPage) {
        // The assignments below follow the delegated call, so the passed values replace whatever
        // the initializers produced.
        this(showInMenu, showInStartPage);
        this.icon = icon;
        this.title = title;
        this.showInMenu = showInMenu;
        this.showInStartPage = showInStartPage;
    }

    protected abstract int getLayout();

    protected abstract String getFactoryClassName();

    @Override
    public boolean acceptConfig(final BeaconConfig beaconConfig) {
        return false;
    }

    @Override
    public boolean handleOnBackPressed(final MainMenuFragmentActivity activity) {
        return false;
    }

    /**
     * The id is the same string the factory registers under, e.g. AboutUsFactory.getModuleType().
     */
    @Override
    public String getId() {
        return getFactoryClassName();
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    @Override
    public void activated(final boolean activated) {
        this.activated = activated;
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return fragmentClass;
    }

    @Override
    public String getPackegeTyoe() {
        return pType;
    }

    @Override
    public int getLayoutFromModule() {
        return layoutResId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int showInStartPage() {
        return showInStartPage;
    }

    @Override
    public String getIconPath() {
        return icon;
    }

    @Override
    public int showInMenu() {
        return showInMenu;
    }

    @Override
    public boolean hasSubmodule() {
        return false;
    }

    @Override
    public void allModulesLoaded(final ModuleResolver moduleResolver, final Context applicationContext) {
        // override to handle this state
    }

    @Override
    public void loadConfig() {
        // override to load the configuration
    }

    @Override
    public void register(final ModuleReadyStateListener readyStateListener) {
        // Override it if you needed it
    }

    @Override
    public void unRegister(final ModuleReadyStateListener readyStateListener) {
        // Override it if you needed it
    }

    /**
     * The base version ignores the credentials and the CMS client and just sets the flag that
     * isInstalled reports.
     */
    @Override
    public void install(final String usern, final String pass, final BeaconCMSInterface cmsI) {
        // Override it if you needed it

        installed = true;
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }

    /**
     * Base modules count as ready at once. Since register and unRegister do nothing here,
     * listeners never get a callback.
     */
    @Override
    public boolean isReady() {
        return true;
    }
}
