/*
 * Shows a long toast with the item_custom_toast layout at the bottom of the screen, built either
 * from a string resource or from a literal string. Both methods cast the context to
 * AppCompatActivity, so any other kind of context throws ClassCastException. A null context shows
 * nothing and only prints a stack trace.
 */
package kg.avisa.allnews.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import kg.avisa.allnews.R;

public class CustomToastBuilder {

    public static void showToast(Context context,@StringRes int messageRes) {
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.item_custom_toast,
                    ((AppCompatActivity) context).findViewById(R.id.toast_container));
            // Looks the text up in the language saved in settings rather than the system locale;
            // on older API levels this also rewrites the context's shared Resources.
            Resources resources = LangHelper.setLocale(context, SettingsManager.getAppLang(context));
            TextView toastText = toastView.findViewById(R.id.toast_text_view);
            toastText.setText(resources.getString(messageRes));

            Toast toast = new Toast(context);
            // Offset is 40 pixels above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 40);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } else {
            // Thrown and caught at once only to log a stack trace that shows the caller; nothing
            // reaches the caller.
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void showStringToast(Context context, String message) {
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View toastView = inflater.inflate(R.layout.item_custom_toast,
                    ((AppCompatActivity) context).findViewById(R.id.toast_container));
            TextView toastText = toastView.findViewById(R.id.toast_text_view);
            // The text is shown as given, with no locale lookup.
            toastText.setText(message);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 40);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } else {
            try {
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
