/*
 * Shows the bundled markdown reference as rendered HTML in the look chosen by the stored
 * isDarkMode flag. The asset is read fully into memory, then handed with the matching stylesheet
 * name to MarkdownViewer.
 */
package com.selratix.textie;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.selratix.textie.utils.Utils;
import com.selratix.textie.view.MarkdownViewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Help: a short markdown syntax reference, read from the assets and rendered.
 */
public class Reference extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean dark = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("isDarkMode", false);
        if (dark) {
            // The theme must be set before setContentView, or the inflated views keep the light
            // look.
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_reference);

        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            InputStream input = getAssets().open("reference.md");
            Utils.copyStream(input, text);
            input.close();
        } catch (IOException e) {
            // On a read failure the page is rendered from whatever bytes were already copied,
            // possibly none.
            e.printStackTrace();
        }
        MarkdownViewer viewer = findViewById(R.id.viewer);
        viewer.loadMarkdown(text.toString(), dark ? "github_dark.css" : "github.css");
    }
}
