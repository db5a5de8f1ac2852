package hotchemi.stringpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the StringPicker library (hotchemi.stringpicker), which no registry serves; written
 * from this app's callers only. A dialog fragment listing the strings given in its arguments under
 * the key named by the string resource string_picker_dialog_values (title, optional, under
 * string_picker_dialog_title_values). Tapping a string calls onClick(tag, value) on the host
 * activity, which must implement {@link OnClickListener}.
 */
public class StringPickerDialog extends DialogFragment {

    public interface OnClickListener {
        void onClick(String tag, String value);
    }

    private static final String KEY_VALUES = "string_picker_dialog_values";
    private static final String KEY_TITLE = "string_picker_dialog_title_values";

    public StringPickerDialog() {
    }

    private static String key(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name.toUpperCase() : context.getString(id);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String[] values = args.getStringArray(key(context, KEY_VALUES)) == null
                ? new String[0] : args.getStringArray(key(context, KEY_VALUES));
        String title = args.getString(key(context, KEY_TITLE));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title == null ? "请选择" : title);
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() instanceof OnClickListener) {
                    ((OnClickListener) getActivity()).onClick(getTag(), values[which]);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        return builder.create();
    }
}
