// Local replacement of material-dialogs 0.9's DialogAction.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
