/*
 * Adds no members to ModuleActivity, so all of its behavior comes from that base class.
 */
package com.tordevan;

import com.tordevan.base.ui.ModuleActivity;

public class ChangePasswordActivity extends ModuleActivity{

}
