/*
 * Serves as a base activity that subclasses extend to get crash logging, analytics, ad loading, a
 * first-run cookies notice and a back-key flow through review and promoted-app dialogs. onCreate
 * sets up Crashlytics, the theme, a GoogleApiClient for the location API, the options-menu helper
 * and the mobile ads SDK. onStart connects that client and onStop disconnects it. Each connection
 * result ends in initAds, either directly, after a permission request or on failure, and initAds
 * requests banner, interstitial and native ads with the last known location when there is one. The
 * flags set by setMainActivity and enableInterstitialAd are read only later, by start, initAds and
 * the back-key handling, so subclasses must set them before those run.
 */
package com.ixranix.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.utils.ApiUtils;
import com.ixranix.utils.FileUtils;
import com.ixranix.utils.MemUtils;
import com.ixranix.utils.MenuOpciones;
import com.ixranix.utils.NavDrawerExt;
import com.ixranix.utils.PromotedAppDialog;
import com.ixranix.utils.R;
import com.ixranix.utils.ThemeUtils;
import com.ixranix.utils.review.NegativeReviewListener;
import com.ixranix.utils.review.ReviewDialog;
import com.ixranix.utils.review.ReviewListener;
import com.ixranix.utils.review.SimpleReviewDialog;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.mobfox.sdk.bannerads.Banner;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements the dialog and Google API client callback interfaces so that review, promoted-app and
 * connection events all come back to this same instance.
 */
