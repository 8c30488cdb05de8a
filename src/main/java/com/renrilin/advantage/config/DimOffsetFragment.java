/*
 * Lets the user pick a dimmable light or thing from a list, step its dim offset by one down to 1
 * and up to 10, or switch it on and off. The adapter reports picks through onLightSelected, which
 * sets the item the buttons act on; onResume rebuilds the list and picks the first entry. Each
 * change is applied at once, through ThingFunctions for item type 2 and through LightFunctions for
 * other items. For lights, the light's new value or state is copied back into the item. onPause
 * and onResume pause and resume light updates and the adapter listener as a pair.
 */
package com.renrilin.advantage.config;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.BaseFragment;
import com.renrilin.advantage.data.Light;
import com.renrilin.advantage.data.ThingItem;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.lights.LightFunctions;
import com.renrilin.advantage.lights.LightsEditAdapter;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.things.ThingFunctions;

public class DimOffsetFragment extends BaseFragment implements View.OnClickListener, LightsEditAdapter.OnLightSelectedListener
{
    private static final String LOG_TAG = "i";
    /**
     * Created once in onCreateView over the dimmable list. Its listener is registered in onResume
     * and unregistered in onPause.
     */
    private LightsEditAdapter lightsAdapter;
    /**
     * Item the plus, minus and on/off buttons act on. It is set by onLightSelected, or by onResume
     * to the first list entry.
     */
    private ThingItem currentItem;
    private TextView lightNameText;
    private TextView dimOffsetText;
    private Button minusButton;
    private Button plusButton;
    private Button onOffButton;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreateView");
        View v = inflater.inflate(R.layout.tsdim_offset, container, false);
        lightNameText = v.findViewById(R.id.txt_light_name);
        plusButton = v.findViewById(R.id.button_plus);
        plusButton.setOnClickListener(this);
        minusButton = v.findViewById(R.id.button_minus);
        minusButton.setOnClickListener(this);
        onOffButton = v.findViewById(R.id.button_on_off);
        onOffButton.setOnClickListener(this);
        dimOffsetText = v.findViewById(R.id.txt_dim_offset_value);
        RecyclerView mRVLights = v.findViewById(R.id.recycler_view_lights_dim_offset);
        mRVLights.setHasFixedSize(true);

