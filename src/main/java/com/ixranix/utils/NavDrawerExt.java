/*
 * Builds a MaterialDrawer navigation drawer for the host activity, with a header profile and six
 * action items, and handles the item clicks itself. The constructor needs R.id.toolbar in the
 * activity's layout, because the drawer attaches to it, and it builds the drawer at once, so
 * getDrawer is usable right after construction. Clicks reach onItemClick, which hands the position
 * to selectItem. That method opens settings, calls ShareUtils for store and sharing actions,
 * starts the about activity or asks the BillingInterface to remove ads. The about class and
 * billing object are set after construction and stay null until then.
 */
package com.ixranix.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

// Extensión de la librería MaterialDrawer
public class NavDrawerExt implements Drawer.OnDrawerItemClickListener {

    private final FragmentActivity activity;        // Actividad padre
    /**
     * Set through setBillingActivity; while it is null, the remove-ads item does nothing and the
     * drawer stays open.
     */
    private BillingInterface billing;               // Interfaz con BillingActivity
    /**
     * Null until setAboutActivity is called; while it is null, the about item does nothing and
     * leaves the drawer open.
     */
    private Class aboutActivity = null;             // Clase mostrar info de la actividad
    /**
     * Assigned once in the constructor; selectItem uses it to close the drawer after an action, so
     * it must exist before any click arrives.
     */
    private Drawer drawer;                          // Objeto navDrawer

    public NavDrawerExt(FragmentActivity cont) {

        activity = cont;

        //make sure the ToolBar is initiated
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        //Header principal del drawer
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(activity)
                .withHeaderBackground(R.drawable.company_back)
                .addProfiles(new ProfileDrawerItem().withName("Sample Apps").withEmail("support@apps.example")
                        .withIcon(activity.getResources().getDrawable(R.drawable.company_icon)))
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Tapping the header profile starts a mail chooser addressed to the email set
                    // on that profile, through ShareUtils.sendFeedback.
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean current) {
                        ShareUtils.sendFeedback(activity, iProfile.getEmail().toString());
                        return false;
                    }
                })
                .build();

        //Objeto Drawer
        drawer = new DrawerBuilder().withActivity(activity).withToolbar(toolbar)
                .withSelectedItem(-1L)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.title_masapp).withIdentifier(1L)
                                .withDescription(R.string.menu_masapp)
                                .withIcon(R.drawable.ic_apps_black_24dp).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_votar).withIdentifier(2L)
                                .withDescription(R.string.menu_votar)
                                .withIcon(R.drawable.ic_star_black_24dp).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_recomendar).withIdentifier(3L)
                                .withDescription(R.string.menu_recomendar)
                                .withIcon(R.drawable.ic_people_black_24dp).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_settings).withIdentifier(4L)
                                .withDescription(R.string.menu_settings)
                                .withIcon(R.drawable.ic_settings_black_24dp).withSelectable(false),
                        new PrimaryDrawerItem().withName(R.string.title_about).withIdentifier(5L)
                                .withDescription(R.string.menu_about)
                                .withIcon(R.drawable.ic_info_black_24dp).withSelectable(false),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.title_removeads).withIdentifier(6L)
                                .withDescription(R.string.menu_removeads)
                                .withIcon(R.drawable.ic_monetization_on_black_24dp).withSelectable(false)
                )
                .withOnDrawerItemClickListener(this)
                .build();

    }

    // Obtener objeto Drawer
    public Drawer getDrawer() {
        // Returns the drawer built in the constructor, never null once construction has finished.
        return drawer;
    }

    // Procesar clic del objeto Drawer
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // Every click is reported as handled, whatever the position. selectItem closes the drawer
        // itself in each branch that acts and leaves it open otherwise.
        selectItem(position);
        return true;
    }

    // Definir la actividad info
    public void setAboutActivity(Class cls) {
        aboutActivity = cls;
    }
    // Definir clase actividad Billing (pago Quitar publicidad)
    public void setBillingActivity(BillingInterface cls) {
        billing = cls;
    }

    // Selección de los Item del Drawer
    private void selectItem(int position) {
        Crashlytics.log(Log.DEBUG, "NavDrawerExt", "selectItem");
        // Branches go by the click position, not by the identifiers set on the items. Only
        // positions 1 to 5 and 7 have actions; 6 or any other value is ignored.
        if (position==1) {
            Crashlytics.log(Log.DEBUG, "NavDrawerExt", "selectItem: drawer_moreapps");
            ShareUtils.moreApp(activity);
            drawer.closeDrawer();
        } else if (position==2) {
            Crashlytics.log(Log.DEBUG, "NavDrawerExt", "selectItem: drawer_rate");
            ShareUtils.vote(activity);
            drawer.closeDrawer();
        } else if (position==3) {
            Crashlytics.log(Log.DEBUG, "NavDrawerExt", "selectItem: drawer_recommend");
            ShareUtils.recommend(activity);
            drawer.closeDrawer();
        } else if (position==4) {
            // Settings and about log their Answers event here; the ShareUtils calls in the
            // branches above log theirs inside those methods.
            Crashlytics.log(Log.DEBUG, "NavDrawerExt", "selectItem: drawer_settings");
            Answers.getInstance().logCustom(new CustomEvent("Settings"));
            Intent intent = new Intent(activity, SimpleSettingsActivity.class);
            activity.startActivity(intent);
            drawer.closeDrawer();
        } else if (position==5) {
            if (aboutActivity != null) {
                Crashlytics.log(Log.DEBUG, "NavDrawerExt", "onOptionsItemSelected: menu_about");
                Answers.getInstance().logCustom(new CustomEvent("About"));
                Intent intent = new Intent(activity, aboutActivity);
                activity.startActivity(intent);
                drawer.closeDrawer();
            }
        } else if (position==7) {
            // Removing ads is handed entirely to the BillingInterface; this class only closes the
            // drawer once removeAds returns.
            if (billing != null) {
                Crashlytics.log(Log.DEBUG, "NavDrawerExt", "onOptionsItemSelected: menu_removeads");
                billing.removeAds();
                drawer.closeDrawer();
            }
        }
    }
}
