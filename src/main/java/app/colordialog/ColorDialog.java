/*
 * Shows a title-less dialog where the user picks an alarm theme with a ColorSelector and then
 * confirms or cancels. The current pick is kept in the theme field, updated by setTheme and by
 * each selector change, and read back through getTheme. The Set and Cancel buttons report true or
 * false to the listener and then dismiss the dialog.
 */
package app.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import app.alarm2.AlarmTheme;
import app.alarm2.ThemeManager;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.view.ColorSelector;

public class ColorDialog extends Dialog {
    private AlarmTheme theme;
    private ResultListener listener;
    private ColorSelector colorSelector;

    public ColorDialog(Context context) {
        this(context, 0);
    }

    public ColorDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color);
        if (!ThemeManager.isThemeUnlockAllowed()) {
            ThemeManager.init(this.getContext());
        }
        // The dialog background takes the middle entry of the selected theme's primary colors, for
        // example index 2 of a five-entry array.
        int[] color = ThemeManager.getSelectedTheme().getPrimaryColor();
        this.findViewById(R.id.mainDialogColorLayout).setBackgroundColor(color[color.length / 2]);
        this.colorSelector = (ColorSelector) this.findViewById(R.id.colorSelector);
        this.colorSelector.setOnChangeListener(new ColorSelector.OnChangeListener() {
            @Override
            public void onChange(AlarmTheme selected) {
                ColorDialog.this.theme = selected;
            }
        });
        this.findViewById(R.id.colorDialogSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorDialog.this.listener != null)
                    ColorDialog.this.listener.onResult(true);
                ColorDialog.this.dismiss();
            }
        });
        // Cancel does not restore the theme field, so getTheme afterwards still returns the last
        // pick made in the selector.
        this.findViewById(R.id.colorDialogCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorDialog.this.listener != null)
                    ColorDialog.this.listener.onResult(false);
                ColorDialog.this.dismiss();
            }
        });
    }

    /**
     * Also moves the selector to this theme. It can be called any time after construction, since
     * the constructor finds the selector.
     */
    public void setTheme(AlarmTheme theme) {
        this.theme = theme;
        this.colorSelector.setAlarmRingTheme(theme);
    }

    public AlarmTheme getTheme() {
        return this.theme;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public static interface ResultListener {
        public void onResult(boolean result);
    }
}
