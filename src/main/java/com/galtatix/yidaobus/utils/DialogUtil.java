/*
 * Builds spinner progress dialogs and shows alert dialogs. The progress dialogs are returned
 * unshown for the caller to show. The alert methods show their dialog at once and return nothing.
 * Two showNoticeDialog overloads replace the alert's window content with dialog_layout, so the
 * message appears in that custom view with its own ok button.
 */
package com.galtatix.yidaobus.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

public class DialogUtil {

    /**
     * msg is a string resource id, resolved through the context's resources before it is set.
     */
    public static ProgressDialog getProgressDialog(Context context , int msg){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(context.getResources().getString(msg));

        return pd;
    }


    public static ProgressDialog getProgressDialog(Context context , String msg){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msg);

        return pd;
    }

    /**
     * The ok button runs onclickListener, and AlertDialog closes itself after a button click.
     */
    public  static void showNoticeDialog(Context context ,int msg, DialogInterface.OnClickListener onclickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setTitle("提示:")
                .setPositiveButton(android.R.string.ok, onclickListener);

        builder.create().show();
    }

    /**
     * Cancel has a null listener, so it only closes the dialog; ok runs onclickListener.
     */
    public  static void showVersionUpdateDialog(Context context ,String msg, DialogInterface.OnClickListener onclickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setTitle("版本升级")
                .setNegativeButton(android.R.string.cancel , null)
                .setPositiveButton(android.R.string.ok, onclickListener);

        builder.create().show();
    }

    /**
     * The dialog has to be shown before its window content is replaced; the custom layout takes
     * the place of the builder's message view, so msg goes into its text, and its ok_btn is the
     * only way to dismiss it.
     */
    public  static void showNoticeDialog(Context context ,int msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);

        final Dialog dialog = builder.create();

        dialog.show();

        View view = LayoutInflater.from(context) .inflate(R.layout.dialog_layout,  null) ;

        dialog.getWindow().setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);

        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same steps as the resource-id overload, with the text placed directly in dialog_msg.
     */
    public  static void showNoticeDialog(Context context ,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);

        final Dialog dialog = builder.create();

        dialog.show();

        View view = LayoutInflater.from(context) .inflate(R.layout.dialog_layout,  null) ;

        dialog.getWindow().setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_msg)).setText(msg);

        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
