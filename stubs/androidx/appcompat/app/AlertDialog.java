package androidx.appcompat.app;

import android.content.Context;

/**
 * Stand-in for androidx's AlertDialog (served only as an AAR): the framework AlertDialog, made by
 * its Builder.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}
