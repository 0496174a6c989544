/*
 * Runs the screen for writing one markdown article, with an edit page and a rendered preview page
 * in a ViewPager and a side drawer for help, export, share and the theme switch. Text watchers
 * copy the typed title and content into currentTitle and currentContent, while savedTitle and
 * savedContent mirror what was last written to the database. Comparing the two pairs decides the
 * save button icon, whether back shows a save prompt and whether saving writes anything. Each
 * content change goes onto an undo stack. The pager's fragments read tempForSetup and hand their
 * EditText and MarkdownViewer back to the activity, so undo, export and share depend on those
 * pages having been built.
 */
package com.selratix.textie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selratix.textie.markdown.MarkdownWorker;
import com.selratix.textie.utils.Utils;
import com.selratix.textie.utils.database.Database;
import com.selratix.textie.utils.item.ArticleItem;
import com.selratix.textie.view.MarkdownViewer;

import java.io.File;
import java.util.Stack;

public class Editor extends AppCompatActivity {

    /**
     * Keys for the title and content extras read when an article arrives with
     * NEW_ARTICLE_WITH_FILE as its id.
     */
    public static final String NEW_CONTENT = "newcontent";
    public static final String NEW_TITLE = "newtitle";
    /**
     * Sentinel values for mId that mark an article with no database row yet; once
     * saveCurrentArticle inserts it, mId holds the returned row id instead.
     */
    public static final int NEW_ARTICLE = -999;
    public static final int NEW_ARTICLE_WITH_FILE = -998;
    /**
     * Intent extra key for the article id; when it is absent, onCreate falls back to NEW_ARTICLE.
     */
    public static final String PUSH_ID = "dsfhjasdf";
    private Database mDatabase;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Either one of the two sentinels or the id of the stored article, which decides whether a
     * save updates or inserts.
     */
    private int mId = NEW_ARTICLE;
    /**
     * The saved pair holds the last text written to the database, and the current pair holds the
     * live text; an article counts as saved only when both pairs match.
     */
    private String savedTitle = "";
    private String savedContent = "";
    private String currentTitle = "";
    private String currentContent = "";
    /**
     * Content last sent to the viewer, so setPrimaryItem renders again only when the text has
     * changed since then.
     */
    private String lastRenderContent = "-11";
    /**
     * Content history for undo, pushed on every setCurrentContent call; its top is normally the
     * text now shown.
     */
    private Stack<String> undoMemory;
    /**
     * Text the edit page puts into its EditText before it adds its watcher, so this opening text
     * is not recorded as an edit.
     */
    public String tempForSetup = "";
    ImageButton saveBt,undoBt;
    DrawerLayout drawerView;
    NavigationView navView;
    private MarkdownViewer mViewer;
    private SharedPreferences mPreferences;

    public String getSavedTitle() {
        return savedTitle;
    }

    public void setSavedTitle(String savedTitle) {
        this.savedTitle = savedTitle;
    }

    public String getSavedContent() {
        return savedContent;
    }