public class BaseActivity extends AppCompatActivity
            implements PromotedAppDialog.PromotedAppDialogListener, NegativeReviewListener, ReviewListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final int REQUEST_INVITE = 0;

    /**
     * Replaced by a fresh instance on each loadInterstitialAd call and null until the first one;
     * showAdMobInterstitial relies on adLoaded to avoid touching it before then.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Reset to false at the start of every interstitial load and set true only by
     * InterstitialAdListener.onAdLoaded; it is the only guard before show().
     */
    private boolean adLoaded = false;
    /**
     * Changes start(), onBackPressed and showPromotedAppOrFinish: only the main activity gets the
     * nav drawer, cookies notice, review dialog and promoted-app dialog.
     */
    private boolean mainActivity = false;
    /**
     * Read only inside initAds, so it must be set before the API client connects.
     */
    private boolean interstitialAdEnabled = false;
    private GoogleApiClient googleApiClient;
    /**
     * Stays null until coarse location permission is granted and the client is connected; a null
     * value is passed as is to AdRequest.Builder.setLocation.
     */
    private Location location;
    /**
     * Created only in start() for the main activity, so getNavDrawerExt returns null in other
     * activities or before start().
     */
    private NavDrawerExt navDrawerExt;
    private MenuOpciones menuOpciones;

    /**
     * Request code sent with the permission request in onConnected and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 10;

    //Constructor
    @SuppressWarnings("unused")
    public BaseActivity(){
        super();
    }


    //Indica actividad principal
    protected void setMainActivity(){
        mainActivity = true;
    }

    //Activa el mostrado del interstitial
    protected void enableInterstitialAd(){
        interstitialAdEnabled = true;
    }


    protected NavDrawerExt getNavDrawerExt(){
        return navDrawerExt;
    }


    /**
     * Requests a native express ad only when the current layout has adNativeView; initAds has
     * already checked that the unit id resource is not empty.
     */
    private void loadNativeAd()
    {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMobNative");
        final NativeExpressAdView adNativeView = findViewById(R.id.adNativeView);
        if (adNativeView != null)
        {
            if (location != null)
                Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMobNative: location enabled");

            // Any value of adMobSex other than exactly "male" or "female" leaves the gender
            // unknown.
            int adDemogSex = AdRequest.GENDER_UNKNOWN;
            if (getString(R.string.adMobSex).equals("male")) adDemogSex = AdRequest.GENDER_MALE;
            else if (getString(R.string.adMobSex).equals("female"))
                adDemogSex = AdRequest.GENDER_FEMALE;

            // A birthday is set only when adMobAge is exactly "30"; GregorianCalendar months start
            // at zero, so (1985, 1, 1) is 1 February 1985. Otherwise the birthday stays null.
            Date adDemogAge = null;
            if (getString(R.string.adMobAge).equals("30")) adDemogAge = new GregorianCalendar(1985, 1, 1).getTime();

            // Each request also registers one fixed test device id and the current, possibly null,
            // location.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .setLocation(location)
                    .setGender(adDemogSex)
                    .setBirthday(adDemogAge)
                    .build();
            adNativeView.loadAd(adRequest);
        }
    }


    /**
     * Each call builds a new InterstitialAd and drops the previous one, so an ad still loading on
     * the old instance can no longer set what will be shown.
     */
    private void loadInterstitialAd()
    {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMobInterstitial");
        adLoaded = false;

        // Cria el intersticial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitial));

        if(location!=null)
            Crashlytics.log(Log.DEBUG,"BaseActivity","iniciaAdMobInterstitial: location enabled");

        int adDemogSex = AdRequest.GENDER_UNKNOWN;
        if(getString(R.string.adMobSex).equals("male"))
            adDemogSex = AdRequest.GENDER_MALE;
        else if(getString(R.string.adMobSex).equals("female"))
            adDemogSex = AdRequest.GENDER_FEMALE;

        Date adDemogAge = null;
        if(getString(R.string.adMobAge).equals("30"))
            adDemogAge = new GregorianCalendar(1985, 1, 1).getTime();

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .setLocation(location)
                .setGender(adDemogSex)
                .setBirthday(adDemogAge)
                .build();
        // The listener is attached before loadAd so that the load result reaches adLoaded for this
        // new instance.
        interstitialAd.setAdListener( new InterstitialAdListener() );
        interstitialAd.loadAd( adRequest );
    }


    /**
     * Same targeting as the native ad, applied to the banner in adView when the layout contains
     * one.
     */
    private void loadBannerAd()
    {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMobBanner");
        final AdView adView = findViewById(R.id.adView);
        if (adView != null)
        {
            if (location != null)
                Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMobBanner: location enabled");

            int adDemogSex = AdRequest.GENDER_UNKNOWN;
            if (getString(R.string.adMobSex).equals("male")) adDemogSex = AdRequest.GENDER_MALE;
            else if (getString(R.string.adMobSex).equals("female"))
                adDemogSex = AdRequest.GENDER_FEMALE;

            Date adDemogAge = null;
            if (getString(R.string.adMobAge).equals("30")) adDemogAge = new GregorianCalendar(1985, 1, 1).getTime();

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .setLocation(location)
                    .setGender(adDemogSex)
                    .setBirthday(adDemogAge)
                    .build();
            adView.loadAd(adRequest);
        }
    }

    //Genera los anuncios
    private void initAds()
    {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "iniciaAdMob");

        // Ads are skipped entirely when the "horoscopo" preferences hold bAppComprada as true; the
        // default false means ads load when the key is absent.
        SharedPreferences settings = getSharedPreferences("horoscopo", Context.MODE_PRIVATE);
        if(!settings.getBoolean("bAppComprada",false)) {

            // Each ad type needs a non-empty unit id resource; banner and native also need their
            // view in the current layout.
            if (getString(R.string.adMobBanner).length() > 0) {
                if (findViewById(R.id.adView) != null) {
                    //Banner
                    loadBannerAd();
                }
            }

            // Needs enableInterstitialAd to have been called by the time a connection callback
            // reaches initAds.
            if (getString(R.string.adMobInterstitial).length() > 0) {
                if (interstitialAdEnabled) {
                    //Interstitial
                    loadInterstitialAd();
                }
            }

            if (getString(R.string.adMobNative).length() > 0) {
                if (findViewById(R.id.adNativeView) != null) {
                    //Native express
                    loadNativeAd();
                }
            }
        }
    }


    //Muestra intersticial
    protected void showAdMobInterstitial()
    {
        Crashlytics.log(Log.DEBUG,"BaseActivity","showAdMobInterstitial");
        // Shows the ad only once loaded, then requests the next one at once so a later call can
        // show again. Either branch logs an Answers event with Loaded Yes or No.
        if( this.adLoaded)
        {
            Answers.getInstance().logCustom(new CustomEvent("InterstitialAd").putCustomAttribute("Loaded", "Yes"));
            interstitialAd.show();
            loadInterstitialAd();
            Crashlytics.log(Log.DEBUG,"BaseActivity","showAdMobInterstitial: muestra Interstitial");
        }else{
            Answers.getInstance().logCustom(new CustomEvent("InterstitialAd").putCustomAttribute("Loaded", "No"));
        }
    }


    /**
     * Inner class so its callbacks can write the outer adLoaded flag.
     */
    private class InterstitialAdListener extends AdListener{

        @Override
        public void onAdLoaded() {
            Crashlytics.log(Log.DEBUG,"BaseActivity","onAdLoaded");
            adLoaded = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Crashlytics.log(Log.DEBUG,"BaseActivity","onAdFailedToLoad");
            // Only a no-fill error starts a new load, which can repeat until an ad fills or
            // another error arrives; other errors leave adLoaded false, so showAdMobInterstitial
            // only logs "No".
            if(errorCode==AdRequest.ERROR_CODE_NO_FILL) loadInterstitialAd();
        }

        @Override
        public void onAdOpened() {
            Crashlytics.log(Log.DEBUG,"BaseActivity","onAdOpened");
        }

        @Override
        public void onAdClosed() {
            Crashlytics.log(Log.DEBUG,"BaseActivity","onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            Crashlytics.log(Log.DEBUG,"BaseActivity","onAdLeftApplication");
        }
    }


    protected MenuOpciones getMenuOpciones() {
        return menuOpciones;
    }


    protected void setMenuOpciones(MenuOpciones menuOpciones) {
        this.menuOpciones = menuOpciones;
    }


    @Override
    protected void onStart() {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onStart");
        // The client is built in onCreate. Each connect is followed by onConnected or
        // onConnectionFailed, and both lead to initAds, so ads are requested again on every start.
        if (googleApiClient != null)
            googleApiClient.connect();

        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onStop() {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onStop");
        // Undoes onStart in reverse order: analytics stop is reported first, then the client
        // disconnects, then the superclass runs.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onDestroy");
        super.onDestroy();
    }


    //Comprueba si es pais Europeo (donde hay que avisar sobre coockies)
    private boolean isEuCountry()
    {
        // Takes the country from the network ISO code and falls back to the locale's country when
        // the telephony lookup throws or returns null or empty. It then compares
        // case-insensitively against EuropeanCountryCodes, so a network code "fr" would match an
        // entry "FR".
        Crashlytics.log(Log.DEBUG, "BaseActivity", "isEUCountry");
        String[] europeanCountries = getResources().getStringArray(R.array.EuropeanCountryCodes);

        String curCountry = null;
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            curCountry = manager.getNetworkCountryIso();
        } catch (Exception exception) {
            Crashlytics.log(Log.DEBUG, "BaseActivity", "isEUCountry: no Telephony Service: " + exception.getMessage());
            Crashlytics.logException(exception);
        }

        if (curCountry == null || curCountry.length() == 0) {
            curCountry = getResources().getConfiguration().locale.getCountry();
        } //End if

        for (String europeanCountry : europeanCountries) {
            if (europeanCountry.equalsIgnoreCase(curCountry)) {
                Answers.getInstance().logCustom(new CustomEvent("Cookies Advice").putCustomAttribute("Advice", "Yes"));
                return true;
            }
        }

        Answers.getInstance().logCustom(new CustomEvent("Cookies Advice").putCustomAttribute("Advice", "No"));
        return false;
    }


    //Genera los controles
    protected void start()
    {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "start");

        // The toolbar is optional; layouts without R.id.toolbar keep whatever action bar the theme
        // provides.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar!=null)
            setSupportActionBar(toolbar);

        // Action bar setup errors are logged to Crashlytics and not rethrown, so start() continues
        // to the main-activity setup.
        try {
            if (getSupportActionBar()!=null){
                if(mainActivity)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                else
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception exception) {
            Crashlytics.log(Log.DEBUG, "BaseActivity", "start: problem with SupportActionBar: "+exception.getMessage());
            Crashlytics.logException(exception);
        }

        if(mainActivity)
        {
            navDrawerExt = new NavDrawerExt(this);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // isFirstRun defaults to true, so the cookies dialog can appear only on the first
            // main-activity start and only for countries that isEuCountry matches.
            if(prefs.getBoolean("isFirstRun", true)){
                if(isEuCountry()){
                    Crashlytics.log(Log.DEBUG,"BaseActivity","start: cookiesAlert");
                    new AlertDialog.Builder(this)
                            .setTitle("Cookies")
                            .setMessage(getString(R.string.tTextCookies))
                            .setPositiveButton(getString(R.string.tCloseCookies), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Crashlytics.log(Log.DEBUG,"BaseActivity","cookiesClose");
                                    // Both buttons clear the flag synchronously with commit before
                                    // acting; the neutral button then opens tLinkCookies in a
                                    // browser.
                                    prefs.edit().putBoolean("isFirstRun",false).commit();
                                }
                            })
                            .setNeutralButton(getString(R.string.tSeeMoreCookies), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Crashlytics.log(Log.DEBUG,"BaseActivity","cookiesSeeMore");
                                    prefs.edit().putBoolean("isFirstRun",false).commit();
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tLinkCookies)));
                                    startActivity(browserIntent);
                                }
                            })
                            .show();
                }
            }
            // Runs as soon as the non-blocking dialog is shown, whatever the country or button, so
            // the notice appears at most once even if dismissed without a button.
            prefs.edit().putBoolean("isFirstRun",false).apply();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fabric must be set up before the first Crashlytics.log call in this class.
        Fabric.with(this, new Crashlytics());
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onCreate");
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);

        // Registers this activity for both connection callbacks and adds only the location
        // services API; the null check keeps an existing client.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Set up crash reporting
        final Context context = this;
        MemUtils.printAvailableMem(context);

        try {
            // A failure to read the installation id is only logged, so onCreate still finishes.
            Crashlytics.setUserIdentifier(FileUtils.getInstallationId(context));
        }catch(Exception exception){
            Crashlytics.logException(exception);
        }

        //Inicializa menu de opciones
        menuOpciones = new MenuOpciones(this);

        //Facebook
        if(ApiUtils.isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
        {
            // Facebook SDK setup runs only when ApiUtils.isCompatWith accepts
            // ICE_CREAM_SANDWICH_MR1. An inbound app-link intent that has a target URL also logs
            // an Answers event.
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);

            //Interactuamos con las invitaciones de Facebook
            Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this,getIntent());
            if (targetUrl != null)
                Answers.getInstance().logCustom(new CustomEvent("Facebook Invites Receive"));
        }

        // Lets MobFox banners use location, then initializes MobileAds with the adMobMain id
        // before onStart connects the client and triggers initAds.
        Banner.setGetLocation(true);
        MobileAds.initialize(getApplicationContext(), getString(R.string.adMobMain));
    }

    //Procesa la pulsacion
    public boolean onOptionsItemSelected(MenuItem item) {

        // menuOpciones comes from onCreate or setMenuOpciones. When procesaOpcion returns true the
        // item is consumed; otherwise default handling applies.
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onOptionsItemSelected");

        //Procesa las opciones de menu
        if (menuOpciones.procesaOpcion(item))
            return true;

        return super.onOptionsItemSelected(item);
    }


    // Al pulsar atras
    @Override
    public void onBackPressed()
    {
        // On the main activity a review dialog is offered first, advanced or simple depending on
        // the advancedReviewDialog resource. If its show() returns false the flow continues to
        // showPromotedAppOrFinish. Other activities go there directly. Button results come back
        // through onReview or onNegativeReview.
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onBackPressed");

        //Hacemos review solo si es pantalla principal
        if(mainActivity)
        {
            if(getResources().getBoolean(R.bool.advancedReviewDialog)){
                ReviewDialog reviewDialog = new ReviewDialog(this,"contact@mail.example");
                reviewDialog.setReviewListener(this);
                reviewDialog.setNegativeReviewListener(this);
                if(!reviewDialog.show())
                    showPromotedAppOrFinish();
            }else{
                SimpleReviewDialog simpleReviewDialog = new SimpleReviewDialog(this);
                simpleReviewDialog.setReviewListener(this);
                if(!simpleReviewDialog.show())
                    showPromotedAppOrFinish();
            }
        }else{
            showPromotedAppOrFinish();
        }

    }


    //Cierra o muestra app promocionada
    public void onReview(int iButton)
    {
        Crashlytics.log(Log.DEBUG,"BaseActivity","onReview");
        // The positive button finishes at once; any other button moves on to the promoted-app
        // step.
        if(iButton == DialogInterface.BUTTON_POSITIVE) finish();
        else showPromotedAppOrFinish();
    }

    private void showPromotedAppOrFinish()
    {
        // Needs both the promotedapp resource and the main-activity flag, so other activities
        // always finish here; the dialog's buttons return through the onPromotedDialog callbacks.
        if(getResources().getBoolean(R.bool.promotedapp) && mainActivity) {
            PromotedAppDialog promotedAppDialog = new PromotedAppDialog(this);
            promotedAppDialog.setListener(this);
            promotedAppDialog.show();
        }else{
            finish();
        }
    }


    //Responde sobre app promocionada
    @Override
    public void onPromotedDialogPositiveClick() {
        Crashlytics.log(Log.DEBUG,"BaseActivity","onPromotedDialogPositiveClick");
        Answers.getInstance().logCustom(new CustomEvent("PromotedApp").putCustomAttribute("App", "Store"));
        finish();
    }


    @Override
    public void onPromotedDialogNegativeClick() {
        Crashlytics.log(Log.DEBUG,"BaseActivity","onPromotedDialogNegativeClick");
        Answers.getInstance().logCustom(new CustomEvent("PromotedApp").putCustomAttribute("App", "No"));
        finish();
    }


    public void onBackPressedAlt(){
        Crashlytics.log(Log.DEBUG,"BaseActivity","onBackPressedAlt");
        // Calls the superclass back handling directly, skipping the review and promoted-app flow
        // in onBackPressed.
        super.onBackPressed();
    }


    /**
     * Click handler that maps views iPromotedApp1 to iPromotedApp8 to the numbers 1 to 8. Any
     * other id leaves 0, and the number picks the string resource named promotedapppackage plus
     * that number.
     */
    public void promotedapp(View view)
    {
        Crashlytics.log(Log.DEBUG,"BaseActivity","promotedapp");
        int iPromotedApp = 0;
        if(view.getId() == R.id.iPromotedApp1) iPromotedApp = 1;
        else if(view.getId() == R.id.iPromotedApp2) iPromotedApp = 2;
        else if(view.getId() == R.id.iPromotedApp3) iPromotedApp = 3;
        else if(view.getId() == R.id.iPromotedApp4) iPromotedApp = 4;
        else if(view.getId() == R.id.iPromotedApp5) iPromotedApp = 5;
        else if(view.getId() == R.id.iPromotedApp6) iPromotedApp = 6;
        else if(view.getId() == R.id.iPromotedApp7) iPromotedApp = 7;
        else if(view.getId() == R.id.iPromotedApp8) iPromotedApp = 8;
        Answers.getInstance().logCustom(new CustomEvent("PromotedApp").putCustomAttribute("App", "App "+iPromotedApp));

        // Go to the Google Play page.
        try {
            // The URL is tApp, then the chosen package string, then a referrer query URL-encoded
            // with %3D for "=" and %26 for "&", naming this package as utm_source. Tapping
            // iPromotedApp3 reads promotedapppackage3. If no activity handles the intent, the
            // eErrorMarket toast is shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getResources().getString(R.string.tApp)+
                            getResources().getString(getResources().getIdentifier("promotedapppackage"+iPromotedApp,"string",getPackageName()))+
                            "&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3DinternalAd%26utm_content%3DpromotedDialog")
            ));
        } catch (ActivityNotFoundException exception) {
            Crashlytics.log(Log.DEBUG, "BaseActivity", "Can't access Google Play: "+exception.getMessage());
            Crashlytics.logException(exception);
            Toast.makeText(this, getResources().getString(R.string.eErrorMarket), Toast.LENGTH_SHORT).show();
        }
    }


    //Responde sobre review negativo
    public void onNegativeReview(int iButton)
    {
        // Same routing as onReview but without the Crashlytics log.
        if(iButton == DialogInterface.BUTTON_POSITIVE) finish();
        else showPromotedAppOrFinish();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without coarse location permission it asks for it and leaves initAds to
        // onRequestPermissionsResult; with permission it reads the last location and loads ads
        // straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_ACCESS_COARSE_LOCATION);

        }else {
            if (googleApiClient != null) {
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }
            initAds();
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only logged; no ads are requested.
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onConnectionSuspended: "+i);
        //NOOP
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Crashlytics.log(Log.DEBUG,"BaseActivity","onConnectionFailed: "+connectionResult);
        // A failed connection still loads ads, with location left as it was, so null unless an
        // earlier connection set it.
        initAds();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Crashlytics.log(Log.DEBUG, "BaseActivity", "onRequestPermissionsResult");
        switch (requestCode) {
            // Ads load whether permission was granted or denied; location is read only on a grant.
            // A cancelled request has empty result arrays and counts as a denial, and a
            // SecurityException while reading is logged and ignored.
            case MY_PERMISSIONS_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: read the last known location
                    try {
                        if (googleApiClient != null) {
                            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                        }
                    }catch (SecurityException e){
                        Crashlytics.logException(e);
                    }

                }
                initAds();
                break;
            }

        }
    }
}
