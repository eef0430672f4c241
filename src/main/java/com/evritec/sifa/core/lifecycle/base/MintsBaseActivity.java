/*
 * Abstract activity that extends XActivity and declares no members of its own.
 */
package com.evritec.sifa.core.lifecycle.base;

import com.evritec.sifa.core.lifecycle.app.XActivity;

public abstract class MintsBaseActivity extends XActivity {
}
