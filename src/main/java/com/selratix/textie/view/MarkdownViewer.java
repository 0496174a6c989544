package com.selratix.textie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.selratix.textie.markdown.MarkdownWorker;

/**
 * A WebView that shows markdown rendered to HTML, styled by a stylesheet from the assets.
 */
public class MarkdownViewer extends WebView {

    private boolean loadedHtml = false;

    public MarkdownViewer(Context context) {
        super(context);
    }

    public MarkdownViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param markdown text to render
     * @param css file name of a stylesheet in the assets, such as "github.css"
     */
    public void loadMarkdown(String markdown, String css) {
        // The css name is a relative href, resolved against the base URL below, so it has to name
        // a file in the assets.
        String html = "<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"" + css
                + "\"></head><body>" + new MarkdownWorker().markdown(markdown) + "</body></html>";
        // This base URL is what lets the stylesheet link reach the assets folder.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        // Set on the first load and never cleared.
        loadedHtml = true;
    }

    public boolean isLoadedHtml() {
        return loadedHtml;
    }
}
