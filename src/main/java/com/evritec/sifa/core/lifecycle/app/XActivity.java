package com.evritec.sifa.core.lifecycle.app;

import android.support.v4.app.FragmentActivity;

import com.evritec.sifa.core.lifecycle.app.lifecycle.LifeCycleComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that forwards its visibility changes and destruction to the LifeCycleComponents added
 * to it: resume → onBecomesVisible, restart → onBecomesVisibleFromTotallyInvisible, pause →
 * onBecomesPartiallyInvisible, stop → onBecomesTotallyInvisible, destroy → onDestroy.
 */
public abstract class XActivity extends FragmentActivity {

    private final List<LifeCycleComponent> components = new ArrayList<LifeCycleComponent>();

    public void addComponent(LifeCycleComponent component) {
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    /**
     * A copy, so a component may remove itself from a callback.
     */
    private List<LifeCycleComponent> getComponents() {
        return new ArrayList<LifeCycleComponent>(components);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (LifeCycleComponent component : getComponents()) {
            component.onBecomesVisibleFromTotallyInvisible();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifeCycleComponent component : getComponents()) {
            component.onBecomesVisible();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifeCycleComponent component : getComponents()) {
            component.onBecomesPartiallyInvisible();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleComponent component : getComponents()) {
            component.onBecomesTotallyInvisible();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleComponent component : getComponents()) {
            component.onDestroy();
        }
        components.clear();
    }
}
