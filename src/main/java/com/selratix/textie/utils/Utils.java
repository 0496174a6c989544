package com.selratix.textie.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.client.DataSnapshot;
import com.selratix.textie.R;
import com.selratix.textie.utils.item.ArticleItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class Utils {

    /**
     * Builds a dialog whose positive button wraps the entered language and code in a fenced block
     * and inserts it at the editor's cursor.
     */
    public static Dialog inputCodeDialog(Context context, final EditText editor) {
        Dialog dia = new MaterialDialog.Builder(context)
                .title(R.string.enter_code_title)
                .customView(R.layout.dialog_enter_code_layout, true)
                .negativeText(R.string.negative_bt)
                .positiveText(R.string.positive_bt)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText lang = (EditText) dialog.findViewById(R.id.language_input);
                        EditText code = (EditText) dialog.findViewById(R.id.code_input);
                        // Example: language "java" and code "x=1" give "\n```java\nx=1\n```\n", 20
                        // characters including the newlines.
                        String s = "\n```" + lang.getText().toString() + "\n" + code.getText().toString() + "\n```\n";
                        // The cursor is read before setText so it can be moved to just after the
                        // inserted block.
                        int i = editor.getSelectionStart();
                        editor.setText(editor.getText().insert(editor.getSelectionStart(), s));
                        editor.setSelection(i + s.length());
                    }
                })
                .build();

        return dia;
    }

    /**
     * Builds a message dialog; title and both callbacks are optional and are only set when
     * non-null.
     */
    public static Dialog msgDialog(Context context, @Nullable String title, String content,
                                   @Nullable MaterialDialog.SingleButtonCallback positiveCB,
                                   @Nullable MaterialDialog.SingleButtonCallback negativeCB) {
        MaterialDialog.Builder dia = new MaterialDialog.Builder(context).content(content)
                .positiveText(R.string.positive_bt)
                .negativeText(R.string.denied_bt);

        if (positiveCB != null)
            dia.onPositive(positiveCB);

        if (negativeCB != null)
            dia.onNegative(negativeCB);

        if (title != null)
            dia.title(title);

        return dia.build();
    }


    /**
     * Create a list dialog
     *
     * @param context     Context of the dialog
     * @param title       title of the dialog, can be null
     * @param items       Array resource ID of the items.
     * @param callback    callback when the item is clicked
     */
    public static Dialog chooseType(Context context, String title, int items,
                                    MaterialDialog.ListCallback callback) {
        // A null title is shown as an empty title.
        MaterialDialog.Builder dia = new MaterialDialog.Builder(context)
                .items(items).itemsCallback(callback).title((title == null) ? "" : title);

        return dia.build();
    }

    /**
     * Convert DataSnapshot Iterable to Arraylist<ArticleItem>
     *
     * @param data DataSnapshot to transfer
     * @return An instance of Arraylist<ArticleItem>
     */
    public static ArrayList<ArticleItem> getDataFrom(Iterable<DataSnapshot> data) {
        ArrayList<ArticleItem> ret = new ArrayList<ArticleItem>();

        for (DataSnapshot item: data) {
            ArticleItem temp = item.getValue(ArticleItem.class);
            ret.add(temp);
        }

        return ret;
    }

    /**
     * Transform view to bitmap
     *
     * @param view view to convert to bitmap
     * @return bitmap of the view
     */
    public static Bitmap viewToBitmap(WebView view) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bit = Bitmap.createBitmap(view.getWidth(), view.getHeight(), conf);
        Canvas canvas = new Canvas(bit);
        view.draw(canvas);

        return bit;
    }

    /**
     * Write a bitmap to a file
     *
     * @param bit bitmap
     * @param file destiny file
     * @return whether the file was written
     */
    public static boolean writeBitmapToFile(Bitmap bit, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bit.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Write string to file
     *
     * @param str string to write
     * @param file file to be written
     * @return whether the file was written
     */
    public static boolean writeStringToFile(String str, File file) {
        try {
            PrintWriter fout = new PrintWriter(file);
            fout.print(str);
            fout.flush();
            fout.close();
            // PrintWriter keeps write errors to itself, so they are read back here.
            return !fout.checkError();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copy input stream to output stream
     *
     * @param input source stream
     * @param output destination stream
     *
     * @throws IOException reading or writing error
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Get a temp File name for output pdf, html, etc.
     *
     * @param title article title
     * @param ext extension
     *
     * @return a file name like title + ext
     */
    public static String getTempFileNameForArticle(String title, String ext) {
        String file_name = title;

        // If the title is "", will set to export
        if ("".compareTo(title) == 0) {
            file_name = "export";
        }

        // Replace space with underscores
        file_name = file_name.replace(' ', '_');

        // Add the extension to the end of the file name
        String file_with_extension = file_name + ext;

        return file_with_extension;
    }

    /**
     * Find an available file name to write
     *
     * @param folderPath where to store the file
     * @param fileName file name without extension
     * @param extension file extension
     *
     * @return an available File object to write
     */
    public static File findRightFile(File folderPath, String fileName, String extension) {
        File ret = new File(folderPath, fileName + extension);
        int i = 0;

        // Example: if "note.md" and "note0.md" exist, the result is "note1.md". The check and the
        // later write are separate steps, so the file can still appear in between.
        while (ret.exists()) {
            String retName = fileName + i;
            String file_with_extension = retName + extension;
            ret = new File(folderPath, file_with_extension);
            ++i;
        }

        return ret;
    }

    /**
     * Get default file path for Textie
     *
     * @return External Storage Directory + "/Textie"
     */
    public static File getAppFilepath() {
        File f = new File(Utils.getExternalFilePath(), "Textie");

        if (!f.exists())
            f.mkdir();

        return f;
    }


    /**
     * Get file path from URI result
     *
     * @param context
     * @param uri
     * @return Absolute file path
     * @throws URISyntaxException
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    String result = cursor.getString(column_index);
                    return result;
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Read the file to string
     *
     * @param f file to read
     * @return strings end with \n
     */
    public static String readFile(File f) {

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);

            String s = "";

            while (true) {
                String temp = br.readLine();

                if (temp == null)
                    break;

                s += temp + "\n";
            }

            fr.close();
            return s;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Util function using getExternalStorageDirectory
    public static File getExternalFilePath() {
        return Environment.getExternalStorageDirectory();
    }
}