    public void setSavedContent(String savedContent) {
        this.savedContent = savedContent;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public String getCurrentContent() {
        return currentContent;
    }

    /**
     * Called by the content watcher and by onCreate; besides storing the text it records it for
     * undo and flips the save icon to its unsaved form.
     */
    public void setCurrentContent(String currentContent) {
        this.currentContent = currentContent;
        // Every call pushes, even when the text is the same as the top entry; undoContent skips
        // such an entry when it pops.
        undoMemory.push(currentContent);

        // The undo button appears as soon as any content change arrives; undoContent hides it
        // again when the history runs out.
        if(undoBt != null && undoBt.getVisibility() == View.GONE){
            undoBt.setVisibility(View.VISIBLE);
        }

        // The unsaved icon is shown only if the new text differs from the stored copy, with a dark
        // variant when the dark mode preference is set to true.
        if(!isSavedArticle()){
            if(saveBt != null) {
                if(mPreferences.contains("isDarkMode")){
                    if(mPreferences.getBoolean("isDarkMode",false)){
                        saveBt.setImageResource(R.drawable.save_d);
                    }else{
                        saveBt.setImageResource(R.drawable.save);
                    }
                }else{
                    saveBt.setImageResource(R.drawable.save);
                }
            }
        }
    }

    /**
     * Restores the text before the current one. Example: the stack holds "", "a", "ab" with "ab"
     * shown; "ab" is popped and, because it equals the current text, "a" is popped too; setText
     * then makes the watcher push "a", leaving "", "a".
     */
    public void undoContent(){
        if(!undoMemory.isEmpty()) {
            String previous = undoMemory.pop();
            // The top entry is normally the text already shown, so it is dropped and the one below
            // it is used, unless it is the last entry left.
            if (previous.compareTo(currentContent) == 0 && !undoMemory.isEmpty()) {
                previous = undoMemory.pop();
            }
            // setText runs while currentContent still holds the old text, so the edit page's
            // watcher sees a difference and pushes the restored text through setCurrentContent
            // before the next line stores it.
            contentInputEditor.setText(previous);
            currentContent = previous;
            // Once the stack holds no more than the restored text, which the text watcher pushed
            // again, there is nothing left to undo, so the button is hidden until the next edit.
            if(undoMemory.isEmpty() || (undoMemory.size() == 1 && undoMemory.peek().equals(currentContent))){
                undoBt.setVisibility(View.GONE);
            }
            // When undo returns to the stored text, the icon goes back to the done form; in the
            // other case the watcher's setCurrentContent call has already set the unsaved icon.
            if(isSavedArticle()){
                if(mPreferences.contains("isDarkMode")){
                    if(mPreferences.getBoolean("isDarkMode",false)){
                        saveBt.setImageResource(R.drawable.done_d);
                    }else{
                        saveBt.setImageResource(R.drawable.done);
                    }
                }else{
                    saveBt.setImageResource(R.drawable.done);
                }
            }
            // setText leaves the cursor at the start, so it is moved to the end of the restored
            // text.
            contentInputEditor.setSelection(contentInputEditor.getText().length());
        }
    }

    public void setContentInputEditor(EditText contentInputEditor) {
        this.contentInputEditor = contentInputEditor;
    }

    public EditText getContentInputEditor() {
        return contentInputEditor;
    }

    /**
     * Set by the edit page's setupInputMode; undoContent uses it to write restored text back into
     * the field.
     */
    public EditText contentInputEditor;

    public EditText titleInputEditor;

    public void setViewer(MarkdownViewer mViewer) {
        this.mViewer = mViewer;
    }

    /**
     * Sets up the theme, buttons, drawer and pager, then loads the opening text from a shared
     * intent, from intent extras, or from the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be chosen before setContentView so the layout is inflated with the dark
        // style.
        if(mPreferences.contains("isDarkMode") && mPreferences.getBoolean("isDarkMode",false)) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_editor);
        mDatabase = new Database(this);
        Intent intent = getIntent();
        mId = intent.getIntExtra(PUSH_ID, NEW_ARTICLE);

        undoMemory = new Stack<>();
        undoMemory.clear();

        saveBt = findViewById(R.id.save_key);
        undoBt = findViewById(R.id.undo_key);
        
        // In dark mode both buttons switch to their dark icons; in light mode they keep the icons
        // from the layout.
        if(mPreferences.contains("isDarkMode") && mPreferences.getBoolean("isDarkMode",false)){
            undoBt.setImageResource(R.drawable.undo_d);
            saveBt.setImageResource(R.drawable.done_d);
        }

        //Set Save Button
        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button saves while there are changes and acts as back once the article
                // matches the stored copy.
                if (!isSavedArticle()) {
                    saveCurrentArticle();
                    if(mPreferences.contains("isDarkMode")){
                        if(mPreferences.getBoolean("isDarkMode",false)){
                            saveBt.setImageResource(R.drawable.done_d);
                        }else{
                            saveBt.setImageResource(R.drawable.done);
                        }
                    }else{
                        saveBt.setImageResource(R.drawable.done);
                    }
                } else {
                    Editor.this.onBackPressed();
                }
            }
        });

        //Set Undo button
        undoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoContent();
            }
        });

        //Set Title Editor
        titleInputEditor = findViewById(R.id.input_title);
        // Title edits change only currentTitle and do not touch the save icon here, but
        // isSavedArticle still sees the difference.
        titleInputEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison keeps an unchanged title from being stored again when setText
                // fires the watcher with the same value.
                if (currentTitle.compareTo(s.toString()) != 0) {
                    setCurrentTitle(s.toString());
                }
            }
        });

        //Init Navigation drawer
        navView = findViewById(R.id.editor_nav);
        // In dark mode the drawer menu is cleared and inflated from another menu resource before
        // the listener is attached.
        if(mPreferences.contains("isDarkMode") && mPreferences.getBoolean("isDarkMode",false)) {
            Menu menu = navView.getMenu();
            menu.clear();
            MenuInflater mMenuInflater = new MenuInflater(this);
            mMenuInflater.inflate(R.menu.drawer_editor_light, menu);
        }
        // Each handled item closes the drawer; returning false for an unknown id leaves the item
        // unselected.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                boolean select = true;
                switch (item.getItemId()) {
                    case R.id.help:
                        Intent intent = new Intent(Editor.this, Reference.class);
                        Editor.this.startActivity(intent);
                        Editor.this.drawerView.closeDrawer(Editor.this.navView);
                        break;
                    // After a type is picked from the file_type array, the current article is
                    // written into the app folder under a name built from its title.
                    case R.id.export:
                        //Chose the type of export file
                        Utils.chooseType(Editor.this,
                                Editor.this.getResources().getString(R.string.choose_type_title),
                                R.array.file_type, new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        File export_file;
                                        String extension = ".md";
                                        String ret = currentContent;
                                        Bitmap bit = null;
                                        // Indexes 0 and 1 write the raw markdown under two
                                        // extensions, 2 writes the HTML that MarkdownWorker makes
                                        // from it, and 3 writes an image of the viewer; any other
                                        // index keeps the ".md" default with the raw text.
                                        switch (which) {
                                            case 0:
                                                extension = ".md";
                                                break;
                                            case 1:
                                                extension = ".markdown";
                                                break;
                                            case 2:
                                                extension = ".html";
                                                MarkdownWorker worker = new MarkdownWorker();
                                                ret = worker.markdown(ret);
                                                break;
                                            case 3:
                                                extension = ".png";
                                                // If the viewer has no rendered page yet, the
                                                // content is loaded with the light stylesheet just
                                                // before the capture, whatever the theme.
                                                if (mViewer.isLoadedHtml()) {
                                                    bit = Utils.viewToBitmap(mViewer);
                                                } else {
                                                    mViewer.loadMarkdown(currentContent, "github.css");
                                                    bit = Utils.viewToBitmap(mViewer);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        // The file name comes from the current title through
                                        // Utils.getTempFileNameForArticle, and Utils.findRightFile
                                        // chooses the target file in the app folder for that name
                                        // and extension.
                                        File f = Utils.getAppFilepath();
                                        String fileName = Utils.getTempFileNameForArticle(currentTitle,"");
                                        export_file = Utils.findRightFile(f,fileName,extension);
                                        boolean written;
                                        // Only the image choice takes the bitmap path; every other
                                        // choice writes ret as a string, and the toast reports
                                        // either result.
                                        if(which != 3) {
                                            written = Utils.writeStringToFile(ret, export_file);
                                        }else{
                                            written = Utils.writeBitmapToFile(bit,export_file);
                                        }
                                        Toast.makeText(Editor.this,export_file.getName()
                                                +(written ? " is saved to Textie folder" : " could not be saved"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
                        Editor.this.drawerView.closeDrawer(Editor.this.navView);
                        break;
                    // Sends the article to another app with ACTION_SEND, as plain text, as HTML
                    // text, or as a PNG of the viewer.
                    case R.id.share:
                        Utils.chooseType(Editor.this,
                                Editor.this.getResources().getString(R.string.choose_type_title),
                                R.array.share_type, new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Intent share = new Intent();
                                        share.setAction(android.content.Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_TITLE, currentTitle);
                                        share.setType("text/plain");
                                        switch (which) {
                                            case 0:
                                                // The title becomes a markdown heading above the
                                                // body; for the title "Notes" and the content "x"
                                                // the text is "#Notes", a blank line, then "x".
                                                share.putExtra(Intent.EXTRA_TEXT, "#" + currentTitle + "\n\n" + currentContent);
                                                break;
                                            case 1:
                                                MarkdownWorker worker = new MarkdownWorker();
                                                String ret = worker.markdown(currentContent);
                                                share.putExtra(Intent.EXTRA_TEXT, ret);
                                                break;
                                            case 2:
                                                // The image is written to a fixed export.png in the
                                                // app folder, so each image share replaces the
                                                // previous file.
                                                Bitmap bit = Utils.viewToBitmap(mViewer);
                                                File export_file = new File(Utils.getAppFilepath(),"export.png");
                                                // If writing fails, a toast reports it and no share
                                                // is started.
                                                if (!Utils.writeBitmapToFile(bit,export_file)) {
                                                    Toast.makeText(Editor.this,export_file.getName()
                                                            +" could not be saved",Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                share.setType("image/png");
                                                share.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+export_file.getAbsolutePath()));
                                                share.putExtra(Intent.EXTRA_SUBJECT, "Share from Textie");
                                                break;
                                            default:
                                                break;
                                        }
                                        startActivity(share);
                                    }
                                }).show();
                        Editor.this.drawerView.closeDrawer(Editor.this.navView);
                        break;
                    // Flips the dark mode preference; when it was never set, it becomes true,
                    // since false is the default everywhere else.
                    case R.id.dak:
                        if(mPreferences.contains("isDarkMode")){
                            mPreferences.edit().putBoolean("isDarkMode",
                                    !mPreferences.getBoolean("isDarkMode",false)).apply();
                        }else{
                            mPreferences.edit().putBoolean("isDarkMode",true).apply();
                        }
                        Editor.this.drawerView.closeDrawer(Editor.this.navView);
                        // The restart clears this editor, so unsaved edits are kept the way leaving
                        // with save keeps them.
                        saveOnLeave();
                        // The app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP is started so
                        // the screens are built again and read the new theme.
                        Intent i = getBaseContext().getPackageManager().
                                getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        break;
                    default:
                        select = false;
                }
                return select;
            }
        });
        // The toggle is given no toolbar and only listens to the drawer; opening and closing come
        // from the drawer button below.
        drawerView = findViewById(R.id.editor_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawerView,
                null,R.string.open_drawer,R.string.close_drawer);
        drawerView.setDrawerListener(toggle);
        ImageButton drawerBt = findViewById(R.id.drawerBt);
        drawerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerView.isDrawerOpen(navView)){
                    drawerView.closeDrawer(navView);
                }else{
                    drawerView.openDrawer(navView);
                }
            }
        });

        //Check if from other app using send:
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            if ("text/plain".equals(intent.getType())) {
                String temp = intent.getStringExtra(Intent.EXTRA_TEXT);
                if(temp != null) {
                    // Shared text is kept in tempForSetup for the edit page and also stored as the
                    // current content, which seeds the undo stack.
                    tempForSetup = temp;
                    setCurrentContent(temp);
                }else{
                    // Each start path leaves at least one entry on the undo stack, here the empty
                    // text.
                    undoMemory.push("");
                }
            } else {
                undoMemory.push("");
            }
        } else {
            // An article passed in through extras starts with empty saved text, so any title or
            // content counts as unsaved until it is stored.
            if(mId == NEW_ARTICLE_WITH_FILE){
                String title = intent.getStringExtra(NEW_TITLE);
                String content = intent.getStringExtra(NEW_CONTENT);
                setCurrentTitle(title);
                setCurrentContent(content);
                titleInputEditor.setText(title);
            }else if(mId != NEW_ARTICLE){
                // For a stored article, the saved and current pairs begin equal, so the save
                // button shows its done state until the text is changed.
                ArticleItem data = mDatabase.getArticle(mId);
                setSavedTitle(data.getTitle());
                setSavedContent(data.getContent());
                setCurrentTitle(data.getTitle());
                setCurrentContent(data.getContent());
                titleInputEditor.setText(getSavedTitle());
                tempForSetup = data.getContent();
            }else{
                // A fresh article starts with an empty entry so undo can return to blank content.
                undoMemory.push("");
            }
        }
        //Hide the undo button until there is something to undo; the opening text that the start
        //paths above push through setCurrentContent is not an edit
        undoBt.setVisibility(View.GONE);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // Stored articles and articles passed in through extras open on the preview page, and a
        // fresh article opens on the edit page.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        if (mId != NEW_ARTICLE) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Closes the drawer first if it is open; otherwise unsaved changes bring up a prompt before
     * the screen closes.
     */
    @Override
    public void onBackPressed() {
        if(drawerView.isDrawerOpen(navView)){
            drawerView.closeDrawer(navView);
        }else {
            // The first callback of Utils.msgDialog saves and closes; the second brings back the
            // stored text, deletes a stored article whose stored text is empty, and closes.
            if (!isSavedArticle()) {
                Utils.msgDialog(this, null, getResources().getString(R.string.back_press_save),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                saveOnLeave();
                                finish();
                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // These setters only change the fields; the EditTexts are left as
                                // they are, since the activity finishes right after.
                                setCurrentTitle(savedTitle);
                                setCurrentContent(savedContent);
                                checkEmptyArticle();
                                finish();
                            }
                        }).show();
            } else {
                // Even with nothing unsaved, a stored article whose title and content are both
                // empty is removed before going back.
                checkEmptyArticle();
                super.onBackPressed();
            }
        }
    }

    /**
     * Leaving with save only writes to the database when a title or some content exists, so an
     * all-empty new article is never created; a stored article that was emptied is removed.
     */
    private void saveOnLeave() {
        if ("".compareTo(currentTitle) != 0 ||
                "".compareTo(currentContent) != 0) {
            saveCurrentArticle();
        }
        checkEmptyArticle();
    }

    /**
     * Applies only to articles with a database row; when both title and content are empty, the row
     * is removed and a toast reports it.
     */
    private void checkEmptyArticle() {
        if(mId != NEW_ARTICLE && mId != NEW_ARTICLE_WITH_FILE && "".compareTo(currentContent) == 0
                && "".compareTo(currentTitle) == 0){
            mDatabase.remove(mId);
            Toast.makeText(this,getResources().getString(R.string.remove_empty_article),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The database helper made in onCreate is closed when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Returning false keeps Android from showing the options menu, even though it has been
        // inflated.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain string equality on both pairs; a new article with an empty title and empty content
     * therefore counts as saved.
     */
    private boolean isSavedArticle() {
        return currentContent.compareTo(savedContent) == 0 &&
                currentTitle.compareTo(savedTitle) == 0;
    }

    /**
     * Writes only when something changed, then records the written text as the saved pair and
     * shows the done icon.
     */
    private void saveCurrentArticle() {
        if (!isSavedArticle()) {
            // A row that already exists is updated in place with the same id.
            if (mId != NEW_ARTICLE && mId != NEW_ARTICLE_WITH_FILE) {
                ArticleItem data = new ArticleItem(mId,currentTitle,currentContent);
                mDatabase.saveArticle(data);
                setSavedTitle(currentTitle);
                setSavedContent(currentContent);
            } else {
                ArticleItem data = new ArticleItem(currentTitle,currentContent);
                // The id returned for the new row replaces the sentinel, so later saves and
                // checkEmptyArticle act on that row rather than inserting again.
                mId = mDatabase.newArticle(data);
                setSavedTitle(currentTitle);
                setSavedContent(currentContent);
            }
        }
        // The done icon is set even when nothing was written, matching the saved state.
        if(mPreferences.contains("isDarkMode")){
            if(mPreferences.getBoolean("isDarkMode",false)){
                saveBt.setImageResource(R.drawable.done_d);
            }else{
                saveBt.setImageResource(R.drawable.done);
            }
        }else{
            saveBt.setImageResource(R.drawable.done);
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Argument keys for the layout resource and for the mode string, which is either EDIT_MODE
         * or VIEW_MODE.
         */
        public static final String LAYOUT_ID = "3214321";
        public static final String MODE = "352312";
        public static final String EDIT_MODE = "edit";
        public static final String VIEW_MODE = "view";

        private int mLayoutId;
        private String mMode;
        /**
         * The owning Editor, whose fields this fragment reads and writes directly.
         */
        private Editor mCallback;
        EditText inputEdit;

        public void setCallback(Editor mCallback) {
            this.mCallback = mCallback;
        }

        /**
         * The callback is held as a plain field, not in the arguments bundle, so a fragment
         * rebuilt by the system takes its activity as the callback in onCreateView.
         */
        public static PlaceholderFragment newInstance(int layout_id, String mode, Editor callback) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(LAYOUT_ID, layout_id);
            args.putString(MODE, mode);
            fragment.setArguments(args);
            fragment.setCallback(callback);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // A fragment that the system rebuilt has no callback set, so the hosting activity is
            // cast to Editor here.
            if (mCallback == null) {
                mCallback = (Editor) getActivity();
            }
            mLayoutId = getArguments().getInt(LAYOUT_ID);
            mMode = getArguments().getString(MODE);
            View rootView = inflater.inflate(mLayoutId, container, false);
            // The mode string picks the setup; a mode matching neither constant returns the
            // inflated layout without wiring anything.
            if (mMode.compareTo(EDIT_MODE) == 0) {
                setupInputMode(rootView);
            } else if (mMode.compareTo(VIEW_MODE) == 0) {
                setupViewMode(rootView);
            }
            return rootView;
        }

        /**
         * Wires the content field to the activity and adds buttons that insert markdown marks at
         * the cursor.
         */
        private void setupInputMode(View view) {
            inputEdit = view.findViewById(R.id.input_text);
            // The opening text is put in before the watcher is added, so it does not reach
            // setCurrentContent or the undo stack.
            inputEdit.setText(mCallback.tempForSetup);
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text equal to the current content is ignored, which covers a setText call
                    // from undoContent after currentContent has been updated.
                    if (mCallback.getCurrentContent().compareTo(s.toString()) != 0) {
                        mCallback.setCurrentContent(s.toString());
                    }
                }
            });

            // For an article passed in through extras, the content is set after the watcher is
            // added, but it already equals currentContent, so nothing is pushed.
            if (mCallback.mId == Editor.NEW_ARTICLE_WITH_FILE) {
                String content = mCallback.getIntent().getStringExtra(NEW_CONTENT);
                inputEdit.setText(content);
            }
            // Lets undoContent in the activity write to this field.
            mCallback.setContentInputEditor(inputEdit);

            Button snip = view.findViewById(R.id.snip_key);
            snip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts a backtick at the cursor and moves the cursor past it; with "abcdef"
                    // and the cursor at 3, the text becomes "abc`def" with the cursor at 4.
                    int i = inputEdit.getSelectionStart();
                    inputEdit.setText(inputEdit.getText().insert(i, "`"));
                    inputEdit.setSelection(i + 1);
                }
            });
            snip.setTypeface(MainActivity.toolbarTypeFace);

            Button header = view.findViewById(R.id.header_key);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the backtick button but inserts "#", and the bold button below
                    // inserts "*".
                    int i = inputEdit.getSelectionStart();
                    inputEdit.setText(inputEdit.getText().insert(inputEdit.getSelectionStart(), "#"));
                    inputEdit.setSelection(i + 1);
                }
            });
            header.setTypeface(MainActivity.toolbarTypeFace);

            Button bold = view.findViewById(R.id.bold_key);
            bold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = inputEdit.getSelectionStart();
                    inputEdit.setText(inputEdit.getText().insert(inputEdit.getSelectionStart(), "*"));
                    inputEdit.setSelection(i + 1);
                }
            });
            bold.setTypeface(MainActivity.toolbarTypeFace);

            Button barract = view.findViewById(R.id.barract_key);
            barract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code mark is handed off to a dialog from Utils that is given the
                    // activity and this field.
                    Utils.inputCodeDialog(mCallback,inputEdit).show();
                }
            });
            barract.setTypeface(MainActivity.toolbarTypeFace);

            Button img = view.findViewById(R.id.img_key);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts the image template at the cursor and puts the cursor inside the
                    // parentheses; "![alt](" is 7 characters, so a cursor at 0 ends at 7, ready
                    // for the link.
                    int i = inputEdit.getSelectionStart();
                    String s = "![alt](";
                    inputEdit.setText(inputEdit.getText().insert(inputEdit.getSelectionStart(), s + ")"));
                    inputEdit.setSelection(s.length() + i);
                }
            });
            img.setTypeface(MainActivity.toolbarTypeFace);
        }

        /**
         * Hands the preview widget to the activity, which renders into it, captures it for export
         * and share, and checks whether it has loaded HTML.
         */
        private void setupViewMode(View view) {
            MarkdownViewer viewer = view.findViewById(R.id.viewer);
            mCallback.setViewer(viewer);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 is the edit fragment and page 1 is the preview; FragmentPagerAdapter calls this
         * only when a page's fragment does not exist yet.
         */
        @Override
        public Fragment getItem(int position) {

            PlaceholderFragment pf = null;

            switch (position) {
                case 0:
                    pf = PlaceholderFragment.
                            newInstance(R.layout.fragment_editor_input,
                                    PlaceholderFragment.EDIT_MODE,
                                    Editor.this);
                    break;
                case 1:
                    pf = PlaceholderFragment.
                            newInstance(R.layout.fragment_editor_view,
                                    PlaceholderFragment.VIEW_MODE,
                                    Editor.this);
                    break;
                // Only two pages exist, so any other position returns null.
                default:

                    break;
            }

            return pf;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String ret = null;
            switch (position) {
                case 0:
                    ret = "Editor";
                    break;
                case 1:
                    ret = "Viewer";
                    break;
                default:
                    break;
            }
            return ret;
        }

        /**
         * Each time the preview page becomes the current one, the content is rendered again if it
         * changed since the last render, with the dark stylesheet when dark mode is on.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            switch (position) {
                case 1:
                    // The check waits until the preview fragment has registered its viewer through
                    // setViewer.
                    if (currentContent.compareTo(lastRenderContent) != 0 && mViewer != null) {
                        if(mPreferences.contains("isDarkMode")){
                            if(mPreferences.getBoolean("isDarkMode",false)){
                                mViewer.loadMarkdown(currentContent, "github_dark.css");
                            }else {
                                mViewer.loadMarkdown(currentContent, "github.css");
                            }
                        }else{
                            mViewer.loadMarkdown(currentContent, "github.css");
                        }
                        // Remembering the rendered text means switching pages back and forth
                        // without edits does not reload the viewer.
                        lastRenderContent = currentContent;
                    }
                    break;
            }
        }
    }
}
