/*
 * Turns markdown text into an HTML string using CommonMark's default parser and renderer, both
 * built once per instance and reused on every call.
 */
package com.selratix.textie.markdown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Renders markdown to HTML.
 */
public class MarkdownWorker {

    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public String markdown(String markdown) {
        return renderer.render(parser.parse(markdown));
    }
}
