/*
 * Carries the text for a two-button dialog; the button labels default to the app's cancel and ok
 * strings, which CommonDialogFragment shows unless the caller overwrites them.
 */
package com.dalnoria.funpet.homepage.entity;

import com.dalnoria.funpet.App;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.entity.BaseModel;

public class DialogContent extends BaseModel {
    public String title;
    public String content;
    /**
     * Resolved through App.instance when each object is created, so App.instance must already be
     * set before any DialogContent is constructed.
     */
    public String cancel = App.instance.getString(R.string.cancel);
    public String ok = App.instance.getString(R.string.ok);

}
