/*
 * Subclasses ModuleActivity without adding or overriding any members.
 */
package com.tordevan;

import com.tordevan.base.ui.ModuleActivity;

public class VideoDetailModuleActivity extends ModuleActivity
{
}
