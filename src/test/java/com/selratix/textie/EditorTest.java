/*
 * Robolectric tests that drive the Editor activity through its views, drawer and dialogs. They
 * check the outcome in a real Database, the WebView shadow, toasts and started intents. Each test
 * opens the activity through open, which builds it the way the app does and then lays the window
 * out so both pager pages exist. A fresh Database is opened before each test and closed after it.
 * choose taps a row of whatever list dialog is showing, after giving the viewer a frame large
 * enough to capture as an image.
 */
package com.selratix.textie;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.textie.utils.Utils;
import com.selratix.textie.utils.database.Database;
import com.selratix.textie.utils.item.ArticleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Tests read articles back from here to see what Editor saved.
     */
    private Database db;

    @Before
    public void openDatabase() {
        db = new Database(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Carries no extras, which the tests treat as a new, unsaved article.
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), Editor.class);
    }

    /** Starts an activity as the app does and lays it out; for Editor this builds both pages. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and makes the activity visible before layOut sizes it.
        return layOut(Robolectric.buildActivity(type, intent).setup().get());
    }

    private static <T extends Activity> T layOut(T activity) {
        View root = activity.getWindow().getDecorView();
        // Each pass first runs posted main-looper tasks, then measures and lays out the window at
        // a fixed 480 by 800; the second pass picks up views added by tasks the first layout
        // posted.
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        return activity;
    }

    private static Editor open(Intent intent) {
        return open(Editor.class, intent);
    }

    private int stored(String title, String content) {
        db.add(new ArticleItem(title, content));
        // Reads the id from index 0, which holds only while this is the sole stored article.
        return db.getAllArticles().get(0).getId();
    }

    private static EditText content(Editor editor) {
        return (EditText) editor.findViewById(R.id.input_text);
    }

    private static EditText title(Editor editor) {
        return (EditText) editor.findViewById(R.id.input_title);
    }

    private static int icon(Editor editor, int button) {
        // Returns the resource id the button's current drawable was made from, so tests can tell
        // save from done and the dark variants.
        return shadowOf(((ImageButton) editor.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    private static void drawer(Editor editor, int item) {
        ((NavigationView) editor.findViewById(R.id.editor_nav)).getMenu().performIdentifierAction(item, 0);
        // Idling runs what the menu action posted, so dialogs and started activities exist before
        // the test looks.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps row `which` of the list dialog that is showing. */
    private static void choose(Editor editor, int which) {
        // Robolectric's WebView ignores layout(), so the viewer's frame is set by hand for the image.
        View viewer = editor.findViewById(R.id.viewer);
        // getWidth and getHeight are derived from mRight and mBottom, with left and top left at 0.
        ReflectionHelpers.setField(View.class, viewer, "mRight", 480);
        ReflectionHelpers.setField(View.class, viewer, "mBottom", 700);
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView has no child rows until measured and laid out; AT_MOST lets it
        // take only the height its rows need.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, 800);
        // which indexes laid-out children, so it must be below the number of rows shown.
        items.getChildAt(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static ShadowWebView.LoadDataWithBaseURL rendered(Editor editor) {
        // The shadow returns the same object until a new load happens, which the render test
        // checks with assertSame.
        return shadowOf((android.webkit.WebView) editor.findViewById(R.id.viewer)).getLastLoadDataWithBaseURL();
    }

    private static void setDarkMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isDarkMode", true).commit();
    }

    @Test
    public void newArticleIsSavedOnceAndTheSaveButtonFollowsChanges() {
        Editor editor = open(intent());
        title(editor).setText("Title");
        content(editor).setText("body");
        // save marks unsaved changes and done marks everything stored.
        assertEquals(R.drawable.save, icon(editor, R.id.save_key));

        editor.findViewById(R.id.save_key).performClick();
        assertEquals(R.drawable.done, icon(editor, R.id.save_key));
        content(editor).append(" more");
        assertEquals(R.drawable.save, icon(editor, R.id.save_key));
        // This second save must update the row the first save created, hence one article
        // afterward.
        editor.findViewById(R.id.save_key).performClick();

        assertEquals(1, db.getAllArticles().size());
        assertEquals("body more", db.getAllArticles().get(0).getContent());
        // With nothing changed the save button finishes the editor instead of saving again.
        editor.findViewById(R.id.save_key).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void storedArticleOpensOnTheViewerAndSavesInPlace() {
        int id = stored("Stored", "text");
        // PUSH_ID carries the database id; a stored article opens on page 1, the rendered view.
        Editor editor = open(intent().putExtra(Editor.PUSH_ID, id));
        assertEquals("Stored", title(editor).getText().toString());
        assertEquals("text", content(editor).getText().toString());
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.container)).getCurrentItem());

        title(editor).setText("Renamed");
        editor.findViewById(R.id.save_key).performClick();
        assertEquals(1, db.getAllArticles().size());
        assertEquals("Renamed", db.getArticle(id).getTitle());
    }

    @Test
    public void editorKeepsItsTextWhenTheSystemRebuildsIt() {
        // The controller is kept so recreate can destroy the activity and rebuild it from saved
        // state.
        ActivityController<Editor> controller =
                Robolectric.buildActivity(Editor.class, intent().putExtra(Editor.PUSH_ID, stored("", "text"))).setup();
        content(layOut(controller.get())).append(" more");

        Editor rebuilt = layOut(controller.recreate().get());
        // The rebuilt editor must show the unsaved edit, and getCurrentContent must follow the new
        // field, not the destroyed one.
        assertEquals("text more", content(rebuilt).getText().toString());
        content(rebuilt).append("!");
        assertEquals("text more!", rebuilt.getCurrentContent());
    }

    @Test
    public void undoStepsBackToTheOpeningText() {
        Editor editor = open(intent().putExtra(Editor.PUSH_ID, stored("", "abc")));
        View undo = editor.findViewById(R.id.undo_key);
        assertEquals(View.GONE, undo.getVisibility());

        // Each append is one undo step: two appends undo back to abcd, then abc; at the opening
        // text undo hides and the icon returns to done.
        content(editor).append("d");
        content(editor).append("e");
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        assertEquals("abcd", content(editor).getText().toString());
        undo.performClick();
        assertEquals("abc", content(editor).getText().toString());
        assertEquals(View.GONE, undo.getVisibility());
        assertEquals(R.drawable.done, icon(editor, R.id.save_key));
    }

    @Test
    public void formattingButtonsInsertAtTheCursor() {
        Editor editor = open(intent());
        EditText input = content(editor);
        input.setText("ab");
        input.setSelection(1);

        // From ab with the cursor at 1, snip, header and bold insert a backtick, a hash and an
        // asterisk, each moving the cursor on, giving a`#*b with the cursor at 4.
        editor.findViewById(R.id.snip_key).performClick();
        editor.findViewById(R.id.header_key).performClick();
        editor.findViewById(R.id.bold_key).performClick();
        assertEquals("a`#*b", input.getText().toString());
        assertEquals(4, input.getSelectionStart());
        // ![alt]( is 7 characters, so the cursor lands at 4 + 7 = 11, between the parentheses.
        editor.findViewById(R.id.img_key).performClick();
        assertEquals("a`#*![alt]()b", input.getText().toString());
        assertEquals(11, input.getSelectionStart());

        editor.findViewById(R.id.barract_key).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.language_input)).setText("java");
        ((EditText) dialog.findViewById(R.id.code_input)).setText("x=1");
        // The code block text is inserted at that cursor, inside the parentheses, with a newline
        // before and after.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("a`#*![alt](\n```java\nx=1\n```\n)b", input.getText().toString());
        // getCurrentContent must follow programmatic inserts as well as typing.
        assertEquals(input.getText().toString(), editor.getCurrentContent());
    }

    @Test
    public void viewerRendersTheMarkdownOnlyWhenItChanged() {
        Editor editor = open(intent());
        ViewPager pager = (ViewPager) editor.findViewById(R.id.container);
        content(editor).setText("# Hello");
        pager.setCurrentItem(1);
        ShadowWebView.LoadDataWithBaseURL first = rendered(editor);
        assertTrue(first.data.contains("<h1>Hello</h1>"));
        // Without the dark flag the page links the light stylesheet.
        assertTrue(first.data.contains("github.css"));

        // Flipping pages without an edit must reuse the last load; after an edit the viewer must
        // load again.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertSame(first, rendered(editor));
        pager.setCurrentItem(0);
        content(editor).append(" again");
        pager.setCurrentItem(1);
        assertNotSame(first, rendered(editor));
        assertTrue(rendered(editor).data.contains("<h1>Hello again</h1>"));
    }

    @Test
    public void exportWritesEachTypeToTheAppFolder() throws Exception {
        Editor editor = open(intent());
        title(editor).setText("My note");
        content(editor).setText("# Hi");
        File folder = Utils.getAppFilepath();

        // Rows 0 to 3 are md, markdown, html and png; the fifth round reuses row 0 and, since
        // My_note.md now exists, gets My_note0.md. The space in the title becomes an underscore.
        String[] names = {"My_note.md", "My_note.markdown", "My_note.html", "My_note.png", "My_note0.md"};
        for (int i = 0; i < names.length; i++) {
            drawer(editor, R.id.export);
            choose(editor, i % 4);
            assertEquals(names[i] + " is saved to Textie folder", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("# Hi", new String(Files.readAllBytes(new File(folder, "My_note.markdown").toPath())));
        // The html export holds only the rendered body, with no page wrapper.
        assertEquals("<h1>Hi</h1>\n", new String(Files.readAllBytes(new File(folder, "My_note.html").toPath())));
        byte[] png = Files.readAllBytes(new File(folder, "My_note.png").toPath());
        // Bytes 1 to 3 of the PNG signature spell PNG.
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void exportSaysSoWhenTheFileCannotBeWritten() throws Exception {
        Editor editor = open(intent());
        content(editor).setText("text");
        // A plain file where the app folder belongs leaves no folder to write into.
        assertTrue(new File(Utils.getExternalFilePath(), "Textie").createNewFile());

        drawer(editor, R.id.export);
        choose(editor, 0);
        // With no title the export name falls back to export.
        assertEquals("export.md could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTextHtmlOrTheViewersImage() {
        Editor editor = open(intent());
        title(editor).setText("T");
        content(editor).setText("*b*");

        // Row 0 sends the title prefixed with #, a blank line, then the markdown; row 1 sends the
        // rendered HTML.
        String[] expected = {"#T\n\n*b*", "<p><em>b</em></p>\n"};
        for (int i = 0; i < 2; i++) {
            drawer(editor, R.id.share);
            choose(editor, i);
            Intent sent = shadowOf(editor).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(expected[i], sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        drawer(editor, R.id.share);
        choose(editor, 2);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals("image/png", sent.getType());
        // Here the shared image is written as export.png in the app folder, not under the title,
        // and sent by file Uri.
        File image = new File(Utils.getAppFilepath(), "export.png");
        assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.length() > 0);
    }

    @Test
    public void helpOpensTheRenderedReference() {
        Editor editor = open(intent());
        drawer(editor, R.id.help);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(Reference.class.getName(), started.getComponent().getClassName());

        // Set after the help intent is captured but before Reference starts, since Reference reads
        // the flag in onCreate.
        setDarkMode();
        Reference reference = open(Reference.class, started);
        String page = shadowOf((android.webkit.WebView) reference.findViewById(R.id.viewer))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>Markdown reference</h1>"));
        assertTrue(page.contains("github_dark.css"));
    }

    @Test
    public void darkModeToggleRestartsTheAppInTheDarkLook() {
        Editor editor = open(intent());
        content(editor).setText("kept");
        drawer(editor, R.id.dak);
        // Toggling stores the current text first, then the flag, then restarts at MainActivity
        // with CLEAR_TOP.
        assertEquals("kept", db.getAllArticles().get(0).getContent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("isDarkMode", false));
        Intent restart = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A newly opened editor must pick up the dark look: isLightTheme resolves to 0, buttons
        // use the _d icons, the menu offers light mode and the viewer links github_dark.css.
        Editor dark = open(intent());
        TypedValue light = new TypedValue();
        dark.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        assertEquals(R.drawable.done_d, icon(dark, R.id.save_key));
        assertEquals(R.drawable.undo_d, icon(dark, R.id.undo_key));
        assertEquals(dark.getString(R.string.light_mode),
                ((NavigationView) dark.findViewById(R.id.editor_nav)).getMenu().findItem(R.id.dak).getTitle());
        content(dark).setText("x");
        ((ViewPager) dark.findViewById(R.id.container)).setCurrentItem(1);
        assertTrue(rendered(dark).data.contains("github_dark.css"));

        drawer(dark, R.id.dak);
        // Toggling again turns the flag back off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(dark).getBoolean("isDarkMode", true));
    }

    @Test
    public void backWithUnsavedChangesAsksWhetherToSave() {
        Editor editor = open(intent());
        content(editor).setText("draft");
        editor.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
        // The positive button saves and then finishes.
        assertEquals("draft", db.getAllArticles().get(0).getContent());

        editor = open(intent());
        content(editor).setText("dropped");
        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(editor.isFinishing());
        // The negative button finishes without saving, so only the first draft stays stored.
        assertEquals(1, db.getAllArticles().size());
    }

    @Test
    public void leavingAnEmptiedArticleDeletesIt() {
        int id = stored("Title", "text");
        Editor editor = open(intent().putExtra(Editor.PUSH_ID, id));
        title(editor).setText("");
        content(editor).setText("");
        editor.findViewById(R.id.save_key).performClick();
        editor.onBackPressed();

        // Saving an emptied stored article and then leaving removes it and shows the
        // remove_empty_article toast.
        assertFalse(db.checkIfArticleExist(id));
        assertEquals(editor.getString(R.string.remove_empty_article), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedTextOpensAsUnsavedContent() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "from another app");
        Editor editor = open(send.setClass(RuntimeEnvironment.getApplication(), Editor.class));
        assertEquals("from another app", content(editor).getText().toString());
        // Text sent from another app arrives unsaved, hence the save icon, and becomes a new
        // article once saved.
        assertEquals(R.drawable.save, icon(editor, R.id.save_key));

        editor.findViewById(R.id.save_key).performClick();
        assertEquals("from another app", db.getAllArticles().get(0).getContent());
    }

    @Test
    public void openedFileIsSavedAsANewArticle() {
        // NEW_ARTICLE_WITH_FILE as PUSH_ID, with NEW_TITLE and NEW_CONTENT, opens file contents as
        // a new article; the trailing newline must survive the round trip.
        Editor editor = open(intent().putExtra(Editor.PUSH_ID, Editor.NEW_ARTICLE_WITH_FILE)
                .putExtra(Editor.NEW_TITLE, "notes.md").putExtra(Editor.NEW_CONTENT, "line\n"));
        assertEquals("notes.md", title(editor).getText().toString());
        assertEquals("line\n", content(editor).getText().toString());

        editor.findViewById(R.id.save_key).performClick();
        ArticleItem saved = db.getAllArticles().get(0);
        assertEquals("notes.md", saved.getTitle());
        assertEquals("line\n", saved.getContent());
    }
}
