/*
 * Callbacks for visibility changes, telling partial invisibility apart from total invisibility,
 * plus destruction.
 */
package com.evritec.sifa.core.lifecycle.app.lifecycle;

public interface LifeCycleComponent {

        public void onBecomesVisible();

        public void onBecomesVisibleFromTotallyInvisible();

        public void onBecomesPartiallyInvisible();

        public void onBecomesTotallyInvisible();

        public void onDestroy();
}
