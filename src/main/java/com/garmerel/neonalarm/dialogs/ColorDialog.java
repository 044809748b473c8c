/*
 * Lets the user pick a color pair for one alarm and stores it in the default SharedPreferences
 * under alarm_<id>_color and alarm_<id>_color_blur. The caller constructs the dialog, calls
 * setAlarmID to load the stored pair, registers a MyOnDismiss listener and shows it. The
 * selector's change callback keeps selectColor and selectColorBlur current, Set writes them and
 * notifies the listener, and Storno just closes.
 */
package com.garmerel.neonalarm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.views.ColorSelector;

public class ColorDialog extends Dialog {

    /**
     * Notified only when Set saves colors, not when Storno or any other dismissal closes the
     * dialog.
     */
    public interface MyOnDismiss {
        public void onDismiss();
    }

    Context ctx;
    ColorSelector colorSelector;

    int alarmID;
    SharedPreferences pref;

    public ColorDialog(Context context, int theme) {
        super(context, theme);
        onConstruct(context);
    }

    public ColorDialog(Context context) {
        super(context);
        onConstruct(context);
    }

    /**
     * Shared by both constructors; the findViewById calls work only because setContentView has
     * just inflated the layout, so it must stay first.
     */
    private void onConstruct(Context context) {
        ctx = context;

        setContentView(R.layout.dialog_color);
        setTitle(context.getString(R.string.color));

        colorSelector = (ColorSelector) findViewById(R.id.colorSelector);
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Eleven pairs are offered, and in some of them both colors are equal, for instance the
        // red and white entries.
        colorSelector.insertColor(Color.rgb(138, 223, 255),
                Color.rgb(144, 83, 255));
        colorSelector.insertColor(Color.rgb(0, 78, 255),
                Color.rgb(36, 0, 255));
        colorSelector.insertColor(Color.rgb(96, 255, 0),
                Color.rgb(36, 178, 90));
        colorSelector.insertColor(Color.rgb(222, 0, 255),
                Color.rgb(125, 32, 230));
        colorSelector.insertColor(Color.rgb(246, 255, 99),
                Color.rgb(226, 255, 93));
        colorSelector.insertColor(Color.rgb(250, 2, 60),
                Color.rgb(250, 2, 60));
        colorSelector.insertColor(Color.rgb(170, 255, 0),
                Color.rgb(125, 32, 230));
        colorSelector.insertColor(Color.rgb(255, 255, 255),
                Color.rgb(255, 255, 255));
        colorSelector.insertColor(Color.rgb(255, 187, 51),
                Color.rgb(255, 187, 51));
        colorSelector.insertColor(Color.rgb(170, 0, 255),
                Color.rgb(125, 32, 230));
        colorSelector.insertColor(Color.rgb(255, 65, 161),
                Color.rgb(255, 65, 161));

        colorSelector.setOnChangeListener(onChangeColorListener);

        Button buttonSet = (Button) findViewById(R.id.colorDialogSet);
        Button buttonStorno = (Button) findViewById(R.id.colorDialogStorno);

        buttonSet.setOnClickListener(onClickSet);
        buttonStorno.setOnClickListener(onClickStorno);
    }

    /**
     * Must run before Set is pressed, otherwise the colors are saved under slot 0; a slot never
     * saved reads back as 0 for both colors.
     */
    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
        selectColor = pref.getInt("alarm_" + alarmID + "_color", 0);
        selectColorBlur = pref.getInt("alarm_" + alarmID + "_color_blur", 0);

    }

    /**
     * Keeps the fields in step with the selector while the user browses, so the getters report the
     * latest pick even if Storno later closes without saving.
     */
    private ColorSelector.OnChangeListener onChangeColorListener = new ColorSelector.OnChangeListener() {
        @Override
        public void onChangeColor() {
            selectColor = colorSelector.getSelectColor();
            selectColorBlur = colorSelector.getSelectColorBlur();
        }
    };

    private View.OnClickListener onClickSet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the selector again so the saved values match what is shown even if no change
            // event fired.
            selectColor = colorSelector.getSelectColor();
            selectColorBlur = colorSelector.getSelectColorBlur();
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("alarm_" + alarmID + "_color", selectColor);
            editor.putInt("alarm_" + alarmID + "_color_blur", selectColorBlur);
            // commit writes synchronously, so the listener below already sees the new colors in
            // preferences.
            editor.commit();

            // The listener is called without a null check, so setMyOnDismiss must have been given
            // a non-null listener first.
            dismissListener.onDismiss();
            dismiss();
        }
    };

    private View.OnClickListener onClickStorno = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    int selectColor;
    int selectColorBlur;

    public int getSelectColor() {
        return selectColor;
    }

    public int getSelectColorBlur() {
        return selectColorBlur;
    }

    private MyOnDismiss dismissListener;

    public void setMyOnDismiss(MyOnDismiss listener) {
        dismissListener = listener;
    }

    public void onDelete() {
        if (dismissListener != null) {
            dismissListener = null;
        }
    }
}
