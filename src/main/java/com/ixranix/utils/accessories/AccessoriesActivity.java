/*
 * Shows a grid of accessory images grouped by category and returns the one the user taps to the
 * screen that started it. The adapter supplies the grid's items, and the category buttons call
 * changeAccessory, which switches the adapter to another category number and redraws the grid.
 * Tapping a cell reads that cell's Integer item, puts it in the result bundle under EDITOR_SER_KEY
 * and closes the screen with RESULT_OK. When the activity is hosted inside a parent activity, the
 * result is set on the parent instead. A tooltip anchored on the first category button tells the
 * user about scrolling, and the first category change hides it.
 */
package com.ixranix.utils.accessories;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.TourGuideUtils;

public class AccessoriesActivity extends BaseActivity {

    /**
     * The caller reads the chosen accessory from the result extras under this key, as an int.
     */
    public static final String EDITOR_SER_KEY = "com.ixranix.accessories.SER_KEY";

    /**
     * Created in onCreate, before any button can call changeAccessory, because changeAccessory
     * dereferences it to hide the tooltip.
     */
    TourGuideUtils tourGuide;
    private GridView gridView;
    private AccessoryAdapter adapter;

    /**
     * On create method of application
     *
     * @param savedInstanceState last activity instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crashlytics.log(Log.DEBUG, "AccessoriesActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories);
        gridView = findViewById(R.id.gridview);
        // One adapter instance serves the whole screen; changeAccessory changes its category and
        // does not create a new one.
        adapter = new AccessoryAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Crashlytics.log(Log.DEBUG, "AccessoriesActivity", "onClick");
                // The adapter's items must be Integers: any other type makes this cast throw
                // ClassCastException, and a null item throws NullPointerException on unboxing.
                int data = (Integer) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(EDITOR_SER_KEY, data);
                intent.putExtras(bundle);
                // An embedded activity has a non-null parent, and the result has to be set there
                // for the caller to receive it.
                if (getParent() == null) setResult(RESULT_OK, intent);
                else getParent().setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Setup tour guide
        tourGuide = new TourGuideUtils(this);
        // The tooltip is anchored on the view with id b0, so the layout must define that id.
        View anchor = findViewById(R.id.b0);
        tourGuide.showTooltip(anchor,
                getResources().getString(R.string.titleScroll),
                getResources().getString(R.string.detailScroll), Gravity.TOP);
        start();
    }

    /**
     * Manages onClick button changeAccessory
     * <p/>
     * changeAccessory
     *
     * @param v clicked view
     */
    public void changeAccessory(View v) {
        Crashlytics.log(Log.DEBUG, "AccessoriesActivity", "changeAccessory");
        // Each button id selects a fixed category number in the adapter, for example bEmoticon
        // gives 0 and bFinger gives 25. An unmatched id keeps the current category but still runs
        // the refresh below.
        if (v.getId() == R.id.bAnimal) {
            adapter.setAccessoriesType(3);
        } else if (v.getId() == R.id.bBalloon) {
            adapter.setAccessoriesType(20);
        } else if (v.getId() == R.id.bBeard) {
            adapter.setAccessoriesType(4);
        } else if (v.getId() == R.id.bButterfly) {
            adapter.setAccessoriesType(21);
        } else if (v.getId() == R.id.bCandle) {
            adapter.setAccessoriesType(22);
        } else if (v.getId() == R.id.bChristmas) {
            adapter.setAccessoriesType(23);
        } else if (v.getId() == R.id.bClothes) {
            adapter.setAccessoriesType(17);
        } else if (v.getId() == R.id.bEars) {
            adapter.setAccessoriesType(15);
        } else if (v.getId() == R.id.bEmoticon) {
            adapter.setAccessoriesType(0);
        } else if (v.getId() == R.id.bEyes) {
            adapter.setAccessoriesType(14);
        } else if (v.getId() == R.id.bFinger) {
            adapter.setAccessoriesType(25);
        } else if (v.getId() == R.id.bFlower) {
            adapter.setAccessoriesType(9);
        } else if (v.getId() == R.id.bGift) {
            adapter.setAccessoriesType(24);
        } else if (v.getId() == R.id.bGlasses) {
            adapter.setAccessoriesType(10);
        } else if (v.getId() == R.id.bHair) {
            adapter.setAccessoriesType(16);
        } else if (v.getId() == R.id.bHat) {
            adapter.setAccessoriesType(18);
        } else if (v.getId() == R.id.bHelmet) {
            adapter.setAccessoriesType(6);
        } else if (v.getId() == R.id.bHeart) {
            adapter.setAccessoriesType(7);
        } else if (v.getId() == R.id.bLoop) {
            adapter.setAccessoriesType(11);
        } else if (v.getId() == R.id.bLove) {
            adapter.setAccessoriesType(12);
        } else if (v.getId() == R.id.bMouth) {
            adapter.setAccessoriesType(5);
        } else if (v.getId() == R.id.bNose) {
            adapter.setAccessoriesType(13);
        } else if (v.getId() == R.id.bRing) {
            adapter.setAccessoriesType(2);
        } else if (v.getId() == R.id.bStar) {
            adapter.setAccessoriesType(8);
        } else if (v.getId() == R.id.bTatoo) {
            adapter.setAccessoriesType(19);
        } else if (v.getId() == R.id.bWeather) {
            adapter.setAccessoriesType(1);
        }
        // All three calls run on every click, so the grid re-reads the adapter for the new
        // category even though the adapter object itself is the same.
        adapter.notifyDataSetChanged();
        gridView.invalidateViews();
        gridView.setAdapter(adapter);
        // Any category change dismisses the scroll hint shown by onCreate.
        tourGuide.hideTooltip();
    }

    /**
     * On create options menu in action bar
     *
     * @param menu given menu
     * @return result
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, "AccessoriesActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_standard, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, "AccessoriesActivity", "onDestroy");
        try {
            // Swaps the layout for a blank view before the base class is torn down. Any exception
            // thrown here is ignored so that super.onDestroy still runs.
            setContentView(new View(this));
        } catch (Exception e) {
            // No hay nada que liberar
        }
        super.onDestroy();
    }

}