        GridLayoutManager layoutManager;
        // One column is used in either orientation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutManager = new GridLayoutManager(container.getContext(), 1);

        }
        else
        {
            layoutManager = new GridLayoutManager(container.getContext(), 1);

        }
        mRVLights.setLayoutManager(layoutManager);

        // The store is read under the MasterStore class lock, as in every store access in this
        // class.
        synchronized (MasterStore.class)
        {
            MasterStore masterStore = MasterStore.getInstance();

            lightsAdapter = new LightsEditAdapter(layoutManager, masterStore.dataStorage.dimOffsetSettingStore.dataStoreItemsDimmableList, this);
            mRVLights.setAdapter(lightsAdapter);
        }

        Button button = v.findViewById(R.id.buttonBack);
        button.setOnClickListener(this);

        return v;
    }

    @Override
    public void onLightSelected(ThingItem item)
    {
        // Adapter callback that makes the picked item the button target. A null dimOffset leaves
        // the previously shown number in place.
        Log.d(LOG_TAG, "onItemClick:" + item.name);
        currentItem = item;
        lightNameText.setText(item.name);
        Integer dimOffset = item.dimOffset;
        if (dimOffset != null)
        {
            dimOffsetText.setText(dimOffset.toString());
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // While the screen is away, light updates are paused and the adapter stops listening;
        // onResume turns both back on.
        synchronized (MasterStore.class)
        {
            MasterStore masterStore = MasterStore.getInstance();
            masterStore.dataStorage.lightStore.setLightsPaused(true);
        }
        lightsAdapter.unregisterListener();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        lightsAdapter.registerListener();
        synchronized (MasterStore.class)
        {
            MasterStore masterStore = MasterStore.getInstance();
            // Any block on light updates is lifted before updates are resumed.
            masterStore.dataStorage.lightStore.setBlockLightUpdates(getContext(),false);
            masterStore.dataStorage.lightStore.setLightsPaused(false);

            // The list is rebuilt before index 0 is read. The first entry is therefore selected by
            // default whenever the list is not empty, and the adapter highlight is set to match.
            masterStore.dataStorage.dimOffsetSettingStore.initList();

            ThingItem item = masterStore.dataStorage.dimOffsetSettingStore.dataStoreItemsDimmableList.isEmpty() ? null : masterStore.dataStorage.dimOffsetSettingStore.dataStoreItemsDimmableList.get(0);
            if (item != null)
            {
                currentItem = masterStore.dataStorage.dimOffsetSettingStore.dataStoreItemsDimmableList.get(0);
                lightsAdapter.selectedPosition = 0;
                lightNameText.setText(item.name);
                Integer dimOffset = currentItem.dimOffset;
                if (dimOffset != null)
                {
                    dimOffsetText.setText(dimOffset.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        ActivityMain activityMain = ActivityMain.getInstance();

        // Handle Button Clicks
        switch (view.getId())
        {
            // Back returns to the tech setup launch screen; the offset changes already sent stay
            // in place.
            case R.id.buttonBack:
                if (activityMain != null)
                {
                    AppUtils.showMainMessage(activityMain, "FragmentTechSetupLaunch", 0);
                }
                break;

            case R.id.button_minus:
                // Minus needs a value above 1, so 2 becomes 1 and 1 stays 1. A null offset or no
                // selection does nothing.
                if (currentItem != null && currentItem.dimOffset != null && currentItem.dimOffset > 1)
                {
                    currentItem.dimOffset = currentItem.dimOffset - 1;
                    dimOffsetText.setText(currentItem.dimOffset.toString());
                    synchronized (MasterStore.class)
                    {
                        MasterStore masterStore = MasterStore.getInstance();
                        // Item type 2 is dimmed through ThingFunctions with the item itself. Other
                        // types are converted to a Light and dimmed on through LightFunctions, and
                        // the light's resulting value is copied back into the item.
                        if (currentItem.itemType == 2)
                        {
                            ThingFunctions.getInstance().dimThing(view.getContext(), masterStore, currentItem);

                        }
                        else
                        {
                            Light light = currentItem.getItemAsDataLight();
                            LightFunctions.getShared().setLightDimmedOn(view.getContext(), masterStore, light);
                            currentItem.setItemValue(light.value);
                        }
                        masterStore.dataStorage.lightStore.getLight(currentItem.id);
                    }
                }
                break;


            case R.id.button_plus:
                // Plus needs a value below 10, so 9 becomes 10 and 10 stays 10. The change is then
                // applied the same way as for minus.
                if (currentItem != null && currentItem.dimOffset != null  && currentItem.dimOffset < 10)
                {
                    currentItem.dimOffset = currentItem.dimOffset + 1;
                    dimOffsetText.setText(currentItem.dimOffset.toString());
                    synchronized (MasterStore.class)
                    {
                        MasterStore masterStore = MasterStore.getInstance();
                        if (currentItem.itemType == 2)
                        {
                            ThingFunctions.getInstance().dimThing(view.getContext(), masterStore, currentItem);

                        }
                        else
                        {
                            Light light = currentItem.getItemAsDataLight();
                            LightFunctions.getShared().setLightDimmedOn(view.getContext(), masterStore, light);
                            currentItem.setItemValue(light.value);
                        }
                        masterStore.dataStorage.lightStore.getLight(currentItem.id);
                    }
                }
                break;


            case R.id.button_on_off:

                synchronized (MasterStore.class)
                {
                    MasterStore masterStore = MasterStore.getInstance();
                    // Toggles the selected item without any range check. For lights, the new state
                    // is copied back into the item and logged before and after, along with the
                    // state the light store now holds.
                    if (currentItem.itemType == 2)
                    {
                        ThingFunctions.getInstance().toggleThing(view.getContext(), masterStore, currentItem);

                    }
                    else
                    {
                        Light light = currentItem.getItemAsDataLight();
                        Log.d(LOG_TAG, "currentDataStoreItem before state:" + light.state);
                        LightFunctions.getShared().toggleLight(view.getContext(), masterStore, light);
                        currentItem.state = light.state;
                        Log.d(LOG_TAG, "currentDataStoreItem after state:" + light.state);
                        Log.d(LOG_TAG, "lightstore after state:" + masterStore.dataStorage.lightStore.getLight(currentItem.id).state);
                    }
                }

                break;

        }
    }
}
